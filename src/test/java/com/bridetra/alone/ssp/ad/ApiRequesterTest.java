/*
 * Drives ApiRequester and the tasks built on it against two local HTTP servers. The inherited
 * server logs GETs as records. A JDK HttpServer started for each test logs every request as
 * method, path and body, and replies by path. Messages that the tasks post to the main-looper
 * handler are collected as "what obj" strings and compared after idling.
 */
package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridetra.alone.ssp.stub.AdServerStub;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ApiRequester and the tasks that send through it (CallbackTask, ReportManager, DataReportTask): what reaches the
 * server, what comes back, and the error paths. The stand-in server answers GETs and /res; a small server here
 * answers POSTs with a chosen status, and /stall stops after 10 of 1000 bytes.
 */
public class ApiRequesterTest extends SdkTestBase {
    private HttpServer own;
    private ExecutorService ownThreads;
    private String ownBase;
    /** What the small server got: "POST /path body". */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    /** What a task's handler got: "what obj". */
    private final List<String> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so posted messages are recorded only when a test idles that
     * looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + " " + msg.obj);
        }
    };

    @Before
    public void startOwnServer() throws Exception {
        // Port 0 lets the system pick a free port; ownBase is built from the port actually bound.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The request is logged before any reply is chosen, so a refused or stalled call still
            // counts in got.
            got.add(ex.getRequestMethod() + " " + path + " "
                    + new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            OutputStream out = ex.getResponseBody();
            if (path.equals("/refuse")) {
                // A length of -1 sends no body, so the client sees a bare 500.
                ex.sendResponseHeaders(500, -1);
            } else if (path.equals("/stall")) {
                // Promising 1000 bytes but writing only 10 leaves the client waiting on the body
                // until its own timeout fires.
                ex.sendResponseHeaders(200, 1000);
                out.write(new byte[10]);
                out.flush();
                try {
                    // Five seconds outlasts the 300 ms download timeout. shutdownNow in
                    // stopOwnServer interrupts this sleep.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // the test is over
                }
            } else {
                byte[] body = "line1\nline2".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                out.write(body);
            }
            ex.close();
        });
        // A cached pool lets a stalled handler run beside other requests instead of holding up the
        // server's single dispatch thread.
        ownThreads = Executors.newCachedThreadPool();
        own.setExecutor(ownThreads);
        own.start();
        ownBase = "http://127.0.0.1:" + own.getAddress().getPort();
    }

    @After
    public void stopOwnServer() {
        // stop(0) closes at once without waiting for exchanges still in progress.
        own.stop(0);
        ownThreads.shutdownNow();
    }

    private String base() {
        // Cuts "/bilog" from the current bilogUrl. In a test that points bilogUrl at ownBase, this
        // would return ownBase instead.
        return AdHostConfig.bilogUrl.substring(0, AdHostConfig.bilogUrl.length() - "/bilog".length());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream and never 0 for a non-empty buffer, so n > 0 means data
        // is still coming.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws Exception {
        // Loads the file the test expects /res/banner.png to return, so the download can be
        // compared byte for byte.
        try (InputStream in = AdServerStub.class.getResourceAsStream("/stubs/" + name)) {
            return readAll(in);
        }
    }

    @Test
    public void trackingUrlsAreRequestedAsGivenAndEachOneIsTried() throws Exception {
        String base = base();
        // CallbackTask sends a tracking url through httpGetPlain as it is and posts 0x11 with the body, or null
        new CallbackTask(app, base + "/t?u=a%2Fb&v=x+y", handler).run();
        // The absent file makes this task post null. messages records the what value 0x11 as 17.
        new CallbackTask(app, base + "/res/missing.png", handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("17 ok", "17 null"), messages);
        // %2F and + arrive unchanged, so the url is neither re-encoded nor decoded before sending.
        assertEquals("track /t?u=a%2Fb&v=x+y", server.records().get(0));

        // ReportManager.reportShow requests every url of the impression, a failing one not stopping the others
        AdTrackInfo info = new AdTrackInfo();
        info.callbackUrls = new JSONArray().put(base + "/res/missing.png").put(base + "/imp/2?s=1");
        ReportManager.getInstance().reportShow(activity, info);
        // Four records are expected: two from the tasks above and two from this impression, the
        // failing url included. The wait covers sends that finish after reportShow returns.
        waitFor(() -> server.records().size() == 4, "both impression urls");
        assertTrue(server.records().contains("track /imp/2?s=1"));
    }

    @Test
    public void anEventReachesTheServerAsOneLineOfBase64WithTheHostsKeys() throws Exception {
        // Points event posts at the own server so their raw bodies can be read from got.
        AdHostConfig.bilogUrl = ownBase + "/bilog";
        AdSdk.getInstance().reportEvent(app, 1020303, "bid-7", "bridetra", "no fill", 12L, 2);
        // This overload takes no fail reason, and the loop later checks that its event carries no
        // fail_reason key.
        AdSdk.getInstance().reportEvent(app, 1009011, "", "", 0L, 0);
        // got is filled on server threads, so the test polls it rather than idling the looper.
        waitFor(() -> got.size() == 2, "two events");
        String prefix = "POST /bilog ac=standalone_ad_sdk&token=YOUR_TOKEN&data=";
        for (String line : got) {
            assertTrue(line, line.startsWith(prefix));
            // Base64.DEFAULT breaks lines every 76 characters; the body must carry none
            String data = line.substring(prefix.length());
            // Only Base64 alphabet characters with trailing padding are allowed, so any newline
            // fails the match.
            assertTrue(data, data.matches("[A-Za-z0-9+/]+=*"));
            // The basic java.util decoder rejects line breaks as well, which backs up the check
            // above.
            JSONObject event = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
            assertEquals("standalone_ad_sdk", event.getString("ac"));
            assertEquals("3.2.1", event.getString("sdk_version"));
            assertEquals("host-app-key", event.getString("app_id"));
            assertEquals("host-product-key", event.getString("productKey"));
            JSONObject device = event.getJSONObject("properties");
            assertEquals(app.getPackageName(), device.getString("packageName"));
            assertEquals("android", device.getString("os"));
            // The two events can arrive in either order, so each one is identified by its tag_id.
            if (event.getInt("tag_id") == 1020303) {
                // Five fields are joined into one string, so a single failing assertion shows them
                // all.
                assertEquals("bid-7 bridetra no fill 12 2", event.getString("ad_id") + " " + event.getString("ad_dsp")
                        + " " + event.getString("fail_reason") + " " + device.getLong("request_time_id")
                        + " " + device.getInt("retry"));
            } else {
                assertEquals(1009011, event.getInt("tag_id"));
                assertFalse(event.has("fail_reason"));
            }
        }
    }

    @Test
    public void aReportTaskPostsWhat17WithTheAnswerAndSendsNothingWithoutUrlOrPayload() {
        // The 500 answer is the only request in this test that reaches the own server.
        new DataReportTask(app, ownBase + "/refuse", "{}", handler, 0).run();
        // The assertions below show that a null payload and an empty url post no message and send
        // nothing.
        new DataReportTask(app, ownBase + "/bilog", null, handler, 0).run();
        new DataReportTask(app, "", "{}", handler, 0).run();
        // without a network nothing is sent, and the empty result is still posted
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the task skips the request but still posts an empty result.
        shadowOf(cm).setActiveNetworkInfo(null);
        new DataReportTask(app, ownBase + "/bilog", "{}", handler, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The 500 run yields a null object and the offline run an empty string; the other two runs
        // add no entries.
        assertEquals(Arrays.asList("17 null", "17 "), messages);
        assertEquals(1, got.size());
    }

    @Test
    public void aDownloadCutShortLeavesNoFileAndTheNextOneCompletesIt() throws Exception {
        byte[] png = resource("banner.png");
        File file = new File(app.getCacheDir(), "image");
        // the read times out after 10 of 1000 bytes: no file under the real name, and false
        assertFalse(ApiRequester.downloadFileWithTimeout(file.getPath(), ownBase + "/stall", 300));
        // A cut-short body must not appear under the final name, so no later reader can take a
        // partial file for a complete one.
        assertFalse(file.exists());
        // The same path, fetched in full this time, succeeds despite the earlier failed attempt.
        assertTrue(ApiRequester.downloadFileWithTimeout(file.getPath(), base() + "/res/banner.png", 5000));
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));
        // A successful download leaves no file at the .tmp name either.
        assertFalse(new File(file + ".tmp").exists());

    }
}
