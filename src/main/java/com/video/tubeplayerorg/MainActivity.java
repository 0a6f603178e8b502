/*
 * Main screen: on first launch it stores a default interface type and opens the type chooser, then
 * sets up the toolbar, navigation drawer and search fragment and runs a search for the last saved
 * query or a default. Interstitials shown at creation and on resume go through AdsManager. The
 * floating-window preference is read into flag_float_window_status at creation, and onResume
 * restarts the activity when the stored value differs. A local ad clock lets isAdstime allow an ad
 * only when more than 120 seconds have passed since the stored ads_timer and the float flag is
 * off. The static active flag is true between onCreate or onResume and the next onPause, onStop or
 * onDestroy, and isActive exposes it.
 */
package com.video.tubeplayerorg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.tubeplayerorg.download.DownloadActivity;
import com.video.tubeplayerorg.extractor.TubeMate;
import com.video.tubeplayerorg.info_list.InfoListAdapter;
import com.video.tubeplayerorg.search_fragment.SearchWorker;
import com.video.tubeplayerorg.settings.SettingsActivity;
import com.video.tubeplayerorg.utils.AdsManager;
import com.video.tubeplayerorg.utils.PermissionHelper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * One timer at a time: createTimer cancels the previous one before replacing it, and a
     * finished timer sets onStopAdsShow back to true.
     */
    private CountDownTimer mCountDownTimer;
    private static final long FIRST_SHOW_ADS_MILLISECONDS = 5L * 1000L;
    private static long SHOW_ADS_MILLISECONDS = 5L * 1000L;
    private static long STEP_ADS_MILLISECONDS = 12L * 1000L;
    private static long NEXT_STEP_ADS_MILLISECONDS = 120L * 1000L;

    private InfoListAdapter infoListAdapter = null;
    private TextView tv_noint = null;
    private Fragment mainFragment = null;
    private boolean onStopAdsShow = true;
    /**
     * Replaced in onCreate by the saved query from the last_query prefs whenever that value is
     * non-empty.
     */
    private String searchDefaultQuery = "Top 10 music ";
    String query = null;
    /**
     * Background view found again on each search; visible when starting a search throws, hidden
     * when it succeeds.
     */
    public static View bgView = null;
    public static Context c;
    /**
     * Second, counted from the epoch, of the last ad stamped by updateAdstime; isAdstime reloads
     * it from prefs on each call.
     */
    public static  long ads_timer = 0;
    public static boolean active = false;

    Boolean flag_float_window_status = false;   //this flag keeps the last known state of the floating window setting

    //Names of the shared prefs files.
    final String OPTIONS_NAME = "options";
    final String PREFS_NAME = "last_query";
   
    
    /**
     * settings is the last_query file, which also holds the float and ads_timer entries; sp is the
     * default prefs holding the floating-window switch; tube_settings is the options file holding
     * tube_type.
     */
    SharedPreferences settings;
    SharedPreferences sp;
    SharedPreferences tube_settings;
    public String tube_type;
    // icons in action bar
    ImageView imgButton1;
    ImageView imgButton2;
    ImageView imgButton3;
    ImageView imgButton4;

    private Activity content;
    /**
     * Shared by showInterstitial and loadInterstitial; loadInterstitial dereferences it without a
     * null check, so it must be set before that call.
     */
    public static InterstitialAd mInterstitialAd;
    public AdsManager ads = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        active = true;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        tube_settings = getSharedPreferences(OPTIONS_NAME, Context.MODE_PRIVATE);
        // An empty tube_type means no interface was chosen yet: store floating as the type but
        // switch the floating-window preference off, then open TypeChooseActivity on top while
        // this activity keeps initializing underneath.
        tube_type = tube_settings.getString("tube_type", "");
        if (tube_type == null || tube_type.isEmpty()) {
            tube_settings.edit().putString("tube_type", "floating").commit();
            String typeChanger = getString(R.string.use_floating_window);
            sp.edit().putBoolean(typeChanger, false).commit();
            startActivity(new Intent(this, TypeChooseActivity.class));
        }
        String typeChanger = getString(R.string.use_floating_window);
        // Read after the first-launch branch, so on first launch this is the false value just
        // committed.
        flag_float_window_status = sp.getBoolean(typeChanger, false); // now we have flag what state of the window.

        Log.d("MyDebug20", "flag_float_window_status - " + flag_float_window_status);

        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        c = this;
        content = this;

        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Sidebar of the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the navigation menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // Hardware volume keys adjust the music stream while this activity is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Kept for onCreateOptionsMenu, which passes the menu to this fragment; it must be found
        // here or that call fails.
        mainFragment = getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        
        
            // If AdsManager reports that it showed an interstitial, the show time is stamped;
            // startOnLoad is then called either way.
            ads = AdsManager.init(this);
            if(AdsManager.showInterstitial(this))
            {
                AdsManager.updateAdstime(this);
            }
            ads.startOnLoad(this);
        
        

        // A missing entry reads as an empty string, so the search falls back to "Top 10 music " at
        // page 0.
        query = settings.getString("query", "");
        if (!query.isEmpty()) {
            searchDefaultQuery = query;
        }
        search(searchDefaultQuery, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so the activity and
        // its state stay alive; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("MyDebug13", "onKeyDown - BACK");
                moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static boolean isActive(){
        return active;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        getDelegate().onStop();
    }

    /**
     * Starts a fresh countdown of the given length, replacing any running one through createTimer.
     */
    private void startTimer(long milliseconds){
        createTimer(milliseconds);
        mCountDownTimer.start();
    }

    /**
     * Looks up the numeric id of the service named Youtube and asks the SearchWorker singleton to
     * run the query for this page; if any step throws, the background view is shown instead of
     * hidden.
     */
    private void search (String query, int page){
        bgView = findViewById(R.id.mainBG);
        try {
             int YOUTUBE = TubeMate.getIdOfService("Youtube");
             SearchWorker sw = SearchWorker.getInstance();
             sw.search(YOUTUBE, query, page, this);
            bgView.setVisibility(View.GONE);

        }catch(Exception e){

             bgView.setVisibility(View.VISIBLE);

        }

    }

    private void createTimer(long milliseconds){

        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Ticks every 1000 ms; onTick logs the remaining milliseconds divided by 1000 plus 1, e.g.
        // 4300 ms left logs 5.
        mCountDownTimer = new CountDownTimer(milliseconds, 1000) {

            @Override
            public void onTick(long millisUnitFinished) {
                long v = ((millisUnitFinished / 1000) + 1);
                Log.d("MyDebug20", "createTimer onTick" + v);
            }

            @Override
            public void onFinish() {
                onStopAdsShow = true;
                Log.d("MyDebug20", "createTimer onFinish " + onStopAdsShow);
            }
        };
    }
    public boolean isAdstime()
    {
        // Works in whole seconds: with ads_timer 1000, ads are allowed from second 1121 on, and
        // only while the float flag is false. A missing ads_timer reads as 0, so the first check
        // passes.
        Long tsLong = System.currentTimeMillis()/1000;

        Boolean float_started = settings.getBoolean("float", false);
        Log.d("MyDebug20", "isAdstime " + float_started);
        ads_timer = settings.getLong("ads_timer", 0);
        if(tsLong > (ads_timer + 120) && float_started == false) {
            return true;
        }else{

            return false;
        }
    }

    public boolean isFloat()
    {
        // Reads the float flag from the last_query prefs, false when absent.
        boolean b = settings.getBoolean("float", false);
        Log.d("MyDebug20", "isFloat " + b);
        return b;
    }

    public void updateAdstime()
    {
        // commit writes synchronously, so the stamped second is already stored when isAdstime next
        // reads it.
        ads_timer = (System.currentTimeMillis() / 1000);
        settings.edit().putLong("ads_timer", ads_timer).commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // check if there is some changes in Tube Type switcher - start same activity for the refreshing of the UI/
        
        String typeChanger = getString(R.string.use_floating_window);
        // When the floating-window switch changed while away, the flag is updated, a new
        // MainActivity is started and this one finished so the UI is rebuilt for the new mode;
        // execution still continues into the ad check below.
        Boolean float_on = sp.getBoolean(typeChanger, false);
        if (flag_float_window_status != float_on) {
            flag_float_window_status = float_on;
            // run one more time needed acyivity
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        Log.d("MyDebug20", "onResume " + onStopAdsShow);
        // Two gates apply: the local 120-second check here and AdsManager's own result, and the
        // time is stamped only when AdsManager reports a show.
        if (isAdstime()) {
            Log.d("MyDebug20", "onResume onStopAdsShow - " + onStopAdsShow);
             if(AdsManager.showInterstitial(this))
             {
                AdsManager.updateAdstime(this);
             }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    private InterstitialAd newInterstitialAd() {
        Log.d("MyDebug20", "newInterstitialAd");
        // Builds an interstitial for the unit id from resources whose listener shows it as soon as
        // it loads unless the float flag is set; load failure and close do nothing.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Проверка готовности рекламы. - может вызваться несколько раз - может дублировать показ рекламы
                Log.d("MyDebug20", "newInterstitialAd onAdLoaded");
                if(isFloat() == false) {
                    showInterstitial();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
            }
        });
        return interstitialAd;
    }

    public void showInterstitial() {
        // Показать рекламу, если она загружена.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

                    updateAdstime();
        }
    }
    // Запрос на загрузку рекламы
    public void loadInterstitial() {
        Log.d("MyDebug20", "loadInterstitial");
        // The empty branch skips a new request while one is loading or a loaded ad is still
        // waiting, so requests never overlap.
        if (mInterstitialAd.isLoading() || mInterstitialAd.isLoaded()) {
        }else{
            Log.d("MyDebug20", "loadInterstitial adRequest");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active =false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // The fragment receives the same menu and inflater so it can add its own items after the
        // activity's.
        mainFragment.onCreateOptionsMenu(menu, inflater);        //Setting menus on Fragments.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                final Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_show_downloads:
                // Downloads open only when storage permission is already granted; otherwise the
                // item is reported as not handled.
                if (!PermissionHelper.checkStoragePermissions(this)) return false;
                final Intent i2 = new Intent(this, DownloadActivity.class);
                startActivity(i2);
                return true;
            case R.id.action_favorites:
                final Intent i3 = new Intent(this, ActivityFavorites.class);
                startActivity(i3);
                return true;
            case android.R.id.home:
                // Up navigation returns to MainActivity with CLEAR_TOP so activities above it in
                // the stack are removed.
                Intent upIntent = new Intent(this, MainActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }


        // Unmatched items return false so other handlers, such as the fragment's, can process
        // them.
        return false;
    }




    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        // Each of the three listed items opens a store listing through a market URI with
        // ACTION_VIEW.
        if (id == R.id.nav_musicPlayer) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.appone"));
            startActivity(browserIntent);

        } else if (id == R.id.nav_FloatTube) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.apptwo"));
            startActivity(browserIntent);

        }else if (id == R.id.nav_Snake) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.appthree"));
            startActivity(browserIntent);
        }
        // The drawer closes and true is returned for every item, including ones not matched above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
