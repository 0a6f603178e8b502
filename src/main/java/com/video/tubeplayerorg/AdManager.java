/*
 * Builds an interstitial ad, sets its unit id and requests loading; getAd returns it.
 */
package com.video.tubeplayerorg;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private InterstitialAd interstitialAd;
    /**
     * Static, so getAd on any instance returns the ad from the latest createAd call.
     */
    static InterstitialAd ad;

    public AdManager(Context context){
         createAd(context);
    }

    public void createAd(Context context){
        ad  = new InterstitialAd(context);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        


        AdRequest adRequest = new AdRequest.Builder().build();
        
        
        ad.loadAd(adRequest);
        ad.loadAd(adRequest);

    }
     public InterstitialAd getAd() {
        return ad;
     }

}
