/*
 * Robolectric tests of the home screen of a registered device: setUp registers before each test,
 * and every test drives the screen through clicks, spinner selections and back presses. After each
 * action the test calls device.run() or device.advance(...) so that posted work and server
 * requests finish before anything is asserted. The checks cover both what is on screen and the
 * server's record for the device (meter().log, balance, meterRunning). The tests cover the meter
 * controls, redeeming points, the history tab, help, a deactivated account, server outages and
 * pending rewards.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppWithServer {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from a device that has just registered, with
        // a zero balance and a running meter.
        activity = Apps.register(device);
    }

    @Test
    public void homeShowsTheBalanceRateAndMeterAndItsButtonsStopStartAndSync() {
        // A new registration shows zero points, an earn rate of 10 and RUNNING, and the agent
        // button shows the stop icon while the meter runs.
        assertEquals("0", text(R.id.balance_in_currency));
        assertEquals("10 " + activity.getString(R.string.meter_points_per_day), text(R.id.earn_rate));
        assertEquals("RUNNING", text(R.id.active_status));
        ImageButton agent = (ImageButton) activity.findViewById(R.id.agent_button);
        assertEquals(R.drawable.ic_action_stop, shadowOf(agent.getDrawable()).getCreatedFromResId());

        // Clicking the agent while it runs stops it. The advance lets the stop reach the server
        // before both the label and the server's meterRunning flag are checked.
        agent.performClick();
        device.advance(Duration.ofSeconds(3));
        assertEquals("STOPPED", text(R.id.active_status));
        assertEquals(R.drawable.ic_action_play,
                shadowOf(((ImageButton) activity.findViewById(R.id.agent_button)).getDrawable()).getCreatedFromResId());
        assertEquals(false, meter().meterRunning);

        // A second click starts the meter again, and both the label and the server flag must
        // follow.
        activity.findViewById(R.id.agent_button).performClick();
        device.advance(Duration.ofSeconds(6));
        assertEquals("RUNNING", text(R.id.active_status));
        assertEquals(true, meter().meterRunning);

        // The count is taken first, so the check is relative: if the log already holds 2 syncs,
        // exactly 3 must follow one click.
        int syncs = syncs();
        activity.findViewById(R.id.sync_button).performClick();
        device.run();
        assertEquals(syncs + 1, syncs());
    }

    /**
     * Counts the logged requests whose "method" is "sync". Writing "sync".equals(...) makes an
     * entry with no method count as 0 instead of throwing.
     */
    private int syncs() {
        int count = 0;
        for (Map<String, String> request : meter().log) {
            count += "sync".equals(request.get("method")) ? 1 : 0;
        }
        return count;
    }

    /** Redeems the first amount of a retailer (its position in the spinner) to an email. */
    private void redeem(int retailer) {
        ((Spinner) activity.findViewById(R.id.retailer_spinner)).setSelection(retailer);
        // Runs the selection before the product spinner is used, because the amounts offered
        // depend on the chosen retailer.
        device.run();
        ((Spinner) activity.findViewById(R.id.product_spinner)).setSelection(1);
        device.run();
        // Redeem opens the email entry, Finish submits it, and the final run lets the redeem
        // request complete.
        activity.findViewById(R.id.redeemButton).performClick();
        ((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
        activity.findViewById(R.id.finish_button).performClick();
        device.run();
    }

    @Test
    public void meterDaysEarnPointsAndRedeemDeductsThemAndShowsTheGiftCard() {
        // The checks come in order: no retailer, then no amount, then a bad email, then a null
        // current retailer. Each one stops at its own dialog before any request is sent.
        activity.findViewById(R.id.redeemButton).performClick();
        assertEquals(activity.getString(R.string.please_choose_before_continuing), Apps.dialog());
        ((Spinner) activity.findViewById(R.id.retailer_spinner)).setSelection(1);
        device.run();
        activity.findViewById(R.id.redeemButton).performClick();
        assertEquals(activity.getString(R.string.please_choose_the_amount_before_continuing), Apps.dialog());

        ((Spinner) activity.findViewById(R.id.product_spinner)).setSelection(1);
        device.run();
        activity.findViewById(R.id.redeemButton).performClick();
        ((EditText) activity.findViewById(R.id.email)).setText("not an email");
        activity.findViewById(R.id.finish_button).performClick();
        assertEquals(activity.getString(R.string.invalid_email), Apps.dialog());
        ((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
        // Without a retailer the user is asked to go back and choose one.
        activity.setCurrentRetailer(null);
        activity.findViewById(R.id.finish_button).performClick();
        assertEquals(activity.getString(R.string.please_go_back_and_choose), Apps.dialog());
        // With a retailer set again but a zero balance, the redeem reaches the server and is shown
        // as failed.
        activity.setCurrentRetailer(activity.getUserDevice().getCatalog().get(0));
        activity.findViewById(R.id.finish_button).performClick();
        device.run();
        assertEquals(activity.getString(R.string.redeem_failed_message), text(R.id.redeem_status));

        // Sixty metered days earn 600 points, enough for the $5 card.
        device.advance(Duration.ofDays(60));
        // Leaves the redeem result so that the sync can report the sixty days.
        activity.onBackPressed();
        activity.findViewById(R.id.sync_button).performClick();
        device.run();
        assertEquals("600", text(R.id.balance_in_currency));
        // Redeeming the $5 card out of 600 points leaves 100 on the server, so the card costs 500.
        redeem(1);
        assertTrue(text(R.id.redeem_status).contains("$5 Amazon.com code "));
        assertEquals(100, meter().balance);
    }

    @Test
    public void historyListsTheTransactionsAndARowOpensItsDetails() {
        device.advance(Duration.ofDays(60));
        activity.findViewById(R.id.sync_button).performClick();
        device.run();
        // After sixty days, a sync and one redemption, the history holds that redemption at -500.
        redeem(2);
        activity.onBackPressed();

        // Navigation item 2 is the history tab. populateItems makes Robolectric build the list
        // rows, which must happen before counting or clicking them.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        ListView history = (ListView) activity.findViewById(R.id.history_items);
        shadowOf(history).populateItems();
        assertEquals(2, history.getCount());
        List<String> rows = Apps.texts(activity);
        assertTrue(rows.contains("$5 Starbucks Gift Card"));
        assertTrue(rows.contains("PENDING"));
        assertTrue(rows.contains("-500"));

        // Row 0 is the pending redemption, as its details show.
        shadowOf(history).performItemClick(0);
        assertEquals(activity.getString(R.string.status) + ": PENDING", text(R.id.transStatusTypeName));
        assertTrue(text(R.id.detailsDisplay).contains(activity.getString(R.string.transaction_pending)));
        assertTrue(text(R.id.transTypeName).contains("$5 Starbucks Gift Card"));
    }

    @Test
    public void theHelpMenuListsTopicsAndOpensAnAnswer() {
        // The current view's menu action opens the help topics.
        activity.getViewStack().getCurrentView().handleMenuSelect();
        ListView topics = (ListView) activity.findViewById(R.id.help_topics);
        shadowOf(topics).populateItems();
        assertEquals(3, topics.getCount());
        // Position 1 must show index 1 of both the question array and the answer array, so the two
        // arrays must stay in the same order.
        shadowOf(topics).performItemClick(1);
        assertEquals(activity.getResources().getStringArray(R.array.help_questions)[1], text(R.id.help_question_text));
        assertEquals(activity.getResources().getStringArray(R.array.help_answers)[1], text(R.id.help_answer_text));
    }

    @Test
    public void aDeactivatedDeviceIsPromptedAndQuickHelpSendsTheRequest() {
        // With activeStatus "0" on the server, the next sync reports the device as deactivated.
        // Pressing the negative button on the first dialog leads to the reactivation prompt.
        meter().activeStatus = "0";
        activity.findViewById(R.id.sync_button).performClick();
        device.run();
        Apps.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.please_reactivate_account), Apps.dialog());
        Apps.press(DialogInterface.BUTTON_POSITIVE);

        // Send is refused until a topic is chosen. Spinner position 2 goes out as topic code
        // MISSING_METER_POINTS.
        activity.findViewById(R.id.quick_help_send).performClick();
        assertEquals(activity.getString(R.string.quick_help_choose_a_topic), Apps.dialog());
        ((Spinner) activity.findViewById(R.id.quick_help_topic)).setSelection(2);
        ((EditText) activity.findViewById(R.id.quick_help_email)).setText("ann@example.com");
        activity.findViewById(R.id.quick_help_send).performClick();
        device.run();

        Map<String, String> request = meter().log.get(meter().log.size() - 1);
        assertEquals("request_customer_support", request.get("method"));
        assertEquals("MISSING_METER_POINTS", request.get("topic_code"));
        assertEquals("ann@example.com", request.get("email"));
        assertTrue(Apps.texts(activity).contains(activity.getString(R.string.quick_help_status_text)));
    }

    @Test
    public void anUnreachableServerShowsTheErrorViewWhoseButtonRetries() throws Exception {
        // Keeps the port from the base URL: a URL ending ":8080/..." gives "8080". The server
        // restarts on that same port, so the address the app already holds stays valid.
        String port = server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1");
        // Runs twice to show that the retry button works more than once.
        for (int retries = 0; retries < 2; retries++) {
            server.stop();
            activity.findViewById(R.id.sync_button).performClick();
            device.run();
            assertTrue(Apps.texts(activity).contains(activity.getString(R.string.we_are_having_trouble_connecting)));

            server.start(Integer.parseInt(port));
            // The error view's button retries the call and restores the home screen with its three
            // tabs.
            activity.findViewById(R.id.message_button).performClick();
            device.run();
            assertEquals("0", text(R.id.balance_in_currency));
            assertEquals(3, activity.getSupportActionBar().getTabCount());
        }
    }

    @Test
    public void aPendingRewardFromSyncIsOfferedAndOpened() {
        // The first sync offers a pending reward in a dialog. Accepting it opens the reward's
        // description and leaves no dialog showing.
        activity.findViewById(R.id.sync_button).performClick();
        device.run();
        assertEquals("New reward: Web survey", Apps.dialog());
        Apps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Web survey", text(R.id.reward_name));
        assertNull(Apps.dialog());
        assertNotNull(activity.findViewById(R.id.reward_desc));
    }
}
