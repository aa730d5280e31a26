package com.bridetra.alone.ssp.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.bridetra.alone.ssp.ad.AdHostConfig;
import com.bridetra.alone.ssp.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for ExampleActivity under Robolectric (mvn -q -Pexample test): the app's manifest meta-data,
 * the stand-in ad server on 127.0.0.1 with the SDK pointed at it, then the activity and its main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // The SDK reads these meta-data values. They must be in place before the activity is
        // built, because its onCreate initialises the SDK.
        meta.putString("BRIDETRA_AD_VERSION", "3.2.1");
        meta.putString("BRIDETRA_AD_APPKEY", "example-app-key");
        meta.putString("BRIDETRA_AD_PRODUCT_KEY", "example-product-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;

        AdServerStub server = new AdServerStub();
        // Port 0 lets the system pick a free port; start returns the base URL built on it.
        String base = server.start(0);
        // Report and bilog traffic go to the stub. This must be set before the activity starts
        // requesting.
        AdHostConfig.configEnabled = true;
        AdHostConfig.reportHost(app, base, base);
        AdHostConfig.bilogUrl = base + "/bilog";
        try {
            // setup() drives the activity through onCreate, onStart and onResume.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // every callback, the three impressions and the video's last event (1064610, played to the end)
            boolean done = runUntil(() -> activity.finished && server.records().contains("event 1064610 ad_id= ad_dsp=tt fail_reason=")
                    && server.records().stream().filter(r -> r.startsWith("track /track/imp")).count() == 3);
            System.out.println("---- the server recorded:");
            server.records().forEach(System.out::println);
            assertTrue("not every callback or impression came", done);
        } finally {
            // Stops the stub even when the assertion fails.
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds; false after 20 s. */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // 20000 ms is the 20 s limit.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Runs the queued main-thread work, so callbacks posted to the main looper only arrive
            // here. The sleep gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }
}
