/*
 * Declares the callbacks that views invoke on their activity for each user action, from
 * registering and entering an email to redeeming, refreshing and sending support requests.
 */
package com.garvatec.core.activity;

/**
 * Button handlers that the views call on their activity.
 */
public interface EMButtonInterface {
    void onHandleRegister();

    void onHandleDecline();

    void onHandleExit();

    void onHandleEnterEmail(String email, String phoneNumber);

    void onHandleTos();

    void onHandleRefresh();

    void onHandleRedeem();

    void onRedeemFinish();

    void onHandleSupportRequest(String topicCode, String email);

    void onHandleMobileInfo(String phoneNumber);
}
