package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.stub.AdServerStub;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Plays the host app under Robolectric: its manifest meta-data, the stand-in ad server on 127.0.0.1, and the SDK
 * pointed at that server through AdHostConfig.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AdServerStub server;
    protected Application app;
    protected Activity activity;
    /** What the SDK's listeners heard, one line each. */
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new AdServerStub();
        // base is the stub's URL, and every SDK host below points at it.
        String base = server.start(0);
        app = RuntimeEnvironment.getApplication();
        // The meta-data must be in place before the SDK reads it in initSdk.
        setMetaData("3.2.1");
        AdHostConfig.configEnabled = true;
        AdHostConfig.reportHost(app, base, base);
        AdHostConfig.bilogUrl = base + "/bilog";
        // Built after the config, so nothing in the activity sees the default hosts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A null version leaves BRIDETRA_AD_VERSION out of the meta-data.
     */
    protected void setMetaData(String version) {
        Bundle meta = new Bundle();
        if (version != null) {
            meta.putString("BRIDETRA_AD_VERSION", version);
        }
        meta.putString("BRIDETRA_AD_APPKEY", "host-app-key");
        meta.putString("BRIDETRA_AD_PRODUCT_KEY", "host-product-key");
        // Writes into Robolectric's package info, so ApplicationInfo.metaData reads of this
        // package return this bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
    }

    /** A host's TimeOutListener: "tag success id", "tag failed code", "tag click type", "tag custom pattern" go to heard. */
    protected TimeOutListener listener(final String tag) {
        return new TimeOutListener() {
            @Override
            public void onFailed(int code) {
                heard.add(tag + " failed " + code);
            }

            @Override
            public void onSuccess(String id) {
                heard.add(tag + " success " + id);
            }

            @Override
            public void onClick(int type) {
                heard.add(tag + " click " + type);
            }

            @Override
            public void onCustomAdLoaded(NativeADDataRef ref) {
                heard.add(tag + " custom " + ref.getAdPatternType());
            }
        };
    }

    /** A host's CallBackListener: "tag ready", "tag fail msg", "tag complete", "tag click type", "tag failed code". */
    protected CallBackListener callBack(final String tag) {
        return new CallBackListener() {
            @Override
            public void onReady() {
                heard.add(tag + " ready");
            }

            @Override
            public void onFailMsg(String msg) {
                heard.add(tag + " fail " + msg);
            }

            @Override
            public void onComplete() {
                heard.add(tag + " complete");
            }

            @Override
            public void onClick(int type) {
                heard.add(tag + " click " + type);
            }

            @Override
            public void onFailed(int code) {
                heard.add(tag + " failed " + code);
            }
        };
    }

    /** AdSdk.init then initSdk, as a host app does; returns what onBack got. */
    protected String initSdk() {
        // init must come before initSdk.
        AdSdk.getInstance().init(app);
        List<String> back = new ArrayList<>();
        AdSdk.getInstance().initSdk(activity, (code, msg) -> back.add(code + " " + msg));
        waitFor(() -> !back.isEmpty(), "init answer");
        // Only the first answer is returned; later ones are ignored.
        return back.get(0);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition, String what) {
        // Wall-clock deadline, because server and download threads run outside the looper's
        // scheduler.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs posted main-thread work, such as listener calls, between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives background threads time to progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the server has recorded a line that contains the text. */
    protected void waitForRecord(String text) {
        // Matches any record containing the text, not only whole lines.
        waitFor(() -> server.records().stream().anyMatch(r -> r.contains(text)), "server record " + text);
    }

    /** The first view in v's tree, depth first, that passes the test, or null. */
    protected static View find(View v, Predicate<View> test) {
        // The root itself is tested first, so a matching root is returned before any child.
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in v's tree, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        // The cast cannot fail because the predicate checks the type, and a null result stays
        // null.
        return type.cast(find(v, type::isInstance));
    }
}
