/*
 * Sends crash reports to the server for ACRA through EMRestMethods.logCrashReport. For each report
 * it creates a user device from the application context and builds a fresh list of name/value
 * pairs. That list holds four ACRA report fields followed by four device identifiers, and it is
 * handed to the REST call.
 */
package com.garvatec.core.crash_reports;

import android.content.Context;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;

import java.util.ArrayList;
import java.util.List;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EMCrashReportSender implements ReportSender {

    public EMCrashReportSender() {
    }

    @Override
    public void send(Context applicationContext, CrashReportData errorContent) throws ReportSenderException {
        // A new device object is made on each send, rather than reusing one held by the running
        // app.
        EMCoreUserDevice userDevice = EMCoreUserDevice.create(applicationContext);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        populateParams(params, errorContent, userDevice);
        EMRestMethods.logCrashReport(userDevice, applicationContext, params);
    }

    private void populateParams(List<NameValuePair> params, CrashReportData errorContent, EMCoreUserDevice userDevice) {
        // Only these four report fields are forwarded, each keyed by its enum name, for example
        // "STACK_TRACE".
        ReportField[] reportFieldArray = new ReportField[]{
                ReportField.BUILD,
                ReportField.BUILD_CONFIG,
                ReportField.STACK_TRACE,
                ReportField.USER_CRASH_DATE};
        for (ReportField reportField : reportFieldArray) {
            params.add(new BasicNameValuePair(reportField.name(), errorContent.getProperty(reportField)));
        }

        // The device values are keyed with this prefix, for example "EM_IMEI", so they stay apart
        // from the ACRA field names.
        String preFix = "EM_";
        params.add(new BasicNameValuePair(preFix + "IMEI", userDevice.getImei()));
        params.add(new BasicNameValuePair(preFix + "USER_DEVICE_ID", userDevice.getUserDeviceId()));
        params.add(new BasicNameValuePair(preFix + "PHONE_NUMBER", userDevice.getPhoneNumber()));
        params.add(new BasicNameValuePair(preFix + "COMMON_OPERATOR_NAME", userDevice.getCommonOperatorName()));
    }
}
