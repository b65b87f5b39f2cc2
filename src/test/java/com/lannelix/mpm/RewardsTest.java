/*
 * Robolectric tests of the Rewards tab for a registered device. openReward selects the tab, opens
 * a row and starts its form. next() and answer() then step through the form, and dialogs are
 * dismissed with the negative button so the same step can be answered again. Results are checked
 * on screen and on the server's record: balance, action items, the log, the token, and the intents
 * the activity starts. The tests cover stepwise forms, a refused submission, web surveys, Facebook
 * forms and invite rewards.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.facebook.Session;
import com.garvatec.core.view.form.EMFormViewController;
import com.garvatec.core.view.form.EMFormWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends AppWithServer {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts registered with a zero balance, as the
        // balance checks assume.
        activity = Apps.register(device);
    }

    /** Opens the Rewards tab and the reward at a list position, then its form. */
    private void openReward(int position) {
        // Navigation item 1 is the Rewards tab. populateItems must run before a row can be
        // clicked. form_button starts the form, and the run loads it.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        ListView rewards = (ListView) activity.findViewById(R.id.reward_items);
        shadowOf(rewards).populateItems();
        shadowOf(rewards).performItemClick(position);
        Apps.click(activity, R.id.form_button);
        device.run();
    }

    private void answer(String value) {
        ((EditText) activity.findViewById(R.id.form_textBox)).setText(value);
        next();
    }

    private void next() {
        Apps.click(activity, R.id.form_button);
    }

    @Test
    public void theListLeavesHiddenRewardsOutAndARowOpensItsDescription() {
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        ListView rewards = (ListView) activity.findViewById(R.id.reward_items);
        shadowOf(rewards).populateItems();
        // Four rows are listed, and the hidden reward is left out.
        assertEquals(4, rewards.getCount());
        assertTrue(!Apps.texts(activity).contains("Hidden reward"));

        shadowOf(rewards).performItemClick(1);
        assertEquals("Web survey", text(R.id.reward_name));
        assertEquals("300", text(R.id.amount_in_currency));
        assertEquals("A short survey on the web.", text(R.id.reward_desc));
    }

    @Test
    public void aFormIsAnsweredStepByStepWithItsRulesAndFinishCreditsThePoints() {
        // The first step is the survey's intro, which the first next() passes.
        openReward(0);
        assertTrue(Apps.texts(activity).contains("Profile survey"));
        next();

        // The text steps check, in turn, for an empty value, a bad email and an impossible date
        // (February 30).
        answer("");
        assertEquals("Please enter a value.", Apps.dialog());
        Apps.press(DialogInterface.BUTTON_NEGATIVE);
        answer("ann");
        assertEquals("Please enter a valid email address.", Apps.dialog());
        Apps.press(DialogInterface.BUTTON_NEGATIVE);
        answer("ann@example.com");
        answer("2/30/1990");
        assertEquals("Please enter a valid date in Month/Day/Year format.", Apps.dialog());
        Apps.press(DialogInterface.BUTTON_NEGATIVE);
        answer("2/28/1990");

        // The choice list needs at least one tick. Items 0 and 2 are ticked.
        ListView hobbies = (ListView) activity.findViewById(R.id.form_listView);
        shadowOf(hobbies).populateItems();
        next();
        assertEquals("Please select at least 1 choice!", Apps.dialog());
        Apps.press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(hobbies).performItemClick(0);
        shadowOf(hobbies).performItemClick(2);
        next();
        // Back shows the list again from the answer, and Next sends exactly the ticked choices.
        activity.onBackPressed();
        next();
        activity.onBackPressed();
        hobbies = (ListView) activity.findViewById(R.id.form_listView);
        // The ticks survive the round trip. Clicking 2 removes it and clicking 1 adds it, so items
        // 0 and 1 are sent, joined as "Music|Sports".
        assertTrue(hobbies.isItemChecked(0) && !hobbies.isItemChecked(1) && hobbies.isItemChecked(2));
        shadowOf(hobbies).populateItems();
        shadowOf(hobbies).performItemClick(2);
        shadowOf(hobbies).performItemClick(1);
        next();

        next();
        // The agreement step refuses Next until its checkbox is ticked.
        assertEquals("Please check the 'I Agree' checkbox to continue.", Apps.dialog());
        Apps.press(DialogInterface.BUTTON_NEGATIVE);
        activity.findViewById(R.id.form_checkBox).performClick();
        next();

        // The run lets the rating step finish setting up before it is touched.
        device.run();
        RatingBar rating = (RatingBar) activity.findViewById(R.id.form_rate);
        long now = SystemClock.uptimeMillis();
        // A finger lifted left of the bar counts as the first star.
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -rating.getWidth(), 5, 0));
        // Lifting a finger at 70% of the bar's width gives the "4" shown on the confirm page.
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rating.getWidth() * 0.7f, 5, 0));
        next();

        // Back steps to the rating again, then forward.
        activity.onBackPressed();
        assertNotNull(activity.findViewById(R.id.form_rate));
        next();
        ((Spinner) activity.findViewById(R.id.form_spinner)).setSelection(2);
        device.run();
        next();

        List<String> confirm = Apps.texts(activity);
        assertTrue(confirm.contains("ann@example.com"));
        assertTrue(confirm.contains("Music|Sports"));
        assertTrue(confirm.contains("YES"));
        assertTrue(confirm.contains("4"));
        assertTrue(confirm.contains("Over 3 hours"));
        // The last next() submits the form. The run lets the server credit 600 points and record
        // four action items.
        next();
        device.run();

        assertEquals(600, meter().balance);
        assertTrue(Apps.texts(activity).get(0).contains("600 Meter Points"));
        assertEquals(4, meter().actionItems.size());
    }

    @Test
    public void aFormTheServerRefusesIsShownAgain() {
        openReward(0);
        next();
        assertNotNull(activity.findViewById(R.id.form_textBox));
        // An answer left blank, as an older client could send it, is refused by the server.
        EMFormViewController controller = ReflectionHelpers.getField(activity, "formViewController");
        activity.submitForm(controller.getForm());
        device.run();

        List<Map<String, String>> log = meter().log;
        assertEquals("submit", log.get(log.size() - 1).get("method"));
        assertTrue(Apps.texts(activity).contains("Profile survey"));
        assertEquals(0, meter().balance);
    }

    @Test
    public void aWebSurveyCompletedWithTheRightTokenEarnsItsPoints() {
        openReward(1);
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // The survey URL carries the device's token, and the page talks to the app through the
        // "Android" JavaScript interface.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/survey/R-WEB?token=" + meter().token));
        EMFormWebView.EMWebAppInterface page = (EMFormWebView.EMWebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // A link to another site opens in the browser, away from the survey's bridge.
        String survey = shadowOf(web).getLastLoadedUrl();
        // A link to another host leaves the web view on the survey and opens a browser intent. A
        // link within the survey loads in the web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertEquals(survey, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, survey + "&page=2");
        assertEquals(survey + "&page=2", shadowOf(web).getLastLoadedUrl());

        // An incomplete result shows the incomplete dialog and earns nothing.
        page.surveyResult("INCOMPLETE", "C-WEB-1", meter().token);
        device.run();
        assertEquals(activity.getString(R.string.websurvey_incomplete), Apps.dialog());
        assertEquals(0, meter().balance);

        openReward(1);
        page = (EMFormWebView.EMWebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android");
        // A result with the wrong token shows the error dialog and earns nothing.
        page.surveyResult("COMPLETE", "C-WEB-1", "not-the-token");
        device.run();
        assertEquals(activity.getString(R.string.websurvey_error), Apps.dialog());
        assertEquals(0, meter().balance);
        activity.onBackPressed();

        openReward(1);
        page = (EMFormWebView.EMWebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android");
        // Only a complete result with the device's own token credits the 300 points.
        page.surveyResult("COMPLETE", "C-WEB-1", meter().token);
        device.run();
        assertEquals(activity.getString(R.string.websurvey_complete), Apps.dialog());
        assertEquals(300, meter().balance);
    }

    @Test
    public void aFacebookFormOpensTheFacebookSignIn() {
        // Opening the Facebook form creates an active session and starts the Facebook login
        // activity.
        openReward(2);
        Session session = Session.getActiveSession();
        assertNotNull(session);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void anInviteRewardOpensTheInviteAppOrOffersItOnThePlayStore() {
        openReward(3);
        // The invite intent targets the invite app's package and passes the device token as
        // KEY_TOKEN.
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lannelix.invites", invite.getPackage());
        assertEquals(meter().token, invite.getStringExtra("KEY_TOKEN"));

        // With checkActivities(true), Robolectric cannot start the invite app, so the store offer
        // appears. It is set back to false so the store intent can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        Apps.click(activity, R.id.form_button);
        assertEquals(activity.getString(R.string.invite_install_google_play), Apps.dialog());
        shadowOf(activity.getApplication()).checkActivities(false);
        Apps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.lannelix.invites", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
