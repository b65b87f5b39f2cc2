/*
 * Static helpers that show or hide the soft keyboard for an activity, each doing nothing unless
 * the activity is non-null and not finishing.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EMActivityUtil extends EMPrefsUtil {

    //Activity Util methods
    public static boolean isValidActivity(final Activity aActivity) {
        // The dialog and keyboard helpers in this class chain call this before touching an
        // activity's window.
        return null != aActivity && !aActivity.isFinishing();
    }

    public static void showKeyboard(final Activity aActivity, final TextView aTextView) {
        if (isValidActivity(aActivity)) {
            final InputMethodManager inputMgr =
                    (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Unlike the hide overload below, this passes the text view on without a null check.
            inputMgr.showSoftInput(aTextView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(final Activity aActivity, final TextView aTextView) {
        if (isValidActivity(aActivity) && aTextView != null) {
            final InputMethodManager inputMgr =
                    (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(aTextView.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(final Activity aActivity) {
        if (isValidActivity(aActivity)) {
            final InputMethodManager inputMgr = (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the root view's window token, so the keyboard is hidden without knowing which
            // view has focus.
            inputMgr.hideSoftInputFromWindow(aActivity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

}
