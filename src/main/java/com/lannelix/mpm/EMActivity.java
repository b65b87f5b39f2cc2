/*
 * Runs the app's main screen on top of the core activity base class. It configures the profile and
 * server user name, builds the device record lazily, and sends each REST result to a view by its
 * method name. It also turns an external metering agent on and off through broadcasts. The
 * agentStatus field changes only when the agent's status broadcast arrives, while the AGENT_ENABLE
 * preference keeps the user's choice so the agent is restarted on the next sync-time create. Two
 * receivers are registered in onCreateDefaultLogic and unregistered in onDestroy. After a sync,
 * processSync prompts the user based on agent state and device flags, then shows any pending
 * reward and the root view.
 */
package com.lannelix.mpm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.activity.EMCoreFbActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTRegion;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMGetQuickHelpView;
import com.garvatec.core.view.EMMobileInfoView;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMWelcomeView;
import com.google.gson.reflect.TypeToken;

public class EMActivity extends EMCoreFbActivity {
    /**
     * Created on first getUserDevice call and cleared by resetUserDevice. processSync, the
     * receivers, the dialogs and parts of registration and redeem read this field directly, so
     * getUserDevice must have run before them.
     */
    private EMUserDevice userDevice = null;
    private BroadcastReceiver agentStatusReceiver = null;
    private BroadcastReceiver iqClientReceiver = null;
    /**
     * Starts as "STOPPED" and becomes "RUNNING" only when an agent status broadcast carries
     * Enable=Yes. It picks the processSync branch and the direction of the onHandleAgent toggle.
     */
    private String agentStatus = "STOPPED";

    @Override
    public void configCore() {
        configCoreProfile("PROFILE_MPM_DEMO", false);
        // The server user name depends on the device country, for example "ID" gives
        // "PanelMPM_IDN" and an empty code gives "PanelMPM".
        configCoreDefault(EMAppConfig.getUserName(getUserDevice().getCountryCode()), "https://www.rewards.example/mpmdemo/mpm/");
    }

    @Override
    public EMCoreUserDevice getUserDevice() {
        // Lazy creation means a call after resetUserDevice rebuilds the record from
        // EMUserDevice.create.
        if (userDevice == null) {
            userDevice = EMUserDevice.create(this);
        }
        return userDevice;
    }

    @Override
    public String getAgentStatus() {
        return agentStatus;
    }

    @Override
    public void resetUserDevice() {
        userDevice = null;
    }

    @Override
    public void onCreateDefaultLogic() {

        // Both receivers are registered here and must be unregistered in onDestroy, which checks
        // each field for null first.
        setupAgentStatusReceiver();
        setupIQClientReceiver();

    }

    @Override
    public void onCreateSyncLogic() {
        // The agent is restarted only for a registered device (non-empty id) whose user last
        // enabled it. The preference defaults to false, so a fresh install never auto-starts.
        if (!TextUtils.isEmpty(getUserDevice().getUserDeviceId()) && getAgentEnabled()) {
            startAgent();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        //let's make sure our timer triggers every time whenever the app is open
        sendBroadcast(new Intent(this, EMStartTimerReceiver.class));
    }

    @Override
    public void onDestroy(){
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // each one is guarded by its null check.
        if(agentStatusReceiver != null){
            unregisterReceiver(agentStatusReceiver);
        }
        if(iqClientReceiver != null) {
            unregisterReceiver(iqClientReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void processRestResultMethods(String method, String resultDataJson) {
        try {

            // Dispatch is by exact method name, so method must be non-null. Any name not listed
            // falls to the final branch.
            if (method.equals("get_form")) {

                EMResultData<EMTForm> resultFormData = EMRestResultHelper.getResultDataObject(this, new TypeToken<EMResultData<EMTForm>>(){}.getType(), method, resultDataJson);
                showFormView(resultFormData.data);

            } else if (method.equals("sync")){
                EMRestResultHelper.processSyncData(this, method, resultDataJson);

                // The sync time is recorded after the sync data is applied and before processSync
                // reads the updated device flags.
                EMStartTimerReceiver.updateLastSyncTime(this);

                processSync();

            } else if (method.equals("register")){

                EMRestResultHelper.processSyncData(this, method, resultDataJson);
                // A successful registration clears the view stack, saves the enabled choice and
                // starts the agent. Because the choice is saved, onCreateSyncLogic restarts the
                // agent on later launches.
                viewStack.clearStack();
                setAgentEnabled(true);
                startAgent();

            } else if (method.equals("submit")){

                EMRestResultHelper.processSyncData(this, method, resultDataJson);
                showFormStatusView();

            } else if (method.equals("redeem")){

                EMRestResultHelper.processSyncData(this, method, resultDataJson);
                showRedeemStatusView(true);

            } else if (method.equals("request_customer_support")){

                showGetQuickHelpStatusView();

            } else {

                // Any unlisted method reports the registration meter and returns to the root view.
                EMMasterUtil.reportRegistrationMeter(this, getUserDevice());
                showRootView();

            }
        } catch (EMException e) {
            // Users see a generic message unless the core DEBUG flag is set, in which case the
            // exception text is shown instead.
            String message = getString(R.string.we_have_encountered_an_error);
            if (EMCoreConstant.DEBUG) {
                message = e.getMessage();
            }
            showErrorView(message);
        }

    }

    /**
     * With the agent running, queued metric uploads are triggered and an inactive account may be
     * asked to reactivate, with the LAST_DATE_ACTIVATE_ASKED check throttling how often. With the
     * agent stopped, the LAST_DATE_METER_ASKED check gates a single message. An inactive account
     * gets the message about continuing to earn, and an active one gets the plain start prompt
     * only when trigger uploads are pending. Both branches end by offering any pending reward and
     * then showing the root view.
     */
    private void processSync() {
        if (agentStatus.equals("RUNNING")) {
            //Let's perform trigger uploads
            if (userDevice.isTriggerUploadStatusTrue()) {
                userDevice.checkAndRunAction(EMConstant.LAST_DATE_METRIC_SUBMITED);
            }

            // Check for Activation Status
            if (userDevice.isActiveStatusZero()) {
                // Let's check to see when we last asked
                if (userDevice.checkToAskUser(EMConstant.LAST_DATE_ACTIVATE_ASKED)) {
                    askToReActivateAccount();
                }
            }

        } else {
            // Agent is not running

            //First check if we can ask user
            if (userDevice.checkToAskUser(EMConstant.LAST_DATE_METER_ASKED)) {
                //Check 1st, if activated
                if(userDevice.isActiveStatusZero()) {

                    EMMasterUtil.showMessage(this, getString(R.string.please_start_agent_to_continue_earning));
                } else {

                    // User is activated, check trigger uploads
                    if(userDevice.isTriggerUploadStatusTrue()) {
                        EMMasterUtil.showMessage(this, getString(R.string.please_start_agent));
                    }
                }
            }
        }

        showAvailableReward();
        showRootView();
    }

    @Override
    public boolean hasPreRegisterView() {
        // The stored profile must be non-null, because equals is called on it.
        String currentBuildProfile = EMMasterUtil.getStringValue(this, "KEY_CONFIG_CURRENT_PROFILE");
        String userCountryCode = getUserDevice().getCountryCode();
        if (userCountryCode == null) {
            userCountryCode = "";
        }

        // A pre-registration view is used only outside the demo profile and only for US or ID
        // devices. Since configCore sets "PROFILE_MPM_DEMO", this returns false whenever that
        // profile is stored, whatever the country. A null country is treated as "" and so also
        // gives false.
        boolean isDemoApp = currentBuildProfile.equals("PROFILE_MPM_DEMO");
        boolean isUs = userCountryCode.equals("US");
        boolean isIdn = userCountryCode.equals("ID");

        if (!isDemoApp && (isUs || isIdn)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public EMView getMainView() {
        return new EMCoreRootView(this, null);
    }

    @Override
    public EMView getWelcomeView() {
        return new EMWelcomeView(this, null);
    }

    @Override
    public void onHandlePreRegister() {
        new EMPreRegisterSurveyView(this, null).show();
    }

    @Override
    public void onHandleRegister() {

        // Airtime mode needs location, country, region and operators before the mobile info view
        // can open. The checks run in order, and the first one that fails shows its message.
        if (getUserDevice().isAirtimeMode()) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean hasLocation = (userDevice.lookupLocation() != null);
            boolean isIdn = "ID".equals(userDevice.getCountryCode());
            // Only Indonesian devices with no known location and GPS switched off are sent to the
            // location settings screen, using ENABLE_GPS_REQUEST_CODE.
            if (isIdn && !hasLocation && !isGpsEnabled) {

                EMMasterUtil.showMessage(this, getString(R.string.activate_gps_please),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent gpsOptionsIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(gpsOptionsIntent, EMConstant.ENABLE_GPS_REQUEST_CODE);
                            }
                        });
            } else if (TextUtils.isEmpty(userDevice.getCountryCode())) {

                EMMasterUtil.showMessage(this, getResources().getString(R.string.we_have_encountered_an_error));

            } else if (userDevice.getRegion() == null || userDevice.getOperators() == null) {

                EMMasterUtil.showMessage(this, getResources().getString(R.string.we_have_encountered_an_error));

            } else {

                String operator = getUserDevice().getCommonOperatorName();
                EMTRegion region = getUserDevice().getRegion();
                new EMMobileInfoView(this, this, operator, region, null).show();
            }
        } else {
            //Not in airtime mode, so register directly
            showProcessingView(getResources().getString(R.string.checking_if_qualifies));
            // The reply to this call comes back through processRestResultMethods as "register".
            EMRestMethods.register(userDevice);
        }
    }

    @Override
    public void onRedeemFinish() {

        // The PLN retailer is recognised by an exact match on its display name.
        boolean isPlnRetailer = getCurrentRetailer() != null && getCurrentRetailer().retailerName.equals("PLN Prepaid Electricity Voucher");

        TextView emailText = (TextView) findViewById(R.id.email);

        // The email field is absent when the current view has no such field, and an error is shown
        // in that case.
        if (emailText == null) {

            EMMasterUtil.showMessage(this, getResources().getString(R.string.we_have_encountered_an_error));

        } else {
            String email = ((TextView) findViewById(R.id.email)).getText().toString();
            // The email is stored on the device before it is validated, so an invalid address is
            // still saved.
            userDevice.setEmail(email);
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                EMMasterUtil.showMessage(this, getResources().getString(R.string.invalid_email));
            } else if (currentRetailerProduct == null || currentRetailer == null) {

                if (getUserDevice().isAirtimeMode()) {
                    EMMasterUtil.showMessage(this, getResources().getString(R.string.please_go_back_and_choose_at));
                } else {
                    EMMasterUtil.showMessage(this, getResources().getString(R.string.please_go_back_and_choose));
                }

            } else if (isPlnRetailer) {
                // Both the PLN number and the phone number must pass their validators. Otherwise
                // no redeem request is sent.
                String pln_no = ((EditText) findViewById(R.id.pln)).getText().toString();
                String pln_phone_no = ((EditText) findViewById(R.id.phone_number)).getText().toString();
                if (EMMasterUtil.isValidPlnNumber(this,pln_no) && EMMasterUtil.isValidPhoneNumber(this, pln_phone_no, null)) {
                    EMRestMethods.redeemPln(userDevice, currentRetailerProduct.retailerProductId, email, pln_no, pln_phone_no);
                }
            } else {
                // reward mode 2: redeem to a mobile number
                if(getUserDevice().getRewardModeInt() == EMRewardMode.REWARD_MODE_AT_MULTI) {
                    String mobile = ((TextView) findViewById(R.id.phone_number)).getText().toString();
                    if (EMMasterUtil.isValidPhoneNumber(this, mobile, null)) {
                        EMRestMethods.redeem(userDevice, currentRetailerProduct.retailerProductId, email, mobile);
                    }
                } else {
                    // Reward modes other than AT_MULTI redeem with the email alone.
                    EMRestMethods.redeem(userDevice, currentRetailerProduct.retailerProductId, email);
                }
            }
        }
    }

    public void setAgentStatus(Intent i) {
        // An Enable value of "Yes" always sets RUNNING and logs it. Any other value logs a stop
        // only if the status was RUNNING, so repeated stop broadcasts log once.
        if ("Yes".compareTo(i.getStringExtra("Enable")) == 0) {
            agentStatus = "RUNNING";
            EMRestMethods.logAgentRunning(getUserDevice());
        } else if (agentStatus.equals("RUNNING")) {
            agentStatus = "STOPPED";
            EMRestMethods.logAgentStopped(getUserDevice());
        }
    }

    @Override
    public void onHandleAgent() {
        // The toggle follows the last reported status, not the saved preference. The status itself
        // changes only when the agent answers with a status broadcast.
        if (agentStatus.equals("STOPPED")) {
            showProcessingView(getResources().getString(R.string.starting_meter));
            setAgentEnabled(true);
            startAgent();
        } else {
            showProcessingView(getResources().getString(R.string.stopping_meter));
            setAgentEnabled(false);
            stopAgent();
        }
    }

    private void startAgent() {
        startAgent(this);

    }

    /**
     * This method is static so any Context can start the agent. It sends the ENABLETOGGLE action
     * with GARVATEC_Enable set to "Yes". stopAgent sends the same action with "No".
     */
    public static void startAgent(Context context) {
        Intent i = new Intent();
        i.setAction("com.ralvetor.mobile_performance.ENABLETOGGLE");
        i.putExtra("GARVATEC_Enable", "Yes");
        context.sendBroadcast(i);
    }

    @Override
    public void stopAgent() {
        Intent i = new Intent();
        i.setAction("com.ralvetor.mobile_performance.ENABLETOGGLE");
        i.putExtra("GARVATEC_Enable", "No");
        sendBroadcast(i);
    }

    private void setAgentEnabled(boolean enabled) {
        // commit writes synchronously, so the choice is stored before the agent is started or
        // stopped and before any later getAgentEnabled read.
        SharedPreferences.Editor editor = getSharedPreferences("APP_DATA", MODE_PRIVATE).edit();
        editor.putBoolean("AGENT_ENABLE", enabled);
        editor.commit();
    }

    private boolean getAgentEnabled() {
        return getAgentEnabled(this);
    }

    public static boolean getAgentEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("APP_DATA", MODE_PRIVATE);
        return prefs.getBoolean("AGENT_ENABLE", false);
    }

    /* BROADCAST RECEIVERS */

    private void setupAgentStatusReceiver() {
        // Every status broadcast from the agent is handed to setAgentStatus, which keeps
        // agentStatus in line with the agent.
        agentStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                setAgentStatus(i);
            }
        };

        IntentFilter agentStatusFilter = new IntentFilter();
        agentStatusFilter.addAction("com.ralvetor.mobile_performance.ENABLECURRENTSTATUS");
        agentStatusFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(agentStatusReceiver, agentStatusFilter);
    }

    private void setupIQClientReceiver() {

        // When the client reports it is ready, this repeats the upload and reactivation steps of
        // the RUNNING branch of processSync, without any message or view refresh.
        iqClientReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                //IQClient is ready. Let's perform queue metric submissions if need be
                if (userDevice.isTriggerUploadStatusTrue()) {
                    userDevice.checkAndRunAction(EMConstant.LAST_DATE_METRIC_SUBMITED);
                }

                // Check for Activation Status
                if (userDevice.isActiveStatusZero()) {
                    // Let's check to see when we last asked
                    if (userDevice.checkToAskUser(EMConstant.LAST_DATE_ACTIVATE_ASKED)) {
                        askToReActivateAccount();
                    }
                }
            }
        };

        IntentFilter clientReadyFilter = new IntentFilter();
        clientReadyFilter.addAction("com.ralvetor.mobile_performance.IQCLIENT_READY");
        clientReadyFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(iqClientReceiver, clientReadyFilter);
    }

    /* ALERT DIALOGS : User Notifications */

    public void askToReActivateAccount() {

        // No dialog is built while the activity is finishing or before the device record exists.
        if (!isFinishing() && userDevice != null) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.meter_message))
                    .setMessage(getResources().getString(R.string.please_reactivate_account))
                    .setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(getResources().getString(R.string.go_to_quick_help), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new EMGetQuickHelpView(EMActivity.this, null).doShow();
                            dialog.cancel();
                        }
                    }).show();

        }
    }

    @Override
    public void showAvailableReward() {
        // The dialog appears only while a reward id is pending. Either button clears the id so the
        // dialog is not shown again on the next sync. The positive button reads the id for
        // showReward before clearing it.
        if (!isFinishing() && userDevice != null && !TextUtils.isEmpty(userDevice.getShowRewardId())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.meter_message))
                    .setMessage(userDevice.getShowRewardMsg())
                    .setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            userDevice.setShowRewardId(null);
                        }
                    }).setPositiveButton(getResources().getString(R.string.lets_start), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    showReward(userDevice.getShowRewardId());
                    userDevice.setShowRewardId(null);

                }
            }).show();
        }
    }

}
