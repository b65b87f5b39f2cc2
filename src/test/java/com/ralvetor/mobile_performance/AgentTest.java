/*
 * Drives the agent inside the app through Robolectric broadcasts and checks several things: the
 * enable toggle and its status answer, the election that decides whether the meter runs, service
 * start and stop, and metric records in the queue. It also covers uploads to a local rewards
 * server, privacy treatment of payloads and the message activity. Each test sends intents through
 * the application, then lets a Device run or move its clock on before checking services,
 * broadcasts caught with Apps.listen, or the queue read back through IQClient. The helpers queued
 * and records split that queue into records of a 4-byte id, a 4-byte length and the payload.
 */
package com.ralvetor.mobile_performance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannelix.mpm.Apps;
import com.lannelix.mpm.Device;
import com.lannelix.mpm.EMActivity;
import com.lannelix.mpm.EMUserDevice;
import com.lannelix.rewards.RewardsServer;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;
import com.ralvetor.mobile_performance.client.metrics.ui.UI38;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.service.filestore.ElectionStore;
import com.ralvetor.mobile_performance.service.filestore.PayloadTreatment;
import com.ralvetor.mobile_performance.service.receivers.election.BullyToken;
import com.ralvetor.mobile_performance.service.receivers.election.Election;
import com.ralvetor.mobile_performance.service.support.PrivacyHandler;
import com.ralvetor.mobile_performance.service.ui.ShowMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    /**
     * The Robolectric application; the tests send every broadcast through it and build their
     * stores and clients on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts the enable toggle with the state in its extra; a null state leaves the extra out
     * rather than adding it empty, which is the case aToggleWithoutStateKeepsTheVariantDefault
     * covers.
     */
    private void toggle(String state) {
        Intent i = new Intent("com.ralvetor.mobile_performance.ENABLETOGGLE");
        if (state != null) {
            i.putExtra("GARVATEC_Enable", state);
        }
        app.sendBroadcast(i);
    }

    /** The metric ids of the queued records, in order. */
    private List<String> queued() throws Exception {
        // Each record starts with its id as a big-endian int, ByteBuffer's default order, and
        // Metric.idToString turns it into the id text the tests compare, such as UI38.
        List<String> ids = new ArrayList<String>();
        for (byte[] record : records()) {
            ids.add(Metric.idToString(ByteBuffer.wrap(record).getInt()));
        }
        return ids;
    }

    /** The queued records, each as id, length and payload. */
    private List<byte[]> records() throws Exception {
        // A new IQClient reads the whole queue on each call, so lists taken before and after a
        // step can be compared.
        ByteBuffer queue = ByteBuffer.wrap(new IQClient(app).readQueue());
        List<byte[]> records = new ArrayList<byte[]>();
        while (queue.hasRemaining()) {
            // start keeps the record's first byte; the id is skipped and the length read so the
            // position can jump over the payload.
            int start = queue.position();
            queue.getInt();
            int length = queue.getInt();
            queue.position(queue.position() + length);
            // The copy takes the 8 header bytes plus the payload: a record with length 1 becomes a
            // 9-byte array whose payload byte sits at index 8, where the battery test reads it. A
            // length reaching past the end makes position throw and fails the test.
            byte[] record = new byte[8 + length];
            System.arraycopy(queue.array(), start, record, 0, record.length);
            records.add(record);
        }
        return records;
    }

    /**
     * The meter does not start or stop at once: each toggle is answered on the status broadcast
     * after a run, while the service only changes after the clock moves on.
     */
    @Test
    public void enableToggleStartsTheMeterAfterItsElectionAndStopsIt() {
        Device device = new Device();
        List<Intent> answers = Apps.listen("com.ralvetor.mobile_performance.ENABLECURRENTSTATUS");
        List<Intent> ready = Apps.listen("com.ralvetor.mobile_performance.IQCLIENT_READY");

        toggle("Yes");
        device.run();
        assertEquals("Yes", answers.get(0).getStringExtra("Enable"));
        // Right after the Yes answer no service exists yet; it appears after six seconds, together
        // with exactly one ready broadcast.
        assertNull(device.service(IQService.class));
        device.advance(Duration.ofSeconds(6));
        assertNotNull(device.service(IQService.class));
        assertEquals(1, ready.size());

        toggle("No");
        device.run();
        assertEquals("No", answers.get(1).getStringExtra("Enable"));
        // Stopping is delayed as well: the service is still there after the No answer and gone
        // three seconds later.
        assertNotNull(device.service(IQService.class));
        device.advance(Duration.ofSeconds(3));
        assertNull(device.service(IQService.class));
    }

    /**
     * A toggle with no state extra is answered No after six seconds, the default this variant
     * keeps.
     */
    @Test
    public void aToggleWithoutStateKeepsTheVariantDefault() {
        List<Intent> answers = Apps.listen("com.ralvetor.mobile_performance.ENABLECURRENTSTATUS");
        toggle(null);
        new Device().advance(Duration.ofSeconds(6));
        assertEquals("No", answers.get(0).getStringExtra("Enable"));
    }

    @Test
    public void aBetterTokenMakesOursDropOutAndShutsTheServiceDown() {
        Device device = new Device();
        List<Intent> shutdowns = Apps.listen("com.ralvetor.mobile_performance.ShutdownAlert");
        toggle("Yes");
        device.run();

        // By the ordering ballotsFollowTheBullyRules checks, a larger first value wins even
        // against a larger second one, and this first value lies in the future. The test therefore
        // expects this token to beat the app's own; the app then sends one shutdown alert, and its
        // service is gone after the six-second step.
        BullyToken better = new BullyToken(System.currentTimeMillis() + 100000, 99999, "com.other.meter");
        Intent ballot = new Intent("com.ralvetor.mobile_performance.ELECTION");
        // The token's bundle becomes the whole extras of the ballot, the same form the bully test
        // validates.
        ballot.replaceExtras(better.toBundle());
        app.sendBroadcast(ballot);
        device.advance(Duration.ofSeconds(6));

        assertEquals(1, shutdowns.size());
        assertNull(device.service(IQService.class));
    }

    /**
     * The election is run again in two ways, each shown by a changed LastRun in the ElectionStore.
     */
    @Test
    public void anInvalidBallotOrARemovedPackageReschedulesTheElection() {
        Device device = new Device();
        toggle("Yes");
        device.advance(Duration.ofSeconds(6));
        ElectionStore store = new ElectionStore(app);
        store.readData();
        String firstRun = store.getValue("LastRun");

        // A ballot without extras carries no token, and a token from a null bundle fails
        // validation; the test expects such a ballot to leave exactly one alarm scheduled.
        app.sendBroadcast(new Intent("com.ralvetor.mobile_performance.ELECTION"));
        device.run();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Two six-second steps let the rescheduled election run; readData is called again before
        // getValue so the compare uses what was stored after the steps.
        device.advance(Duration.ofSeconds(6)).advance(Duration.ofSeconds(6));
        store.readData();
        assertNotEquals(firstRun, store.getValue("LastRun"));

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.other.meter"));
        // Only the system sends PACKAGE_REMOVED; it is handed to the receiver as the system would.
        new Election().onReceive(app, removed);
        device.advance(Duration.ofSeconds(6)).advance(Duration.ofSeconds(6)).advance(Duration.ofSeconds(6));
        // secondRun is taken before readData refreshes the store, so it holds the value from the
        // previous election, and the compare shows that the removed package led to another one.
        String secondRun = store.getValue("LastRun");
        store.readData();
        assertNotEquals(secondRun, store.getValue("LastRun"));
    }

    @Test
    public void ballotsFollowTheBullyRules() {
        // The constructor takes a first value, a second value and a package name. A larger first
        // value wins even with a smaller second; with the first tied, a larger second wins; with
        // both tied, the greater name wins.
        BullyToken ours = new BullyToken(1000, 10, "com.lannelix.mpm");
        BullyToken later = new BullyToken(2000, 5, "a");
        BullyToken higherUid = new BullyToken(1000, 11, "a");
        BullyToken greaterName = new BullyToken(1000, 10, "com.zz");
        BullyToken loser = new BullyToken(9000, 99, "zz");
        loser.setLoser(true);
        loser.updateCredentials();

        assertTrue(later.beats(ours));
        assertTrue(higherUid.beats(ours));
        assertTrue(greaterName.beats(ours));
        // A token equal in every field does not beat ours.
        assertFalse(ours.beats(new BullyToken(1000, 10, "com.lannelix.mpm")));
        // A loser token loses even though each of its values is larger than ours, and ours beats
        // it.
        assertFalse(loser.beats(ours));
        assertTrue(ours.beats(loser));

        // A token rebuilt from its own bundle validates, but changing lastRun inside the TOKEN
        // bundle afterwards makes validation fail, so the values are checked against something
        // written along with them.
        assertTrue(new BullyToken(later.toBundle()).validate());
        android.os.Bundle forged = later.toBundle();
        forged.getBundle("TOKEN").putLong("lastRun", 99999);
        assertFalse(new BullyToken(forged).validate());
        assertFalse(new BullyToken((android.os.Bundle) null).validate());
    }

    @Test
    public void batteryAndScreenChangesQueueTheMetricsTheProfileLists() throws Exception {
        Device device = new Device();
        EMUserDevice.create(app);
        toggle("Yes");
        device.advance(Duration.ofSeconds(6));
        // The first battery state gives the charger state (disconnected) and the level.
        assertEquals(java.util.Arrays.asList("HW0E", "UI09"), queued());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        device.battery(81, 1).run();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.run();
        // The power and screen broadcasts add four records after the first two, in the order
        // shown.
        assertEquals(java.util.Arrays.asList("HW0E", "UI09", "HW0E", "UI09", "UI09", "UI38"), queued());
        List<byte[]> records = records();
        // Index 8 is the first payload byte, after the 4-byte id and 4-byte length: 2 in the third
        // record, the 81 given to battery(81, 1) in the fifth and 0 in the sixth. Bytes are
        // signed, so a value above 127 would read as negative here.
        assertEquals(2, records.get(2)[8]);
        assertEquals(81, records.get(4)[8]);
        assertEquals(0, records.get(5)[8]);

    }

    /**
     * The queue survives a failed upload and is emptied by one that reaches the server, which then
     * holds counts per metric id.
     */
    @Test
    public void anUploadPostsTheQueryAndTheQueueAndEmptiesItOnlyOnSuccess() throws Exception {
        // Paths.get resolves the relative seed path against the working directory, so the test
        // must run from the project root.
        RewardsServer server = new RewardsServer("stubs/server/rewards-seed.json");
        Apps.pointAt(server);
        Device device = new Device();
        Apps.register(device);
        Intent upload = new Intent("com.ralvetor.mobile_performance.UPLOADAHE9");
        upload.addCategory(Intent.CATEGORY_DEFAULT);

        // With the server stopped the upload cannot reach it, and the queue still holds records
        // such as IP26 and HW11.
        server.stop();
        app.sendBroadcast(upload);
        device.run();
        assertTrue(queued().contains("IP26"));
        assertTrue(queued().contains("HW11"));

        // The server comes back on the port taken from its base URL, the one the app was pointed
        // at: for a base URL ending in :5123/mpm/ the pattern keeps 5123.
        server.start(Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1")));
        app.sendBroadcast(upload);
        device.run();
        assertEquals(0, queued().size());
        RewardsServer.Device meter = server.devices().get(0);
        assertTrue(meter.metricCounts.get("IP26") > 0);
        assertTrue(meter.metricCounts.get("UI38") > 0);
        // The server adds an id to its counts only when a record with it arrives, so LO11, never
        // sent, gives null rather than zero.
        assertEquals(null, meter.metricCounts.get("LO11"));
        server.stop();
    }

    @Test
    public void privacyParametersEncryptThePayloadOrTheStringsAndPersist() throws Exception {
        IQClient client = new IQClient(app);
        PrivacyHandler privacy = new PrivacyHandler(app, client);
        privacy.registerReceiver();
        // A 16-byte key already exists once the handler has registered, before any profile is
        // loaded.
        byte[] firstKey = PrivacyTreatment.getKeyBytes();
        assertEquals(16, firstKey.length);

        // A profile has one metric id per line, _PRV for the default treatment and id=treatment
        // lines; loading one with _PRV=ENCRYPT sets the default and changes the key.
        client.loadProfile(new ByteArrayInputStream("UI38\nLO11\n_PRV=ENCRYPT\nLO11=STRING.ENCRYPT\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("ENCRYPT", PrivacyTreatment.getDefaultTreatment());
        assertFalse(java.util.Arrays.equals(firstKey, PrivacyTreatment.getKeyBytes()));
        // The new key is stored with the new default, not the old one.
        PayloadTreatment stored = new PayloadTreatment(app);
        stored.readData();
        assertEquals("ENCRYPT", stored.getValue("cvtmode"));
        UI38 ui38 = new UI38();
        ui38.ucScrnBrightLvl = 50;
        client.submitMetric(ui38);
        // Under ENCRYPT the UI38 record is 40 bytes, 8 header bytes and a 32-byte payload, so the
        // value set in ucScrnBrightLvl is not stored as given.
        assertEquals(8 + 32, records().get(0).length);

        // The default drops to NONE while LO11 keeps STRING.ENCRYPT, so its string is treated even
        // though the payload as a whole is not.
        client.loadProfile(new ByteArrayInputStream("LO11\n_PRV=NONE\nLO11=STRING.ENCRYPT\n".getBytes(StandardCharsets.UTF_8)));
        LO11 lo11 = new LO11();
        lo11.mInformation = "hello";
        client.submitMetric(lo11);
        byte[] record = records().get(1);
        // The string is read from after the header and 5 more payload bytes, up to but not
        // including the last byte: a 78-byte record gives 64 characters. These must be lowercase
        // hex, so hello is not written as given.
        String written = new String(record, 8 + 5, record.length - 8 - 5 - 1, StandardCharsets.US_ASCII);
        assertTrue(written.matches("[0-9a-f]{64}"));
        // UI38 is no longer in the profile, so it is not queued.
        client.submitMetric(ui38);
        assertEquals(2, records().size());

        // After a last ENCRYPT profile, the handler is unregistered and the default forced to
        // NONE. A new PrivacyHandler must then bring back ENCRYPT and the same key from
        // PayloadTreatment, the key readKey also finds there.
        client.loadProfile(new ByteArrayInputStream("_PRV=ENCRYPT\n".getBytes(StandardCharsets.UTF_8)));
        byte[] key = PrivacyTreatment.getKeyBytes();
        privacy.unregister();
        PrivacyTreatment.setDefaultTreatment("NONE");
        new PrivacyHandler(app, new IQClient(app));
        assertEquals("ENCRYPT", PrivacyTreatment.getDefaultTreatment());
        assertArrayEquals(key, PrivacyTreatment.getKeyBytes());
        assertArrayEquals(key, readKey());
    }

    /**
     * Reads the key from a new PayloadTreatment after readData, so it comes from storage rather
     * than from PrivacyTreatment's static methods.
     */
    private byte[] readKey() {
        PayloadTreatment stored = new PayloadTreatment(app);
        stored.readData();
        return stored.getKey();
    }

    /**
     * Two stops are checked from a running service: the app's own ShutdownAlert, then the system's
     * ACTION_SHUTDOWN after a fresh start.
     */
    @Test
    public void shutdownAlertsAndThePhoneShuttingDownStopTheService() {
        Device device = new Device();
        toggle("Yes");
        device.advance(Duration.ofSeconds(6));
        Intent alert = new Intent("com.ralvetor.mobile_performance.ShutdownAlert");
        // setPackage limits delivery to the app's own package, so only its receivers get the
        // alert.
        alert.setPackage(app.getPackageName());
        app.sendBroadcast(alert);
        device.run();
        assertNull(device.service(IQService.class));

        toggle("Yes");
        device.advance(Duration.ofSeconds(6));
        assertNotNull(device.service(IQService.class));
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        device.run();
        assertNull(device.service(IQService.class));
    }

    /**
     * The activity must show the title and message from the intent extras and an Open button that
     * starts EMActivity and finishes it; a DISMISS_ACTION broadcast must also finish it.
     */
    @Test
    public void showMessageShowsItsTextOpensTheAppAndIsDismissed() {
        Intent show = new Intent(ShowMessage.SHOW_MESSAGE_ACTION);
        show.putExtra("title", "Meter news");
        show.putExtra("message", "Your meter earned points today.");
        ShowMessage message = Robolectric.buildActivity(ShowMessage.class, show).setup().get();
        List<String> texts = new ArrayList<String>();
        // The button collect returns is taken as Open: it is the last Button in the view tree.
        Button open = collect(message.getWindow().getDecorView(), texts);
        assertTrue(texts.containsAll(java.util.Arrays.asList("Meter news", "Your meter earned points today.", "Open")));
        open.performClick();
        assertEquals(EMActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing());

        ShowMessage second = Robolectric.buildActivity(ShowMessage.class, show).setup().get();
        app.sendBroadcast(new Intent(ShowMessage.DISMISS_ACTION));
        new Device().run();
        // The second message is finishing once a Device has run after the dismiss broadcast.
        assertTrue(second.isFinishing());
    }

    /** Gathers the texts under a view and returns its button. */
    private static Button collect(View view, List<String> texts) {
        // Walks the tree depth first, a view's text before its children's. A later non-null result
        // from a child replaces the button found so far and a null one keeps it, so the last
        // Button in tree order is returned, or null when there is none.
        Button button = null;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            button = view instanceof Button ? (Button) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = collect(((ViewGroup) view).getChildAt(i), texts);
                button = b != null ? b : button;
            }
        }
        return button;
    }
}
