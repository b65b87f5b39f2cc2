package com.garvatec.core.model;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is used for posting user profile info on the server.
 */
public class EMUserProfile {
    /**
     * Values are stored and sent as given. No format checks are made here.
     */
    private String age;
    private String gender;
    private String zip;

    public EMUserProfile(String age, String gender, String zip) {
        this.age = age;
        this.gender = gender;
        this.zip = zip;
    }

    public String getAge() { return age; }

    public String getGender() { return gender; }

    public String getZip() { return zip; }

    /**
     * Adds not empty user profile data to list of server parameters.
     * @param params list of parameters to be send to the server.
     * @param userProfile user profile data object reference.
     */
    public static void setParams(List<NameValuePair> params, EMUserProfile userProfile) {
        // A null list or a null profile adds nothing.
        if ((params == null) || (userProfile == null)) {
            return;
        }
        if (!TextUtils.isEmpty(userProfile.getAge())) {
            params.add(new BasicNameValuePair("age", userProfile.getAge()));
        }
        if (!TextUtils.isEmpty(userProfile.getGender())) {
            params.add(new BasicNameValuePair("gender", userProfile.getGender()));
        }
        if (!TextUtils.isEmpty(userProfile.getZip())) {
            // The zip is sent under the key "home_zip_code", while age and gender use their own
            // names.
            params.add(new BasicNameValuePair("home_zip_code", userProfile.getZip()));
        }
    }

    @Override
    public String toString() {
        return "EMUserProfile{" +
                "age='" + age + '\'' +
                ", gender='" + gender + '\'' +
                ", zip='" + zip + '\'' +
                '}';
    }
}
