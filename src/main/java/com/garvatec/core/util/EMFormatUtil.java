/*
 * Formatting, logging, compression and input-validation helpers. Location and JSON formatting
 * return an empty string instead of throwing. The two long-text loggers split their output into
 * separate log calls. The compress methods gzip a string, and getCompressedJson first serializes a
 * device-info container with Gson. The validators call the inherited showMessage whenever they
 * return false.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.model.EMTDeviceInfoContainer;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.IllegalFormatException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

class EMFormatUtil extends EMAlertDialogUtil {

    public static String formatLocation(Location aLoc, String aType) {
        // A null location gives an empty string, and so does a format failure caught below.
        String location = "";
        if (null == aLoc) {
            //NOOP
        } else {
            //Format location information
            double lat = aLoc.getLatitude();
            double longitude = aLoc.getLongitude();
            double accuracy = aLoc.getAccuracy();

            try {
                // %s prints the doubles in their default form: latitude 12.5, longitude -3.25,
                // accuracy 10.0 and type gps give Latitude 12.5 Longitude -3.25 Accuracy 10.0 Type
                // gps.
                location = String.format("Latitude %s Longitude %s Accuracy %s Type %s", lat, longitude, accuracy, aType);
            } catch (final IllegalFormatException ife) {
                if (EMCoreConstant.DEBUG) {
                    ife.printStackTrace();
                }
            } catch (final NullPointerException npe) {
                if (EMCoreConstant.DEBUG) {
                    npe.printStackTrace();
                }
            }
        }
        return location;
    }

    //Format utility methods
    //Logs each line of the text separately
    public static void lineByLineLog(String tag, String longString) {
        String[] array = longString.split("\n");
        for (String line : array)
            Log.d(tag, line);
    }

    public static String formatJsonString(String jsonStr) {
        String value = "";
        try {
            // Re-serializes the JSON with four-space indentation; null or invalid JSON yields an
            // empty string.
            value = new JSONObject(jsonStr).toString(4);
        } catch (NullPointerException npe) {
            //ignore
        } catch (JSONException jsone) {
            //ignore
        }
        return value;
    }

    public static void longLog(final String tag, final String longText) {
        int maxLogSize = 2000;
        // Logs the text in 2000-character chunks: a 4500-character text gives the chunks 0-2000,
        // 2000-4000 and 4000-4500. When the length is an exact multiple, such as 4000, i runs from
        // 0 to 2 and the last pass logs an empty chunk.
        for (int i = 0; i <= longText.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > longText.length() ? longText.length() : end;
            Log.d(tag, longText.substring(start, end));
        }
    }

    public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        // Encodes with the platform default charset; compressUTF below pins UTF-8 instead.
        gos.write(string.getBytes());
        // The gzip stream must be closed before the buffer is read, because closing writes the
        // remaining deflate data and the gzip trailer.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    public static byte[] compressUTF(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(EncodingUtils.getBytes(string, "UTF-8"));
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    public static byte[] getCompressedJson(EMTDeviceInfoContainer container) {
        final String json = new Gson().toJson(container);
        byte[] jsonStringCompressed = null;
        try {
            // The result stays null when compression fails, so callers get a null array in that
            // case.
            jsonStringCompressed = compress(json);
        } catch (IOException e) {
            if (EMCoreConstant.DEBUG)
                Log.i("EMUserDevice", "Error Json");
        }
        if (EMCoreConstant.DEBUG)
            longLog("EMUserDevice", "json: " + json);
        return jsonStringCompressed;
    }

    public static boolean isValidEmail(Activity activity, String email) {
        boolean isValid = true;
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValid = false;
            showMessage(activity, activity.getResources().getString(R.string.invalid_email));
        }
        return isValid;
    }

    public static boolean isValidPhoneNumber(Activity ctxt, String phoneNumber, String callingCode) {
        boolean isValid = false;
        // The checks run in order, and only the first failing check's message is shown.
        if (TextUtils.isEmpty(phoneNumber)) {
            showMessage(ctxt, ctxt.getResources().getString(R.string.please_enter_phone_number));
        } else if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            showMessage(ctxt, ctxt.getResources().getString(R.string.invalid_phone_number));
        } else if (!TextUtils.isDigitsOnly(phoneNumber)) {
            showMessage(ctxt, ctxt.getResources().getString(R.string.non_numeric_phone_number));
        } else if (!TextUtils.isEmpty(callingCode) && phoneNumber.matches("^" + callingCode + ".*")) {
            showMessage(ctxt, ctxt.getResources().getString(R.string.dup_calling_code));
        } else {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isValidPlnNumber(Activity activity, String plnNumber) {
        boolean valid = true;
        if (null == plnNumber) {
            valid = false;
        }
        // A null number becomes an empty string so the checks below still run. All checks feed one
        // flag, so at most one message is shown.
        String trimmedPlnNumber = plnNumber == null ? "" : plnNumber.trim();

        // Checking if digits-only
        if (!TextUtils.isDigitsOnly(trimmedPlnNumber)) {
            valid = false;
        }

        // Checking if length of pln number is 11 or not
        final int TARGET_LENGTH = 11;
        // Runs on the trimmed value, so " 12345678901 " passes while a 10-digit number fails; an
        // empty string passes isDigitsOnly but fails here.
        if (trimmedPlnNumber.length() != TARGET_LENGTH) {
            valid = false;
        }

        if (!valid) {
            showMessage(activity, activity.getResources().getString(R.string.please_enter_valid_pln_number));
        }

        return valid;
    }
}
