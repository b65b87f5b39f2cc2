package com.lannelix.mpm;

import android.app.Application;

import com.garvatec.core.crash_reports.EMCrashReportSender;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Registers the crash report sender. As an EMRestResultHandler it lets the log_crash request
 * go out from the application context.
 */
@ReportsCrashes
public class EMApplication extends Application implements EMRestResultHandler {

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new EMCrashReportSender());
    }

    @Override
    public EMResultReceiver getResultReceiver() {
        // No receiver: the outcome of the crash log request is not handled.
        return null;
    }
}
