/*
 * Keeps one device's identity, location and server sync state in a single object and saves it to
 * shared preferences. Subclasses set context and implement store, load, init and processSyncData,
 * using loadDefault, initDefault, storeDefault and processSyncDataDefault as building blocks. The
 * usual path is: loadDefault reads saved values, initDefault fills any still-empty fields from
 * telephony, Build, Wi-Fi, secure settings, traffic counters and location, and storeDefault writes
 * them back. Server state lives in mSyncData, which most getters and setters read or write
 * directly. Region and operator lists are resolved lazily and cached.
 */
package com.garvatec.core.user_device;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garvatec.core.R;
import com.garvatec.core.google_apis.EMLocationHandler;
import com.garvatec.core.google_apis.EMLocationHolder;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTInviteConfig;
import com.garvatec.core.model.EMTOperator;
import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.model.EMTRegion;
import com.garvatec.core.model.EMTRegionList;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.model.EMUserProfile;
import com.garvatec.core.util.EMMasterUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Subclasses must assign context before calling the load, init, store or lookup methods, because
 * each of them reads it. processSyncDataDefault calls the abstract store(), so what is saved
 * depends on the subclass.
 */
public abstract class EMCoreUserDeviceAbstract {
    protected static final String TAG = "EMCoreUserDeviceAbstract";

    protected Context context;
    /**
     * Server-side state such as ids, token, balance, catalog, history and action items.
     * processSyncDataDefault and setSyncData replace the whole object, so a reference taken
     * earlier from getSyncData stops tracking later changes.
     */
    private EMTSyncData mSyncData = null;

    private String commonOperatorName = null;
    private String phoneNumber = null;
    private String subscriberId = null;
    private String make = null;
    private String model = null;
    private String imei = null;
    private String fingerprint = null;
    /**
     * Coordinates are saved as floats, so only about seven significant digits survive a store/load
     * round trip. For example, 37.774929 comes back as roughly 37.77493. After loadDefault a value
     * of 0 means "not known", and hasLocation treats it that way.
     */
    private Double latitude = null;
    private Double longitude = null;
    private String cityName = null;
    private String zipCode = null;

    private String macAddress = null;
    private String androidId = null;
    /**
     * Neither loadDefault nor storeDefault touches this field, and fingerprint is not persisted
     * either. A new instance therefore builds fresh traffic counters on its first initDefault.
     */
    private String trafficStats = null;
    private String countryCode = null;
    private String selectedOperatorName = null;
    private String googleRegistrationId = null;

    /**
     * These two caches are filled by getRegion and getOperators. They are replaced only through
     * setRegion and setOperators, so changing countryCode or commonOperatorName later does not
     * refresh them.
     */
    private EMTRegion region = null;
    private List<EMTOperator> operators = null;
    private EMUserProfile userProfile = null;

    /**
     * Hook that persists state; processSyncDataDefault calls it after taking in new sync data.
     */
    public abstract void store();

    protected abstract void load();

    protected abstract void init();

    public abstract void processSyncData(EMTSyncData aSyncData);

    /**
     * The field initializer has already set mSyncData to null, so this check always passes and
     * every instance starts with an empty EMTSyncData. context is still unset at this point.
     */
    protected EMCoreUserDeviceAbstract() {
        if (mSyncData == null) {
            mSyncData = new EMTSyncData();
        }
    }

    /**
     * read the local data into the mSyncData and the device fields
     */
    protected void loadDefault() {
        SharedPreferences appData = EMMasterUtil.getSharedPrefs(context);

        // Missing keys load as empty strings, so these fields are non-null after loading.
        // googleRegistrationId is the exception: it defaults to null.
        mSyncData.userDeviceId = appData.getString("USER_DEVICE_ID", "");
        mSyncData.token = appData.getString("TOKEN", "");
        mSyncData.email = appData.getString("EMAIL", "");

        commonOperatorName = appData.getString("COMMON_OPERATOR_NAME", "");
        phoneNumber = appData.getString("PHONE_NUMBER", "");
        subscriberId = appData.getString("SUBSCRIBER_ID", "");
        make = appData.getString("MAKE", "");
        model = appData.getString("MODEL", "");
        imei = appData.getString("IMEI", "");
        macAddress = appData.getString("MAC_ADDRESS", "");
        androidId = appData.getString("ANDROID_ID", "");
        // Stored floats are widened to double. A missing key gives 0.0, which hasLocation treats
        // as no location.
        latitude = (double) appData.getFloat("LATITUDE", 0);
        longitude = (double) appData.getFloat("LONGITUDE", 0);
        cityName = appData.getString("CITY_NAME", "");
        zipCode = appData.getString("ZIP_CODE", "");
        mSyncData.facebookUserId = appData.getString("FACEBOOK_USER_ID", "");
        countryCode = appData.getString("COUNTRY_CODE", "");
        selectedOperatorName = appData.getString("SELECTED_OPERATOR_NAME", "");
        mSyncData.thirdPartyXrefId = appData.getString("THIRD_PARTY_XREF_ID", "");
        mSyncData.regCount = appData.getString("REG_COUNT", "");
        googleRegistrationId = appData.getString("GOOGLE_REGISTRATION_ID", null);

        // Debug overrides are applied after the stored values, so a configured debug value
        // replaces the stored one on every load.
        setDebugValues();
    }

    /**
     * Init default device values that are still empty
     */
    protected void initDefault() {
        // Each lookup below fills a field only if it is still empty after loadDefault. Values
        // loaded from storage are kept rather than read again from the device.
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (TextUtils.isEmpty(commonOperatorName)) {
            commonOperatorName = telephonyMgr.getNetworkOperatorName();
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = telephonyMgr.getLine1Number();
        }

        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = telephonyMgr.getSubscriberId();
        }

        if (TextUtils.isEmpty(make)) {
            make = android.os.Build.MANUFACTURER;
        }

        if (TextUtils.isEmpty(model)) {
            model = android.os.Build.MODEL;
        }

        if (TextUtils.isEmpty(imei)) {
            imei = telephonyMgr.getDeviceId();
        }

        if (TextUtils.isEmpty(fingerprint)) {
            fingerprint = android.os.Build.FINGERPRINT;
        }

        // The MAC comes from the current Wi-Fi connection. If the manager or the connection info
        // is null, macAddress stays empty.
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                if (wInfo != null) {
                    macAddress = wInfo.getMacAddress();
                }
            }
        }

        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Records four TrafficStats counters as a JSON array in the order total tx, total rx,
        // mobile tx, mobile rx, for example "[1200,3400,500,800]". The array is built only while
        // trafficStats is empty.
        if (TextUtils.isEmpty(trafficStats)) {
            JSONArray arr = new JSONArray();
            arr.put(TrafficStats.getTotalTxBytes());
            arr.put(TrafficStats.getTotalRxBytes());
            arr.put(TrafficStats.getMobileTxBytes());
            arr.put(TrafficStats.getMobileRxBytes());
            trafficStats = arr.toString();
        }

        // setLocation refreshes coordinates, city and zip, then applies the location debug values.
        // setDebugValues applies all overrides again. setCountryCode runs last and fills
        // countryCode only if it is still empty. Because setLocationDebug has already persisted
        // COUNTRY_CODE by then, setCountryCode writes it again once derived.
        setLocation();
        setDebugValues();
        setCountryCode();
    }

    /**
     * Store data from mSyncData and the device fields
     */
    protected void storeDefault() {
        // countryCode and selectedOperatorName are not written here; they are saved through their
        // own setStringValue calls. trafficStats and fingerprint are never saved.
        SharedPreferences.Editor aEditor = EMMasterUtil.getEditor(context);

        aEditor.putString("USER_DEVICE_ID", mSyncData.userDeviceId);
        aEditor.putString("TOKEN", mSyncData.token);
        aEditor.putString("EMAIL", mSyncData.email);

        aEditor.putString("COMMON_OPERATOR_NAME", commonOperatorName);
        aEditor.putString("PHONE_NUMBER", phoneNumber);
        aEditor.putString("SUBSCRIBER_ID", subscriberId);
        aEditor.putString("MAKE", make);
        aEditor.putString("MODEL", model);
        aEditor.putString("IMEI", imei);
        aEditor.putString("MAC_ADDRESS", macAddress);
        aEditor.putString("ANDROID_ID", androidId);
        aEditor.putFloat("LATITUDE", latitude.floatValue());
        aEditor.putFloat("LONGITUDE", longitude.floatValue());
        aEditor.putString("CITY_NAME", cityName);
        aEditor.putString("ZIP_CODE", zipCode);
        aEditor.putString("FACEBOOK_USER_ID", mSyncData.facebookUserId);
        aEditor.putString("THIRD_PARTY_XREF_ID", mSyncData.thirdPartyXrefId);
        aEditor.putString("REG_COUNT", mSyncData.regCount);
        aEditor.putString("GOOGLE_REGISTRATION_ID", googleRegistrationId);

        // commit() writes synchronously; its success flag is ignored here.
        aEditor.commit();
    }

    /**
     * Copies the given sync data, keeps the show-reward data only if it
     * matches a known action item, and stores the result
     */
    public void processSyncDataDefault(EMTSyncData aSyncData) {
        // The incoming data is copied, then showRewardData is cleared. It is restored only when
        // its rewardId names an item in the new action items, because getRewardIndex reads
        // mSyncData, which already holds the copy. For example, rewardId "42" with item ids
        // ["7","42"] gives index 1, so the data is kept. rewardId "99" gives -1, getActionItem
        // returns null, and the data is dropped.
        mSyncData = new EMTSyncData(aSyncData);

        mSyncData.showRewardData = null;
        if (aSyncData.showRewardData != null && !TextUtils.isEmpty(aSyncData.showRewardData.rewardId)) {
            if (getActionItem(getRewardIndex(aSyncData.showRewardData.rewardId)) != null) {
                mSyncData.showRewardData = aSyncData.showRewardData;
            }
        }

        // Persistence happens through the subclass's store(), so whether anything is written
        // depends on that implementation.
        store();
    }

    private void setCommonOperatorDebug() {
        // An empty or missing debug value leaves commonOperatorName unchanged.
        String commonOperatorDebug = EMMasterUtil.getStringValue(context, "COMMON_OPERATOR_DEBUG");
        if (!TextUtils.isEmpty(commonOperatorDebug)) {
            commonOperatorName = commonOperatorDebug;
        }
    }

    private void setPhoneNumberDebug() {
        String phoneNumberDebug = EMMasterUtil.getStringValue(context, "PHONE_NUMBER_DEBUG");
        if (!TextUtils.isEmpty(phoneNumberDebug)) {
            phoneNumber = phoneNumberDebug;
        }
    }

    private void setLocationDebug() {
        String latitudeDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_LATITUDE_DEBUG");
        if (!TextUtils.isEmpty(latitudeDebug)) {
            // A debug value that does not parse as a double is ignored, and the current latitude
            // is kept. Longitude below follows the same rule.
            try {
                latitude = Double.parseDouble(latitudeDebug);
            } catch (NumberFormatException e) { /* do nothing */
            }
        }

        String longitudeDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_LONGITUDE_DEBUG");
        if (!TextUtils.isEmpty(longitudeDebug)) {
            try {
                longitude = Double.parseDouble(longitudeDebug);
            } catch (NumberFormatException e) { /* do nothing */
            }
        }

        String countryCodeDebug = EMMasterUtil.getStringValue(context, "COUNTRY_CODE_DEBUG");
        if (!TextUtils.isEmpty(countryCodeDebug)) {
            countryCode = countryCodeDebug;
        }
        // The country code is persisted on every call, whether or not a debug value replaced it,
        // so an empty code can be saved here.
        EMMasterUtil.setStringValue(context, "COUNTRY_CODE", countryCode);

        String zipCodeDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_ZIPCODE_DEBUG");
        if (!TextUtils.isEmpty(zipCodeDebug)) {
            zipCode = zipCodeDebug;
        }

        String cityDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_CITY_DEBUG");
        if (!TextUtils.isEmpty(cityDebug)) {
            cityName = cityDebug;
        }
    }

    private void setImeiDebug() {
        String imeiDebug = EMMasterUtil.getKeyValue(context, "IMEI_DEBUG");
        if (!TextUtils.isEmpty(imeiDebug)) {
            imei = imeiDebug;
        }
    }

    /**
     * The location group runs last and also covers zip, city and country code.
     */
    protected void setDebugValues() {
        setCommonOperatorDebug();
        setPhoneNumberDebug();
        setImeiDebug();
        setLocationDebug();
    }

    // ///////////////////////////
    // // Class functions
    // ///////////////////////

    /**
     * Get all facebook-parameters to be sent to server
     */
    public List<NameValuePair> getFacebookParams(String aRewardId, String aFacebookUserId, String aFirstName,
                                                 String aLastName, String aGender, String aEmail, String aBirthday,
                                                 Double aLatitude, Double aLongitude, String aStreet, String aCity,
                                                 String aState, String aZipCode, String aCountry, String aOtherDtlsString) {
        // LinkedList keeps insertion order, so user_device_id and token always come first,
        // followed by whichever optional fields are present.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("user_device_id", mSyncData.userDeviceId));
        params.add(new BasicNameValuePair("token", mSyncData.token));

        // If reward-id is provided, add it. Sometimes, this value may not be
        // present, in that case, do not add it.
        if (aRewardId != null) {
            params.add(new BasicNameValuePair("reward_id", aRewardId));
        }

        // facebook user-id
        if (!TextUtils.isEmpty(aFacebookUserId)) {
            // Besides adding the parameter, this saves the Facebook id into mSyncData and into
            // preferences straight away.
            setFacebookUserId(aFacebookUserId);
            params.add(new BasicNameValuePair("facebook_user_id", aFacebookUserId));
        }

        // profile details
        if (!TextUtils.isEmpty(aFirstName)) {
            params.add(new BasicNameValuePair("first_name", aFirstName));
        }
        if (!TextUtils.isEmpty(aLastName)) {
            params.add(new BasicNameValuePair("last_name", aLastName));
        }
        if (!TextUtils.isEmpty(aGender)) {
            params.add(new BasicNameValuePair("gender", aGender));
        }
        if (!TextUtils.isEmpty(aEmail)) {
            params.add(new BasicNameValuePair("email", aEmail));
        }
        if (!TextUtils.isEmpty(aBirthday)) {
            params.add(new BasicNameValuePair("birthday", aBirthday));
        }

        // location information
        if (aLatitude != null) {
            // Only a null coordinate is skipped. 0.0 is sent as "0.0", and 40.7128 is sent as
            // "40.7128".
            params.add(new BasicNameValuePair("latitude", Double.toString(aLatitude)));
        }
        if (aLongitude != null) {
            params.add(new BasicNameValuePair("longitude", Double.toString(aLongitude)));
        }
        if (!TextUtils.isEmpty(aStreet)) {
            params.add(new BasicNameValuePair("street", aStreet));
        }
        if (!TextUtils.isEmpty(aCity)) {
            params.add(new BasicNameValuePair("city", aCity));
        }
        if (!TextUtils.isEmpty(aState)) {
            params.add(new BasicNameValuePair("state", aState));
        }
        if (!TextUtils.isEmpty(aZipCode)) {
            params.add(new BasicNameValuePair("zip_code", aZipCode));
        }
        if (!TextUtils.isEmpty(aCountry)) {
            params.add(new BasicNameValuePair("country", aCountry));
        }

        // other details of the user
        if (!TextUtils.isEmpty(aOtherDtlsString)) {
            params.add(new BasicNameValuePair("other_dtls_string", aOtherDtlsString));
        }

        return params;
    }

    // ///////////////////////////
    // // Getters
    // ///////////////////////

    public String getMacAddress() {
        return macAddress;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCommonOperatorName() {
        return commonOperatorName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getGoogleRegistrationId() {
        return googleRegistrationId;
    }

    public String getImei() {
        return imei;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public EMTSyncData getSyncData() {
        return mSyncData;
    }

    /**
     * A non-null cached list is returned as is. Otherwise the region's operators are filtered by
     * exact match on commonOperatorName. For example, name "Acme" against region names
     * ["Acme","Beta","Acme"] gives two operators. If the name is empty or nothing matches, the
     * full region list is cached instead. A null result is not cached, so the next call tries
     * again.
     */
    public List<EMTOperator> getOperators() {
        if (this.operators != null) {
            return this.operators;
        }
        // This local variable shadows the field; getRegion is what fills the field.
        EMTRegion region = getRegion();

        if (region != null && region.operators != null && region.operators.size() != 0) {
            if (!TextUtils.isEmpty(commonOperatorName)) {
                List<EMTOperator> matchingOperators = new ArrayList<EMTOperator>();
                for (int i = 0; i < region.operators.size(); i++) {
                    if (region.operators.get(i).commonOperatorName.equals(commonOperatorName)) {
                        matchingOperators.add(region.operators.get(i));
                    }
                }

                if (matchingOperators.size() > 0) {
                    this.operators = matchingOperators;
                    return this.operators;
                }
            }
            this.operators = region.operators;
            return this.operators;
        }
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public EMTRegion getRegion() {
        if (region == null) {
            // The region_list string resource is parsed with Gson. The region is matched on an
            // exact, case-sensitive countryCode; setCountryCode upper-cases derived codes. When
            // nothing matches, null is returned and not cached, so every call parses the JSON
            // again.
            String regionsJson = context.getResources().getString(R.string.region_list);
            EMTRegionList regionList = new Gson().fromJson(regionsJson, EMTRegionList.class);

            for (int i = 0; i < regionList.regions.size(); i++) {
                if (regionList.regions.get(i).countryCode.equals(countryCode)) {
                    region = regionList.regions.get(i);
                    return region;
                }
            }
            return null;
        } else {
            return region;
        }
    }

    public String getSelectedOperatorName() {
        return selectedOperatorName;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getTrafficStats() {
        return trafficStats;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getUserDeviceId() {
        return mSyncData.userDeviceId;
    }

    public String getToken() {
        return mSyncData.token;
    }

    public String getEmail() {
        return mSyncData.email;
    }

    public boolean isActiveStatusZero() {
        // True only when activeStatus is exactly "0". A null mSyncData or a null status gives
        // false.
        return (mSyncData != null && mSyncData.activeStatus != null && mSyncData.activeStatus.equals("0") ? true
                : false);
    }

    public boolean isMeterRunning() {
        // Delegates entirely to isActiveStatusZero, so the meter counts as running exactly when
        // activeStatus is "0".
        return isActiveStatusZero();
    }

    public String getBalanceInCurrency() {
        return mSyncData.balanceInCurrency;
    }

    public String getCurrencyPerDay() {
        return mSyncData.currencyPerDay;
    }

    public String getCurrencyPerSurvey() {
        return mSyncData.currencyPerSurvey;
    }

    public String getCurrencyPerPointBooster() {
        // Point boosters use the per-survey currency value.
        return getCurrencyPerSurvey();
    }

    public List<EMTTransaction> getHistory() {
        return mSyncData.history;
    }

    public List<EMTRetailer> getCatalog() {
        return mSyncData.catalog;
    }

    public List<EMTActionItem> getActionItems() {
        return mSyncData.actionItems;
    }

    public String getFacebookUserId() {
        return mSyncData.facebookUserId;
    }

    public boolean isTriggerUploadStatusTrue() {
        // True only when triggerUpload is exactly "1". A null mSyncData or a null value gives
        // false.
        return (mSyncData != null && mSyncData.triggerUpload != null && mSyncData.triggerUpload.equals("1") ? true
                : false);
    }

    public String getRegCount() {
        return mSyncData.regCount;
    }

    public String getThirdPartyXrefId() {
        return mSyncData.thirdPartyXrefId;
    }

    public EMTInviteConfig getInviteConfig() {
        return mSyncData == null ? null : mSyncData.inviteConfig;
    }

    public EMTPopupSurvey getShowRewardData() {
        return mSyncData.showRewardData;
    }

    public void setShowRewardId(EMTPopupSurvey aRewardData) {
        mSyncData.showRewardData = aRewardData;
    }

    public String getShowRewardId() {
        // Returns "" rather than null when there is no show-reward data or its rewardId is empty.
        // getShowRewardMsg follows the same rule.
        return (mSyncData.showRewardData != null && !TextUtils.isEmpty(mSyncData.showRewardData.rewardId)) ? mSyncData.showRewardData.rewardId : "";
    }

    public String getShowRewardMsg() {
        return (mSyncData.showRewardData != null && !TextUtils.isEmpty(mSyncData.showRewardData.messageHtml)) ? mSyncData.showRewardData.messageHtml : "";
    }

    public String getShowRewardName() {
        if (mSyncData.showRewardData == null)
            return "";
        // The name comes from the action item whose id equals the show-reward id. If no item
        // matches, getActionItem receives -1 and the result is "".
        EMTActionItem item = getActionItem(getRewardIndex(mSyncData.showRewardData.rewardId));
        return (item == null) ? "" : item.shortText;
    }

    public String getShowRewardValue() {
        if (mSyncData.showRewardData == null) {
            return "";
        }
        EMTActionItem item = getActionItem(getRewardIndex(mSyncData.showRewardData.rewardId));
        return (item == null) ? "" : item.amountInCurrency;
    }

    /**
     * Type names are compared after toUpperCase, so "retail" and "Retail" are handled alike.
     * RETAIL searches every retailer for a product whose id equals xrefId: denomination "25" with
     * retailer "Shop" gives "$25 Shop Gift Card". If nothing matches, the result is "Gift Card".
     */
    public String getTransTypeString(EMTTransaction trans) {
        if (TextUtils.isEmpty(trans.transTypeName)) {
            return "";
        }

        if (trans.transTypeName.toUpperCase().equals("RETAIL")) {
            if (mSyncData.catalog != null && mSyncData.catalog.size() > 0) {
                for (int i = 0; i < mSyncData.catalog.size(); i++) {
                    EMTRetailer retailer = mSyncData.catalog.get(i);
                    if (retailer != null && retailer.retailerProducts.size() > 0) {
                        for (int j = 0; j < retailer.retailerProducts.size(); j++) {
                            EMTRetailerProduct retailerProduct = retailer.retailerProducts.get(j);
                            if (retailerProduct.retailerProductId.equals(trans.xrefId)) {
                                return "$" + retailerProduct.denominationInDollars + " " + retailer.retailerName
                                        + " Gift Card";
                            }
                        }
                    }
                }
            }
            return "Gift Card";
        } else if (trans.transTypeName.toUpperCase().equals("PRODUCT")) {
            // PRODUCT looks up the denomination only when the catalog holds exactly one retailer,
            // and then returns the bare denomination. With any other catalog size, or with no
            // match, it returns "Mobile Reload".
            if (mSyncData.catalog != null && mSyncData.catalog.size() == 1) {
                EMTRetailer retailer = mSyncData.catalog.get(0);
                if (retailer != null && retailer.retailerProducts.size() > 0) {
                    for (int j = 0; j < retailer.retailerProducts.size(); j++) {
                        EMTRetailerProduct retailerProduct = retailer.retailerProducts.get(j);
                        if (retailerProduct.retailerProductId.equals(trans.xrefId)) {
                            return retailerProduct.denominationInDollars;
                        }
                    }
                }
            }
            return "Mobile Reload";
        } else if (trans.transTypeName.toUpperCase().equals("ADMIN REWARD")) {
            return "Special Bonus Reward";
        } else {
            return trans.transTypeName;
        }
    }

    public String getTransDetailsDisplay(EMTTransaction trans) {
        // Only retail transactions with empty details fall back to the default_details_display
        // resource. Any other type returns detailsDisplay unchanged, which may be null or empty.
        if (TextUtils.isEmpty(trans.detailsDisplay)) {
            if (trans.transTypeName != null && trans.transTypeName.toUpperCase().equals("RETAIL")) {
                return context.getResources().getString(R.string.default_details_display);
            }
            return trans.detailsDisplay;
        }

        return trans.detailsDisplay;
    }

    public EMTActionItem getActionItem(int idx) {
        // Any index outside the list, including the -1 that getRewardIndex returns for "not
        // found", gives null. This lets the two methods be chained without checks.
        if (mSyncData.actionItems != null && idx >= 0 && idx < mSyncData.actionItems.size()) {
            return mSyncData.actionItems.get(idx);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for a null list, an empty id or no match. If several items share the id, the
     * first one wins.
     */
    public int getRewardIndex(String aRewardId) {
        List<EMTActionItem> actionItems = getActionItems();

        if (actionItems == null || TextUtils.isEmpty(aRewardId)) {
            return -1;
        }

        for (int i = 0; i < actionItems.size(); i++) {
            if (aRewardId.equals(actionItems.get(i).id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Works like getRewardIndex but skips the empty-id check, so the caller must pass a non-null
     * id. An empty id matches only an item whose id is also empty.
     */
    public int getRandomRewardIndex(String aRewardId) {
        List<EMTActionItem> actionItems = getActionItems();

        if (actionItems == null) {
            return -1;
        }

        for (int i = 0; i < actionItems.size(); i++) {
            if (aRewardId.equals(actionItems.get(i).id)) {
                return i;
            }
        }

        return -1;
    }

    public String getRewardModeStr() {
        int rewardModeInt = getRewardModeInt();

        // 1 and 2 are the airtime reward modes
        if (rewardModeInt == EMRewardMode.REWARD_MODE_AT) {
            return "AIRTIME";
        } else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI) {
            return "AIRTIME";
        } else {
            return "GC";
        }
    }

    /**
     * Any non-null code other than "US" selects the multi-airtime mode. For example, "GB", "us"
     * and "" all give REWARD_MODE_AT_MULTI, while null or "US" gives REWARD_MODE_GC.
     */
    public int getRewardModeInt() {
        if (countryCode != null && !countryCode.equals("US")) {
            return EMRewardMode.REWARD_MODE_AT_MULTI;
        }

        return EMRewardMode.REWARD_MODE_GC;
    }

    public boolean isAirtimeMode() {
        // The result depends only on countryCode, via getRewardModeInt.
        if (getRewardModeInt() == EMRewardMode.REWARD_MODE_AT
                || getRewardModeInt() == EMRewardMode.REWARD_MODE_AT_MULTI) {
            return true;
        }
        return false;
    }

    public boolean isInviteAvailable() {
        if (getActionItems() == null) {
            return false;
        }
        // True as soon as one action item reports isInvite; false when the list is null or has no
        // invite.
        for (EMTActionItem item : getActionItems()) {
            if (item.isInvite()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActionItems() {
        if (getActionItems() != null && getActionItems().size() > 0) {
            return true;
        }
        return false;
    }

    public EMUserProfile getUserProfile() {
        return userProfile;
    }

    // ///////////////////////////
    // // Setters
    // ///////////////////////

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCommonOperatorName(String commonOperatorName) {
        this.commonOperatorName = commonOperatorName;
    }

    /**
     * Runs only when countryCode is empty. Sources are tried in order: SIM ISO; network ISO unless
     * the phone is CDMA; a geocode of the last known location; the default locale. The result is
     * upper-cased, and a three-letter code is mapped to two letters through the ISO3 codes of the
     * available locales, so "USA" becomes "US". Any exception leaves whatever value was assigned
     * before it.
     */
    private void setCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            try {
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                countryCode = telephonyMgr.getSimCountryIso();
                if (TextUtils.isEmpty(countryCode) && telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCode = telephonyMgr.getNetworkCountryIso();
                }
                if (TextUtils.isEmpty(countryCode)) {
                    Location location = lookupLocation();
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // Geocoder.isPresent exists only from API level 9, hence the SDK check
                        // before calling it.
                        if (Build.VERSION.SDK_INT >= 9 && Geocoder.isPresent()) {
                            Geocoder gcd = new Geocoder(context, Locale.US);
                            if (gcd != null) {
                                // A failed lookup (offline, say) leaves the locale fallback below.
                                try {
                                    List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                                    if (addresses != null && addresses.size() > 0) {
                                        countryCode = addresses.get(0).getCountryCode();
                                    }
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = Locale.getDefault().getCountry();
                }
                if (!TextUtils.isEmpty(countryCode)) {
                    countryCode = countryCode.toUpperCase(Locale.US);
                    // convert an ISO3 country code to its two-letter form
                    if (countryCode.length() == 3) {
                        Locale locales[] = Locale.getAvailableLocales();
                        for (int locIdx = 0; locIdx < locales.length; locIdx++) {
                            if (countryCode.equals(locales[locIdx].getISO3Country())) {
                                countryCode = locales[locIdx].getCountry();
                                break;
                            }
                        }
                    }
                    // The code is persisted only when one was found; otherwise nothing is written.
                    EMMasterUtil.setStringValue(context, "COUNTRY_CODE", countryCode);
                }
            } catch (Exception e) {
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setGoogleRegistrationId(String googleRegistrationId) {
        this.googleRegistrationId = googleRegistrationId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSyncData(EMTSyncData mSyncData) {
        this.mSyncData = mSyncData;
    }

    public void setOperators(List<EMTOperator> operators) {
        this.operators = operators;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRegion(EMTRegion region) {
        this.region = region;
    }

    public void setSelectedOperatorName(String selectedOperatorName) {
        this.selectedOperatorName = selectedOperatorName;
        // This is persisted right away, unlike most setters here, which change memory only until
        // the next store.
        EMMasterUtil.setStringValue(context, "SELECTED_OPERATOR_NAME", selectedOperatorName);
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setTrafficStats(String trafficStats) {
        this.trafficStats = trafficStats;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setActionItems(List<EMTActionItem> actionItems) {
        mSyncData.actionItems = actionItems;
    }

    public void setActiveStatus(String activeStatus) {
        mSyncData.activeStatus = activeStatus;
    }

    public void setBalanceInCurrency(String balanceInCurrency) {
        mSyncData.balanceInCurrency = balanceInCurrency;
    }

    public void setCatalog(List<EMTRetailer> catalog) {
        mSyncData.catalog = catalog;
    }

    public void setCurrencyPerDay(String currencyPerDay) {
        mSyncData.currencyPerDay = currencyPerDay;
    }

    public void setCurrencyPerSurvey(String currencyPerSurvey) {
        mSyncData.currencyPerSurvey = currencyPerSurvey;
    }

    public void setEmail(String email) {
        mSyncData.email = email;
    }

    public void setFacebookUserId(String facebookUserId) {
        // The Facebook id is also saved to preferences immediately, not only on the next store.
        mSyncData.facebookUserId = facebookUserId;
        EMMasterUtil.setStringValue(context, "FACEBOOK_USER_ID", facebookUserId);
    }

    public void setHistory(List<EMTTransaction> history) {
        mSyncData.history = history;
    }

    public void setInviteConfig(EMTInviteConfig inviteConfig) {
        mSyncData.inviteConfig = inviteConfig;
    }

    public void setRegCount(String regCount) {
        mSyncData.regCount = regCount;
    }

    public void setShowRewardData(EMTPopupSurvey showRewardData) {
        mSyncData.showRewardData = showRewardData;
    }

    public void setThirdPartyXrefId(String thirdPartyXrefId) {
        mSyncData.thirdPartyXrefId = thirdPartyXrefId;
    }

    public void setToken(String token) {
        mSyncData.token = token;
    }

    public void setTriggerUpload(String triggerUpload) {
        mSyncData.triggerUpload = triggerUpload;
    }

    public void setUserDeviceId(String userDeviceId) {
        mSyncData.userDeviceId = userDeviceId;
    }

    public void setUserProfile(EMUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public Location getLocation() {
        // Uses only the location handler that the context supplies. Unlike lookupLocation, there
        // is no LocationManager fallback, so a context without a handler gives null.
        if (context instanceof EMLocationHolder) {
            EMLocationHandler locationHandler = ((EMLocationHolder) context).getLocationHandler();
            if (locationHandler != null) {
                return locationHandler.getLastKnownLocation();
            }
        }
        return null;
    }

    public boolean hasLocation() {
        // A location counts only with nonzero latitude and longitude plus a non-empty city and
        // zip. A fix with either coordinate exactly 0 therefore reports false.
        if (latitude == null || latitude == 0 || longitude == null || longitude == 0 || TextUtils.isEmpty(cityName)
                || TextUtils.isEmpty(zipCode)) {
            return false;
        }
        return true;
    }

    /**
     * Coordinates are updated whenever a fix exists, even if geocoding fails. City and zip are
     * replaced only by an online geocoding result. Without a fix, the previous values remain.
     */
    public void setLocation() {
        Location location = lookupLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            try {
                // Below API 9 there is no isPresent check, and the Geocoder is built directly.
                if (android.os.Build.VERSION.SDK_INT >= 9) {
                    if (!Geocoder.isPresent()) {
                        throw new Exception("geocoder is not present");
                    }
                }
                Geocoder gcd = new Geocoder(context, Locale.US);
                if (gcd != null) {
                    if (EMMasterUtil.isInternetConnected(getContext())) {
                        List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            cityName = addresses.get(0).getLocality();
                            zipCode = addresses.get(0).getPostalCode();
                        }
                    }
                }
            } catch (Exception e) {
                // Geocoder missing or lookup failed; keep the coordinates only
            }
        }

        // Runs whether or not a fix was found, so debug coordinates, zip, city and country code
        // always override the looked-up values.
        setLocationDebug();

    }

    public Location lookupLocation() {
        return lookupLocation(context);
    }

    public String getPackageName() {
        String packageName = null;
        try {
            // Asks the package manager which installer installed this app. Any exception leaves
            // packageName null.
            packageName = getContext().getPackageManager().getInstallerPackageName(getContext().getPackageName());
        } catch (Exception e) {
        }

        // A non-empty KEY_CONFIG_PACKAGENAME value replaces the installer name. With neither
        // available, the result is null.
        if (!TextUtils.isEmpty(EMMasterUtil.getKeyValue(getContext(), "KEY_CONFIG_PACKAGENAME"))) {
            packageName = EMMasterUtil.getKeyValue(getContext(), "KEY_CONFIG_PACKAGENAME");
        }
        return packageName;
    }

    public Location lookupLocation(Context context) {
        // When the context is a location holder with a handler, the handler's answer is returned
        // even if it is null, and LocationManager is not consulted.
        if (context instanceof EMLocationHolder) {
            EMLocationHandler locationHandler = ((EMLocationHolder) context).getLocationHandler();
            if (locationHandler != null) {
                return locationHandler.getLastKnownLocation();
            }
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is checked, not only the enabled ones. For example, a gps fix with time
        // 1000 and a network fix with time 2000 yield the network fix.
        List<String> matchingProviders = locationManager.getAllProviders();
        Location location = null;
        // Among the providers' last-known fixes, the newest (largest getTime() value) is kept.
        long bestTime = Long.MIN_VALUE;
        for (String provider : matchingProviders) {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                long time = lastKnown.getTime();
                if (time > bestTime) {
                    location = lastKnown;
                    bestTime = time;
                }
            }
        }
        // Null when no provider has a last-known fix.
        return location;
    }
}
