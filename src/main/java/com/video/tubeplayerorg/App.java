package com.video.tubeplayerorg;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.video.tubeplayerorg.report.AcraReportSenderFactory;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts the Facebook SDK, which UsageStatsLogger's app events need, and ACRA with the app's own
 * report sender.
 */
@ReportsCrashes(reportSenderFactoryClasses = {AcraReportSenderFactory.class})
public class App extends Application {

    // Null until onCreate runs.
    private static App instance = null;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDKs start, so getInstance is already non-null while they start.
        instance = this;
        FacebookSdk.sdkInitialize(this);
        ACRA.init(this);
    }
}
