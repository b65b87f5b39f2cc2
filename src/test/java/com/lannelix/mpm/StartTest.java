/*
 * Builds the launch activity on a fresh install with Robolectric, lets a new Device run, and
 * checks the register screen. The terms check box must start unticked, and the decline and terms
 * buttons must be visible. A click on register without the tick must open an alert whose message
 * is the please-accept-terms string.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensRegisterScreenAndAsksForTheTerms() {
        EMActivity activity = Robolectric.buildActivity(EMActivity.class).setup().get();
        new Device().run();

        CheckBox tos = (CheckBox) activity.findViewById(R.id.tos);
        assertNotNull(tos);
        assertFalse(tos.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDecline).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonTos).getVisibility());

        activity.findViewById(R.id.buttonRegister).performClick();
        // getLatestAlertDialog gives the last alert created, so it is the one the register click
        // opened; if the click opened none, the null makes the next line fail.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.please_accept_tos),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
