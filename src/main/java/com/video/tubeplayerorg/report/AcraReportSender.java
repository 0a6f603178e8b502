package com.video.tubeplayerorg.report;

import android.content.Context;
import android.util.Log;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * Sends each crash report that ACRA collects to the log, as JSON.
 */
public class AcraReportSender implements ReportSender {
    @Override
    public void send(Context context, CrashReportData report) {
        // AppTest finds reports by this log tag.
        Log.e("AcraReportSender", report.toJSON().toString());
    }
}
