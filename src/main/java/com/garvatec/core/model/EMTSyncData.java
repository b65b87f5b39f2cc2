/*
 * Snapshot of a user device's synced data, holding its ids and token, email, balance and rate
 * strings as text. It also carries the transaction history, retailer catalog, action items and
 * invite and popup settings. The copy constructor and copy apply the same merge rules: most fields
 * are overwritten from the source, and lists and nested objects are shared, not duplicated. The
 * email is only taken while it is still null, and a null or empty source catalog keeps the current
 * one. Neither one transfers regCount or showRewardData.
 */
package com.garvatec.core.model;

import java.util.ArrayList;
import java.util.List;

public class EMTSyncData {
    public String userDeviceId;
    public String token;
    public String email;
    public String activeStatus;
    public String triggerUpload;
    public String balanceInCurrency;
    public String currencyPerDay;
    public String currencyPerSurvey;
    public String facebookUserId;
    public String regCount;
    public String thirdPartyXrefId;
    public List<EMTTransaction> history;
    public List<EMTRetailer> catalog;
    public List<EMTActionItem> actionItems;
    public EMTInviteConfig inviteConfig;
    public EMTPopupSurvey showRewardData;

    public EMTSyncData(){}

    /**
     * Here email and catalog are always null when checked, so the email always comes from the
     * source, and an empty or null source catalog gives a new empty list.
     */
    public EMTSyncData(EMTSyncData aSyncData) {
        this.userDeviceId = aSyncData.userDeviceId;
        this.token = aSyncData.token;
        if (this.email == null) {
            this.email = aSyncData.email;
        }
        this.activeStatus = aSyncData.activeStatus;
        this.balanceInCurrency = aSyncData.balanceInCurrency;
        this.currencyPerDay = aSyncData.currencyPerDay;
        this.currencyPerSurvey = aSyncData.currencyPerSurvey;
        this.history = aSyncData.history;
        this.thirdPartyXrefId = aSyncData.thirdPartyXrefId;
        // A non-empty source catalog replaces the current one. Otherwise the current catalog is
        // kept, or created empty if null, so catalog is never null afterwards.
        if (aSyncData.catalog != null && aSyncData.catalog.size() != 0) {
            this.catalog = aSyncData.catalog;
        } else if (this.catalog == null) {
            this.catalog = new ArrayList<>();
        }
        this.actionItems = aSyncData.actionItems;
        this.facebookUserId = aSyncData.facebookUserId;
        this.triggerUpload = aSyncData.triggerUpload;
        // Either way, inviteConfig ends up equal to the source's value, null included.
        this.inviteConfig = null;
        if (aSyncData.inviteConfig != null) {
            this.inviteConfig = aSyncData.inviteConfig;
        }
    }

    @Override
    public String toString() {
        return "EMTSyncData{" +
                "actionItems='" + actionItems + '\'' +
                ", userDeviceId='" + userDeviceId + '\'' +
                ", token='" + token + '\'' +
                ", email='" + email + '\'' +
                ", activeStatus='" + activeStatus + '\'' +
                ", balanceInCurrency='" + balanceInCurrency + '\'' +
                ", currencyPerDay='" + currencyPerDay + '\'' +
                ", currencyPerSurvey='" + currencyPerSurvey + '\'' +
                ", history=" + history +
                ", catalog=" + catalog +
                ", facebookUserId='" + facebookUserId + '\'' +
                ", triggerUpload='" + triggerUpload + '\'' +
                ", regCount='" + regCount + '\'' +
                ", thirdPartyXrefId='" + thirdPartyXrefId + '\'' +
                ", showRewardData=" + showRewardData +
                '}';
    }

    /**
     * Merges the source into this instance in place, using the constructor's rules. Because fields
     * may already be set here, an existing email survives even when the source has another, and an
     * existing catalog survives an empty source catalog.
     */
    public void copy(EMTSyncData aSyncData) {
        this.userDeviceId = aSyncData.userDeviceId;
        this.token = aSyncData.token;
        if (this.email == null) {
            this.email = aSyncData.email;
        }
        this.activeStatus = aSyncData.activeStatus;
        this.balanceInCurrency = aSyncData.balanceInCurrency;
        this.currencyPerDay = aSyncData.currencyPerDay;
        this.currencyPerSurvey = aSyncData.currencyPerSurvey;
        this.history = aSyncData.history;
        this.thirdPartyXrefId = aSyncData.thirdPartyXrefId;
        if (aSyncData.catalog != null && aSyncData.catalog.size() != 0) {
            this.catalog = aSyncData.catalog;
        } else if (this.catalog == null) {
            this.catalog = new ArrayList<>();
        }
        this.actionItems = aSyncData.actionItems;
        this.facebookUserId = aSyncData.facebookUserId;
        this.triggerUpload = aSyncData.triggerUpload;
        this.inviteConfig = null;
        if (aSyncData.inviteConfig != null) {
            this.inviteConfig = aSyncData.inviteConfig;
        }
    }
}
