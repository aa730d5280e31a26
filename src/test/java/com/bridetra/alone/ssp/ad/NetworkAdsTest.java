/*
 * Drives banner, interstitial, splash, native and self-render ads of each network through AdSdk,
 * and checks what is drawn, clicked, closed and reported. The server's answer for a seat picks the
 * network. Tests read outcomes from heard, from the ad boxes found by their "close" content
 * description, and from the server's event records. The banner refresh timer is held at one hour
 * around every test, so refreshes happen only when a test calls refreshBanner. Across the tests
 * the listener reports a click on the ad as "click 2" and a close as "click 1".
 */
package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.analytics.sdk.AdxTool;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Ads of the three networks ("guangd", "tt", "hemedia") through AdSdk as a host app calls it, against the stand-in
 * ad server (stubs/data/adserver.json _seats) and the networks' stand-in SDKs. Each stand-in ad is a box: child 0
 * the ad (a click), child 1 its close control (content description "close").
 */
public class NetworkAdsTest extends SdkTestBase {

    /**
     * Passed as the retry callback: on a first-try no fill the SDK hands it the dsp instead of
     * failing, which the test hears as "retry <dsp>".
     */
    private final AdCallback retry = dsp -> heard.add("retry " + dsp);
    private long refreshPeriod;

    /** The banner timer's first run loads the banner; the tests drive any later refresh themselves. */
    @Before
    public void holdBannerRefresh() {
        // The static period is saved here and put back in restoreBannerRefresh, so one test's
        // value never reaches the next test.
        refreshPeriod = AdHostConfig.bannerRefreshPeriod;
        AdHostConfig.bannerRefreshPeriod = 3600000;
    }

    @After
    public void restoreBannerRefresh() {
        AdHostConfig.bannerRefreshPeriod = refreshPeriod;
    }

    @Test
    public void bannerOfEachNetworkIsShownClickedAndClosed() {
        FrameLayout layout = initWithContainer();
        // Each row is seat, box text and the id the success carries; only the guangd banner
        // reports its key, and the others report an empty id.
        String[][] cases = {{"201", "GDT banner\ngd-banner-1001", "gd-banner-1001"},
                {"301", "TT banner\ntt-banner-3001", ""}, {"401", "hemedia banner\nhm-app-4000", ""}};
        try {
            for (String[] c : cases) {
                heard.clear();
                AdSdk.getInstance().showBanner(activity, slot(Integer.parseInt(c[0]), 0, 1), layout, listener("b"));
                waitHeard("b success " + c[2]);
                assertEquals(Collections.singletonList(c[1]), ads(layout));
                adBox(layout).getChildAt(0).performClick();
                waitHeard("b click 2");
                // Clicking child 1 closes the box; the wait allows for removal that happens later.
                adBox(layout).getChildAt(1).performClick();
                waitFor(() -> ads(layout).isEmpty(), "banner " + c[0] + " closed");
                // The tt banner's close control is its dislike: it only removes the banner.
                if (!c[0].equals("301")) {
                    waitHeard("b click 1");
                }
                // Clears the slot before the next network's banner.
                AdSdk.getInstance().closeBanner(activity, layout);
            }
        } finally {
            AdSdk.getInstance().closeBanner(activity, layout);
        }
    }

    /**
     * Refreshes the same slot while the server answers seat after seat, so the banner changes dsp
     * each time, and exactly one banner is shown after every refresh.
     */
    @Test
    public void aBannerOfAnotherDspOrCloseBannerRemovesTheNetworkBanner() {
        FrameLayout layout = initWithContainer();
        ViewEntity vd = slot(201, 0, 1);
        try {
            AdSdk.getInstance().showBanner(activity, vd, layout, listener("b"));
            waitHeard("b success gd-banner-1001");
            // Each refresh the server answers another dsp for the same slot.
            String[][] next = {{"301", "TT banner\ntt-banner-3001"}, {"201", "GDT banner\ngd-banner-1001"},
                    {"401", "hemedia banner\nhm-app-4000"}, {"201", "GDT banner\ngd-banner-1001"}};
            for (String[] n : next) {
                // Read before the refresh, since the refresh replaces the banner.
                boolean fromGuangd = ads(layout).get(0).startsWith("GDT");
                heard.clear();
                // answerSeat makes the server answer this seat's ad for the slot's request.
                server.answerSeat = Integer.parseInt(n[0]);
                AdSdk.getInstance().refreshBanner(activity, vd);
                waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("b success")), "banner of seat " + n[0]);
                assertEquals(Collections.singletonList(n[1]), ads(layout));
                // The guangd banner is destroyed, not only taken off the layout: the stand-in then reports it closed.
                assertEquals(fromGuangd, heard.contains("b click 1"));
            }
            heard.clear();
            // The last banner is guangd's, so closing it reports "click 1" and closeBanner returns
            // true.
            assertTrue(AdSdk.getInstance().closeBanner(activity, layout));
            waitHeard("b click 1");
            assertEquals(0, layout.getChildCount());
            assertFalse(AdSdk.getInstance().isBannerShowing(activity));
        } finally {
            AdSdk.getInstance().closeBanner(activity, layout);
        }
    }

    /**
     * The interstitial is drawn into the activity's content view, not a container, and heard must
     * hold success, click and close in exactly that order.
     */
    @Test
    public void interstitialOfEachNetworkIsShownClickedAndDismissed() {
        initWithContainer();
        ViewGroup content = activity.findViewById(android.R.id.content);
        String[][] cases = {{"202", "GDT interstitial\ngd-block-1002", "gd-block-1002"},
                {"302", "TT interstitial\ntt-block-3002", ""}, {"402", "hemedia interstitial\nhm-app-4000", ""}};
        for (String[] c : cases) {
            heard.clear();
            AdSdk.getInstance().showInterstitial(activity, slot(Integer.parseInt(c[0]), 1, 1), listener("i"), retry, 0, "");
            waitHeard("i success " + c[2]);
            assertEquals(Collections.singletonList(c[1]), ads(content));
            adBox(content).getChildAt(0).performClick();
            waitHeard("i click 2");
            adBox(content).getChildAt(1).performClick();
            waitHeard("i click 1");
            assertTrue(ads(content).isEmpty());
            assertEquals(Arrays.asList("i success " + c[2], "i click 2", "i click 1"), heard);
        }
    }

    /**
     * Each network's splash is shown, clicked and skipped; c[3] tells whether the box sits in the
     * container or straight in the content view.
     */
    @Test
    public void splashOfEachNetworkIsShownClickedAndSkipped() {
        FrameLayout container = initWithContainer();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // hemedia's splash takes no container: it shows over the activity.
        String[][] cases = {{"203", "GDT splash\ngd-splash-1003", "gd-splash-1003", "in"},
                {"303", "TT splash\ntt-splash-3003", "", "in"}, {"403", "hemedia splash\nhm-app-4000", "", "over"}};
        for (String[] c : cases) {
            heard.clear();
            AdSdk.getInstance().showSplash(activity, slot(Integer.parseInt(c[0]), 2, 1), container, listener("s"), retry, 0, "");
            waitHeard("s success " + c[2]);
            assertEquals(Collections.singletonList(c[1]), ads(c[3].equals("in") ? container : content));
            // Clicks look under content, which holds the container, so both placements are found.
            adBox(content).getChildAt(0).performClick();
            waitHeard("s click 2");
            adBox(content).getChildAt(1).performClick();
            waitHeard("s click 1");
            assertTrue(ads(content).isEmpty());
        }

        // "guangd" in landscape: CustomNativeAdLoader draws the GDT native ad full screen with a skip button.
        heard.clear();
        // Direction 2 sends the guangd splash through CustomNativeAdLoader, which draws no box, so
        // ads(content) stays empty.
        AdSdk.getInstance().showSplash(activity, slot(203, 2, 2), container, listener("s"), retry, 0, "");
        waitHeard("s success gd-splash-1003");
        assertTrue(ads(content).isEmpty());
        content.findViewById(CustomNativeAdLoader.AD_IMAGE_VIEW_ID).performClick();
        waitHeard("s click 2");
        // The skip control is the TextView whose text is "跳过".
        View skip = find(content, v -> v instanceof TextView && "跳过".contentEquals(((TextView) v).getText()));
        skip.performClick();
        waitHeard("s click 1");
        assertNull(content.findViewById(CustomNativeAdLoader.AD_IMAGE_VIEW_ID));
        // the skip ends the countdown: its last tick does not tell the close again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, heard.stream().filter("s click 1"::equals).count());
        waitForRecord("event 1062302 ad_id=gd-splash-1003 ad_dsp=guangd");

        // a native ad this loader does not draw (a video) fails instead of a success with nothing shown
        AdSdk.getInstance().showSplash(activity, slot(207, 2, 2), container, listener("v"), retry, 1, "");
        waitHeard("v failed 10021");
        assertFalse(heard.contains("v success gd-splash-video-1007"));
        assertNull(content.findViewById(CustomNativeAdLoader.AD_IMAGE_VIEW_ID));
    }

    /**
     * A guangd native ad goes into info.container; closing it empties that container, and the
     * server records event 1072302 for it.
     */
    @Test
    public void nativeOfGuangdIsAddedToTheInfosContainer() {
        FrameLayout container = initWithContainer();
        NativeADInfo info = new NativeADInfo();
        info.container = container;
        AdSdk.getInstance().showNative(activity, slot(204, 3, 1), info, listener("n"), retry, 0, "");
        waitHeard("n success gd-native-1004");
        assertEquals(Collections.singletonList("GDT native\ngd-native-1004"), ads(container));
        adBox(container).getChildAt(0).performClick();
        waitHeard("n click 2");
        adBox(container).getChildAt(1).performClick();
        waitHeard("n click 1");
        assertEquals(0, container.getChildCount());
        waitForRecord("event 1072302 ad_id=gd-native-1004 ad_dsp=guangd");
    }

    /**
     * The listener first hears "custom 1" and then success, in that order, and the server records
     * event 1092302 with dsp bridetra.
     */
    @Test
    public void selfRenderOfBridetraHandsTheAdDataToTheListener() {
        initSdk();
        AdSdk.getInstance().showSelfRender(activity, slot(141, 3, 1), listener("r"), retry, 0, "");
        waitHeard("r success gd-selfrender-1401");
        assertEquals(Arrays.asList("r custom 1", "r success gd-selfrender-1401"), heard);
        waitForRecord("event 1092302 ad_id=gd-selfrender-1401 ad_dsp=bridetra");
    }

    /**
     * Fails each of the four slot types on seat 209 and checks the code and event each type uses.
     * The loop index picks the type (0 banner, 1 interstitial, 2 splash, 3 native) and the
     * matching entry in codes and events.
     */
    @Test
    public void aMissingChannelKeyFailsWithTheManagersCodeAndEvent() {
        FrameLayout layout = initWithContainer();
        NativeADInfo info = new NativeADInfo();
        info.container = layout;
        // Seat 209 is "guangd" with a blank dspId: AdConfigStore stores it as the key of the slot's type.
        int[] codes = {10030, 10020, 10040, 10050};
        int[] events = {1040303, 1051303, 1062303, 1072303};
        try {
            for (int type = 0; type < 4; type++) {
                ViewEntity vd = slot(209, type, 1);
                TimeOutListener l = listener("t" + type);
                if (type == 0) {
                    AdSdk.getInstance().showBanner(activity, vd, layout, l);
                } else if (type == 1) {
                    AdSdk.getInstance().showInterstitial(activity, vd, l, retry, 0, "");
                } else if (type == 2) {
                    AdSdk.getInstance().showSplash(activity, vd, layout, l, retry, 0, "");
                } else {
                    AdSdk.getInstance().showNative(activity, vd, info, l, retry, 0, "");
                }
                waitHeard("t" + type + " failed " + codes[type]);
                waitForRecord("event " + events[type] + " ad_id= ad_dsp=guangd");
            }
            // Each type gives one failure and nothing else, and nothing is drawn.
            assertEquals(4, heard.size());
            assertEquals(0, layout.getChildCount());
        } finally {
            AdSdk.getInstance().closeBanner(activity, layout);
        }
    }

    /**
     * Native is refused with 10005 for the tt, hemedia and bridetra seats, and self-render is
     * refused for the guangd seat.
     */
    @Test
    public void nativeAndSelfRenderFailWith10005ForOtherDsps() {
        FrameLayout container = initWithContainer();
        NativeADInfo info = new NativeADInfo();
        info.container = container;
        for (int seat : new int[]{301, 401, 101}) {
            AdSdk.getInstance().showNative(activity, slot(seat, 3, 1), info, listener("n" + seat), retry, 0, "");
            waitHeard("n" + seat + " failed 10005");
        }
        AdSdk.getInstance().showSelfRender(activity, slot(201, 3, 1), listener("r201"), retry, 0, "");
        waitHeard("r201 failed 10005");
        assertEquals(4, heard.size());
        assertEquals(0, container.getChildCount());
    }

    /**
     * The self-render and the banner fail with 10004 even on a first try. An interstitial or
     * splash on its first try (num 0) calls retry with the dsp instead, and on a later try fails
     * with 10004 or 20001.
     */
    @Test
    public void aNetworksNoFillFailsOrAsksTheCallerToRetryOnTheFirstTry() {
        FrameLayout layout = initWithContainer();
        // Self-render of a bridetra ad without a dspId: the GDT native stand-in has no placement to fill.
        AdSdk.getInstance().showSelfRender(activity, slot(100, 3, 1), listener("r"), retry, 0, "");
        waitHeard("r failed 10004");
        waitForRecord("event 1092303 ad_id= ad_dsp=bridetra");

        // The hemedia stand-in fills nothing while its SDK has no app key.
        AdxTool.instance(activity, "", "46");
        try {
            AdSdk.getInstance().showBanner(activity, slot(401, 0, 1), layout, listener("b"));
            waitHeard("b failed 10004");
            for (int num = 0; num < 2; num++) {
                heard.clear();
                AdSdk.getInstance().showInterstitial(activity, slot(402, 1, 1), listener("i"), retry, num, "");
                AdSdk.getInstance().showSplash(activity, slot(403, 2, 1), layout, listener("s"), retry, num, "");
                List<String> expected = num == 0 ? Arrays.asList("retry hemedia", "retry hemedia")
                        : Arrays.asList("i failed 10004", "s failed 20001");
                waitFor(() -> heard.size() >= 2, "two answers on try " + num);
                // The two answers may come in either order, so they are compared sorted.
                assertEquals(expected, sorted(heard));
            }
            assertTrue(ads(layout).isEmpty());
        } finally {
            HemediaAdManager.getInstance().init(activity);
            AdSdk.getInstance().closeBanner(activity, layout);
        }
    }

    /**
     * Calls the network managers directly with null listeners or a null entity, and reads the
     * results from events and the drawn box.
     */
    @Test
    public void aBannerTakesANullListenerOrANullEntity() {
        FrameLayout layout = initWithContainer();
        try {
            // Without a banner key the tt and guangd managers fail at once; with no listener only the event tells.
            AdConfigStore.prefs(app).edit().putString("tt_banner_key", "").apply();
            TouTiaoAdManager.getInstance().loadBanner(activity, layout, slot(301, 0, 1), null);
            AdSdk.getInstance().showBanner(activity, slot(209, 0, 1), layout, null);
            waitForRecord("event 1040303 ad_id= ad_dsp=tt");
            waitForRecord("event 1040303 ad_id= ad_dsp=guangd");

            // With a null entity the hemedia banner still shows, and its success carries an empty
            // id.
            HemediaAdManager.getInstance().showBanner(activity, layout, null, listener("b"));
            waitHeard("b success ");
            assertEquals(Collections.singletonList("hemedia banner\nhm-app-4000"), ads(layout));
        } finally {
            AdSdk.getInstance().closeBanner(activity, layout);
        }
    }

    /**
     * A tt reward video load that never answers and a hemedia native load run while an
     * interstitial and a splash are shown. The shown ads succeed, and after ten seconds both hung
     * loads fail with 11004.
     */
    @Test
    public void anAdShownWhileAnotherLoadHangsLeavesThatLoadsTimeout() {
        FrameLayout container = initWithContainer();
        // The tt stand-in never answers a video load whose code id is "hang"; hemedia's native load asks nothing.
        AdConfigStore.prefs(app).edit().putString("tt_video_key", "hang").apply();
        TouTiaoAdManager.getInstance().loadRewardVideo(activity, slot(305, 4, 1), callBack("v"), retry, 0);
        HemediaAdManager.getInstance().loadNativeAd(activity, null, slot(404, 3, 1), listener("n"), retry, 0);
        AdSdk.getInstance().showInterstitial(activity, slot(302, 1, 1), listener("i"), retry, 0, "");
        AdSdk.getInstance().showSplash(activity, slot(403, 2, 1), container, listener("s"), retry, 0, "");
        waitFor(() -> heard.size() == 2, "two ads shown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // past the load timeouts
        // Sorted, since the four answers arrive in no fixed order.
        assertEquals(Arrays.asList("i success ", "n failed 11004", "s success ", "v failed 11004"), sorted(heard));
    }

    // ---- helpers ----

    /** initSdk, then a FrameLayout on screen as the host's ad container. */
    private FrameLayout initWithContainer() {
        initSdk();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        return container;
    }

    /**
     * The type values used in these tests are 0 banner, 1 interstitial, 2 splash, 3 native or
     * self-render, and 4 reward video; postion is always 4.
     */
    private ViewEntity slot(int seat, int type, int direction) {
        ViewEntity vd = new ViewEntity();
        vd.setSeatId(seat);
        vd.setType(type);
        vd.setDirection(direction);
        vd.setPostion(4);
        return vd;
    }

    private void waitHeard(String line) {
        waitFor(() -> heard.contains(line), "\"" + line + "\" in " + heard);
    }

    /**
     * Sorts a copy so heard keeps its arrival order.
     */
    private static List<String> sorted(List<String> lines) {
        List<String> copy = new ArrayList<>(lines);
        Collections.sort(copy);
        return copy;
    }

    /** The texts of the stand-in ad boxes under root. */
    private static List<String> ads(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * A view described "close" marks a box, and the text of its parent's child 0 is taken. Any
     * other ViewGroup is searched child by child in order, so the texts come in layout order.
     */
    private static void collect(View v, List<String> texts) {
        if ("close".contentEquals(String.valueOf(v.getContentDescription()))) {
            texts.add(((TextView) ((ViewGroup) v.getParent()).getChildAt(0)).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The first stand-in ad box under root. */
    private static ViewGroup adBox(View root) {
        // Fails the test when no box is present instead of returning null.
        View close = find(root, v -> "close".contentEquals(String.valueOf(v.getContentDescription())));
        assertNotNull("no ad under " + root, close);
        return (ViewGroup) close.getParent();
    }
}
