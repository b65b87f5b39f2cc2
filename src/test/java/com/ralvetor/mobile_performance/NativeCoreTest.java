/*
 * Sets up Robolectric's connectivity and Wi-Fi shadows and checks how PortingNetworkImpl walks the
 * networks and answers property ids. It then serves zipped surveys from a loopback HTTPS server to
 * check Html5Manager in three ways. A survey must be downloaded once and opened through a view
 * intent, while an archive whose entry points outside its folder and an error reply must not be
 * recorded as cached. The tls helper supplies the server's certificate and the zip helper builds
 * the archives.
 */
package com.ralvetor.mobile_performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lannelix.mpm.Device;
import com.ralvetor.mobile_performance.service.network.PortingNetwork;
import com.ralvetor.mobile_performance.service.network.PropertyResult;
import com.ralvetor.mobile_performance.service.network.impl.PortingNetworkImpl;
import com.ralvetor.mobile_performance.stdmetrics.html5survey.Html5Manager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The calls that the agent's native core (absent here) makes, run as that core would.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void portingNetworkListsConnectedNetworksFirstAndAnswersTheirProperties() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is registered first, disconnected and roaming, and Wi-Fi second, connected; the
        // walk below still starts with Wi-Fi.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.DISCONNECTED);
        mobile.setRoaming(true);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled and given a connection info with an SSID, which string property 3000 is
        // expected to report.
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifiManager).setConnectionInfo(info);

        PortingNetwork network = new PortingNetworkImpl(app);
        // 0 means a network was selected; selectNextNetwork returns -1 once none is left, here
        // after the two set up.
        assertEquals(0, network.selectFirstNetwork());
        assertEquals(106, network.getNetworkIntProperty(1).intValue);
        assertEquals(0, network.getNetworkIntProperty(3).intValue);
        assertTrue(network.getNetworkStringProperty(3000).strValue.contains("HomeNet"));

        assertEquals(0, network.selectNextNetwork());
        // The answers now belong to the mobile network, so property 3 reads 1 where Wi-Fi gave 0.
        assertEquals(PortingNetwork.NETWORK_TYPE_UMTS, network.getNetworkIntProperty(1).intValue);
        assertEquals(1, network.getNetworkIntProperty(2).intValue);
        assertEquals(1, network.getNetworkIntProperty(3).intValue);
        PropertyResult unknown = network.getNetworkIntProperty(99);
        // An unknown id gives an errorCode instead of a value, and string property 3000, which
        // worked for Wi-Fi, is unknown for the mobile network.
        assertEquals(PortingNetwork.IQ_PORTING_NET_UNKNOWN_PROPERTY, unknown.errorCode);
        assertEquals(PortingNetwork.IQ_PORTING_NET_UNKNOWN_PROPERTY, network.getNetworkStringProperty(3000).errorCode);
        assertEquals(-1, network.selectNextNetwork());

        // A close that fails, here with no network selected, still lets the device sleep.
        PortingNetwork unselected = new PortingNetworkImpl(app);
        unselected.openNetwork();
        unselected.closeNetwork();
        // getLatestWakeLock is the last lock created, so the check covers the one taken while
        // opening and closing, which must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void html5ManagerCachesAnHttpsSurveyOnceAndRefusesEntriesOutsideIt() throws Exception {
        SSLContext tls = tls();
        // Counts every request the server gets, so a cache hit shows as no new request.
        final AtomicInteger downloads = new AtomicInteger();
        // Port 0 takes a free loopback port, read back through getAddress for the base URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            if (exchange.getRequestURI().getPath().contains("missing")) {
                // Paths containing missing get a 404 with no body, -1 being the no-body length.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            boolean evil = exchange.getRequestURI().getPath().contains("evil");
            // Paths containing evil get an archive whose only entry is ../escaped.html, a name
            // pointing one folder above where the archive is unpacked.
            byte[] zip = evil ? zip("../escaped.html") : zip("index.html");
            exchange.sendResponseHeaders(200, zip.length);
            OutputStream out = exchange.getResponseBody();
            out.write(zip);
            out.close();
        });
        server.start();
        String base = "https://localhost:" + server.getAddress().getPort() + "/";
        Device device = new Device();
        Html5Manager manager = Html5Manager.getInstance(app);
        manager.startup();
        try {
            String url = base + "survey.zip";
            manager.registerResource(url);
            device.run();
            // The download is expected to be done once run returns; registering the same URL again
            // adds no request.
            assertTrue(manager.previouslyCached(url));
            manager.registerResource(url);
            device.run();
            assertEquals(1, downloads.get());

            Intent survey = manager.newSurveyIntent(url);
            assertEquals(Intent.ACTION_VIEW, survey.getAction());
            // The survey intent's data is the path of an unpacked local file, not the remote URL.
            assertTrue(new File(survey.getData().getPath()).isFile());
            assertNull(manager.newSurveyIntent(base + "never-cached.zip"));

            String evil = base + "evil.zip";
            manager.registerResource(evil);
            device.run();
            // The evil archive was still fetched, the second request, but it is not recorded as
            // cached.
            assertEquals(2, downloads.get());
            assertFalse(manager.previouslyCached(evil));
            // Two getParentFile steps go from the unpacked file up past its survey folder;
            // ../escaped.html from a folder beside it would land there.
            File html5 = new File(survey.getData().getPath()).getParentFile().getParentFile();
            assertFalse(new File(html5, "escaped.html").exists());

            // An error reply is no survey, and nothing is recorded as cached.
            String missing = base + "missing.zip";
            manager.registerResource(missing);
            device.run();
            assertFalse(manager.previouslyCached(missing));
        } finally {
            // Runs in finally so that a failed assertion still shuts the manager down and frees
            // the port.
            manager.shutDown();
            server.stop(0);
        }
    }

    /**
     * Builds a one-entry archive in memory; ZipEntry takes the name as given, ../ included, so the
     * test can make an entry pointing outside its folder.
     */
    private static byte[] zip(String entry) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write("<html><body>survey</body></html>".getBytes("UTF-8"));
        zip.closeEntry();
        // close finishes the archive, writing its central directory, before the bytes are taken.
        zip.close();
        return bytes.toByteArray();
    }

    /** The server's TLS, with the test's self-signed localhost certificate (the JVM trusts it, see pom.xml). */
    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = NativeCoreTest.class.getResourceAsStream("/localhost.p12");
        // The same password opens the store and the key in it.
        keys.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set, so the server presents its certificate; null trust managers
        // and a null random mean the JDK defaults.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
