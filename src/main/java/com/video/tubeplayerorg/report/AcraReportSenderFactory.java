/*
 * Gives ACRA a new AcraReportSender on each request; the context and configuration are not used.
 */
package com.video.tubeplayerorg.report;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class AcraReportSenderFactory implements ReportSenderFactory {
    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        return new AcraReportSender();
    }
}
