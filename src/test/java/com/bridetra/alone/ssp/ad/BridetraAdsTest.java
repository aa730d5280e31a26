/*
 * Runs the SDK's ad forms end to end under Robolectric. Each test asks AdSdk for an ad at a seat
 * and waits for the listener's answer in heard. It then inspects the popup cached in
 * AdView2.popupCache under that form's key, the activity window's attributes and the records the
 * server logs. Helpers build the slot, read a tag's first answer, look up cached popups, count
 * records and click views by id. Teardown closes the banner and resets two static AdHostConfig
 * refresh settings, because statics outlive each test.
 */
package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import pl.droidsonroids.gif.GifImageView;

/**
 * The SDK's own ads (dsp "bridetra") through AdSdk against the stand-in server: banner (AppBannerPopup), interstitial
 * (AppBlockPopup), splash (TrackedFullScreenView), FullScreenAdView and FullScreenAdView2; clicks, closes, the
 * countdown, the banner refresh, onPause/onDestroy and the error paths.
 */
public class BridetraAdsTest extends SdkTestBase {
    /**
     * View ids the ad views give their parts; tests find the creative, the close or skip control,
     * the card and the WebView by them.
     */
    private static final int CREATIVE = 10282;
    private static final int CLOSE = 10281;
    private static final int CARD = 10284;
    private static final int WEB = 10286;

    /**
     * Host content the banner is shown with; it is also passed to closeBanner, which the refresh
     * test shows empties it.
     */
    private FrameLayout layout;
    /**
     * Server root, derived from the log URL in setup; resource URLs such as base +
     * "/res/page.html" are built on it.
     */
    private String base;

    @Before
    public void showHostScreen() {
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        assertEquals("0 成功", initSdk());
        // Drops the trailing "/bilog" from the configured log URL, so a value of the form
        // "X/bilog" gives "X".
        base = AdHostConfig.bilogUrl.substring(0, AdHostConfig.bilogUrl.length() - "/bilog".length());
    }

    @After
    public void leaveHostScreen() {
        // As a host leaves the screen: stops the banner timer and dismisses this activity's popups.
        AdSdk.getInstance().closeBanner(activity, layout);
        // One test sets the period to 1000, and these static settings would otherwise carry into
        // later tests.
        AdHostConfig.bannerRefreshDelay = 0;
        AdHostConfig.bannerRefreshPeriod = 30000;
    }


    /**
     * Seat picks the ad the server returns. Type picks the form: 0 banner, 1 interstitial, 2
     * splash, as the tests use it. For banners, postion 2 places it at the top and other values at
     * the bottom, per the gravity checks.
     */
    private static ViewEntity slot(int seat, int type, int postion) {
        ViewEntity vd = new ViewEntity();
        vd.setSeatId(seat);
        vd.setType(type);
        vd.setPostion(postion);
        vd.setRequestTime(System.currentTimeMillis());
        return vd;
    }

    /** Waits for the tag's first answer and returns it ("success bid-..", "failed 10009"). */
    private String answer(String tag) {
        // Lines in heard have the form "tag text". Matching tag plus a space keeps tag "b" from
        // matching "b1 ..." lines; for example "i2 failed 10009" with tag "i2" yields "failed
        // 10009".
        waitFor(() -> heard.stream().anyMatch(h -> h.startsWith(tag + " ")), tag + "'s answer");
        return heard.stream().filter(h -> h.startsWith(tag + " ")).findFirst().get().substring(tag.length() + 1);
    }

    /**
     * Form keys used here are "AppBanner", "AppBlockView" and "AppFullScreenView"; the result is
     * null when nothing of that form is cached.
     */
    private static PopupWindow cached(String key) {
        return AdView2.popupCache.get(key);
    }

    private static int gravity(PopupWindow popup) {
        // The content's root view is the popup's window decor, whose params are the WindowManager
        // params the popup was shown with, so this gravity is where the window sits.
        return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity;
    }

    private float windowAlpha() {
        // Interstitials dim the host by lowering this window's alpha: 0.5 while shown, back to 1
        // after they close.
        return activity.getWindow().getAttributes().alpha;
    }

    private boolean recorded(String text) {
        // Records are strings such as "event <code> ad_id=..", "track /track/imp?..", "ad seat=.."
        // and "res /res/..", so a substring match suffices.
        return server.records().stream().anyMatch(r -> r.contains(text));
    }

    /**
     * Used where a record repeats, such as a second impression or further refresh requests.
     */
    private long count(String text) {
        return server.records().stream().filter(r -> r.contains(text)).count();
    }

    private void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        // Click handlers post work to the main looper; idling runs it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the next intent the activity started, or null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- one test per form ----

    @Test
    public void bannerShowsEachCreativeAtItsPlaceAndRequestsItsImpression() {
        // Expected class of the view found by the matching id, indexed by seat - 101; seats 104
        // and 105 both give web creatives.
        Class<?>[] views = {ImageView.class, GifImageView.class, ViewGroup.class, WebView.class, WebView.class};
        int[] ids = {CREATIVE, CREATIVE, CARD, WEB, WEB};
        for (int seat = 101; seat <= 105; seat++) {
            // Seat 101 goes to the top; seats 102 to 105 go to the bottom.
            int postion = seat == 101 ? 2 : 4;
            String tag = "b" + seat;
            AdSdk.getInstance().showBanner(activity, slot(seat, 0, postion), layout, listener(tag));
            // The answer is "success <bid>", and the bid has the form "bid-<seat>-...".
            String bid = answer(tag).replace("success ", "");
            assertTrue(tag + ": " + bid, bid.startsWith("bid-" + seat + "-"));
            PopupWindow popup = cached("AppBanner");
            assertTrue(tag, popup.isShowing());
            assertTrue(AdSdk.getInstance().isBannerShowing(activity));
            assertEquals(tag, postion == 2 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                    : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(popup));
            assertTrue(tag, views[seat - 101].isInstance(popup.getContentView().findViewById(ids[seat - 101])));
            // The shown event's code follows the placement: 1020110 at the top, 1040110 at the
            // bottom. Both carry the bid and ad_dsp=bridetra.
            waitForRecord("event " + (postion == 2 ? 1020110 : 1040110) + " ad_id=" + bid + " ad_dsp=bridetra");
            waitForRecord("track /track/imp?seat=" + seat + "&b=" + bid);
            // Each banner is closed before the next seat is shown, so the next check sees the new
            // popup's state.
            assertTrue(AdSdk.getInstance().closeBanner(activity, layout));
        }
        // The request event goes to the Android log under tag StatService, not to the server
        // records.
        assertTrue(ShadowLog.getLogsForTag("StatService").stream()
                .anyMatch(l -> l.msg.startsWith("event adRequest") && l.msg.contains("ad_supplier=bridetra")));
    }

    @Test
    public void interstitialShowsEachCreativeCentredAndDimsTheWindow() {
        // Seats 111 and 112 give image creatives and 114 and 115 give web ones, as the id check
        // below shows.
        for (int seat : new int[]{111, 112, 114, 115}) {
            String tag = "i" + seat;
            AdSdk.getInstance().showInterstitial(activity, slot(seat, 1, 0), listener(tag), null, 0, "task");
            String bid = answer(tag).replace("success ", "");
            assertTrue(tag + ": " + bid, bid.startsWith("bid-" + seat + "-"));
            PopupWindow popup = cached("AppBlockView");
            assertTrue(tag, popup.isShowing());
            assertEquals(tag, Gravity.CENTER, gravity(popup));
            // Alpha must be exactly 0.5, so the delta is 0.
            assertEquals(tag, 0.5f, windowAlpha(), 0f);
            assertNotNull(tag, popup.getContentView().findViewById(seat >= 114 ? WEB : CREATIVE));
            waitForRecord("event 1051301 ad_id=" + bid);
            waitForRecord("track /track/imp?seat=" + seat + "&b=" + bid);
            // onPause dismisses this activity's popups and restores the window alpha to 1.
            AdSdk.getInstance().onPause(activity);
            assertFalse(tag, popup.isShowing());
            assertEquals(tag, 1f, windowAlpha(), 0f);
        }
    }

    @Test
    public void splashShowsEachCreativeFullScreenWithACountdownAndSkip() {
        // The splash content must span the full display width.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        for (int seat : new int[]{121, 122, 124, 125, 126}) {
            String tag = "s" + seat;
            AdSdk.getInstance().showSplash(activity, slot(seat, 2, 0), layout, listener(tag), null, 0, "task");
            String bid = answer(tag).replace("success ", "");
            assertTrue(tag + ": " + bid, bid.startsWith("bid-" + seat + "-"));
            PopupWindow popup = cached("AppFullScreenView");
            assertTrue(tag, popup.isShowing());
            assertEquals(tag, width, popup.getContentView().getWidth());
            // Seats 124 and 125 carry web creatives; the others carry image ones.
            assertNotNull(tag, popup.getContentView().findViewById(seat == 124 || seat == 125 ? WEB : CREATIVE));
            // the countdown starts at showTime (3); close 2 adds the skip button, close 1 (seat 126) does not
            TextView skip = popup.getContentView().findViewById(CLOSE);
            assertEquals(tag, seat != 126, skip != null);
            if (skip != null) {
                assertEquals("跳过", skip.getText().toString());
            }
            // texts wraps every TextView's text in "|", so "|3|" finds a TextView reading exactly
            // "3".
            assertTrue(tag, texts(popup.getContentView()).contains("|3|"));
            waitForRecord("event 1062301 ad_id=" + bid);
            waitForRecord("track /track/imp?seat=" + seat + "&b=" + bid);
            AdSdk.getInstance().onPause(activity);
            assertFalse(tag, popup.isShowing());
        }
    }

    /**
     * Collects the texts of v and its descendants depth first into "|a|b|". Each child's string
     * starts with "|", which substring(1) drops so separators are not doubled. For example, a
     * group holding TextViews "3" and "x" gives "|3|x|".
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder("|");
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)).substring(1));
            }
        }
        return sb.toString();
    }

    @Test
    public void fullScreenAdViewShowsTheSplashTheSdkCached() {
        // The splash is shown and paused first so the SDK stores it; it is then loaded back from
        // ViewDataCache.
        AdSdk.getInstance().showSplash(activity, slot(121, 2, 0), layout, listener("s"), null, 0, "task");
        String bid = answer("s").replace("success ", "");
        AdSdk.getInstance().onPause(activity);
        // The splash is stored asynchronously, so the test polls until it appears.
        waitFor(() -> ViewDataCache.loadLatest(activity) != null, "the cached splash");
        ViewData cachedAd = ViewDataCache.loadLatest(activity);
        // Impressions counted so far, so re-showing can be checked to add at least one more.
        long impressions = count("track /track/imp?seat=121&b=" + bid);

        PopupWindow popup = FullScreenAdView.show(activity, slot(121, 2, 0), cachedAd, listener("f"));
        // FullScreenAdView answers on its own listener with the cached ad's bid.
        assertEquals("success " + bid, answer("f"));
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(CREATIVE));
        waitFor(() -> count("track /track/imp?seat=121&b=" + bid) > impressions, "the impression again");
        // The close control tells the listener "click 1" and dismisses the popup.
        click(popup, CLOSE);
        assertFalse(popup.isShowing());
        assertTrue(heard.contains("f click 1"));
    }

    @Test
    public void fullScreenAdView2ShowsAWebPageUntilItsCloseIcon() {
        AdSdk.getInstance().showSplash(activity, slot(124, 2, 0), layout, listener("s"), null, 0, "task");
        answer("s");
        AdSdk.getInstance().onPause(activity);
        waitFor(() -> ViewDataCache.loadLatest(activity) != null, "the cached splash");
        ViewData ad = ViewDataCache.loadLatest(activity);

        PopupWindow popup = FullScreenAdView2.showFullScreen(activity, slot(124, 2, 0), ad, listener("w"),
                base + "/res/page.html");
        // Idling runs the WebView load and the posted build of the close icon.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        WebView web = popup.getContentView().findViewById(WEB);
        assertEquals(base + "/res/page.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(texts(popup.getContentView()).contains("Stub splash"));
        // AdSdk.skipBanner is a static flag that stays set while this view shows and is cleared
        // when it closes.
        assertTrue("a banner refresh is held while it shows", AdSdk.skipBanner);

        ((ViewGroup) ((ViewGroup) web.getParent()).getChildAt(0)).getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        assertFalse(AdSdk.skipBanner);
        // The close event is reported with the cached ad's bid id.
        waitForRecord("event 1062411 ad_id=" + ad.getBidId());
    }

    // ---- clicks, closes, countdown, refresh ----

    @Test
    public void aClickOpensTheLandingPageByClickThrutAndReportsItsEvent() {
        // clickThrut 1: the jump URL; the banner stays
        AdSdk.getInstance().showBanner(activity, slot(101, 0, 2), layout, listener("b1"));
        // Seat 101's click opens the jump URL and reports "click 2", while the banner stays up.
        String bid = answer("b1").replace("success ", "");
        PopupWindow banner = cached("AppBanner");
        click(banner, CREATIVE);
        assertEquals(Uri.parse(base + "/res/page.html"), nextStarted().getData());
        assertTrue(heard.contains("b1 click 2"));
        assertTrue(banner.isShowing());
        waitForRecord("event 1020410 ad_id=" + bid);
        waitForRecord("track /track/clk?seat=101&b=" + bid);
        AdSdk.getInstance().closeBanner(activity, layout);

        // clickThrut 2: the browser
        AdSdk.getInstance().showBanner(activity, slot(102, 0, 4), layout, listener("b2"));
        bid = answer("b2").replace("success ", "");
        click(cached("AppBanner"), CREATIVE);
        // Seat 102's click opens the page with ACTION_VIEW.
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(base + "/res/page.html"), open.getData());
        waitForRecord("event 1040420 ad_id=" + bid);
        AdSdk.getInstance().closeBanner(activity, layout);

        // clickThrut 3 on a card: the deep link, else the URL when nothing handles the deep link
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/res/page.html"));
        // Makes the landing page resolvable and turns on Robolectric's activity checking, so an
        // intent nothing resolves cannot start. The card's deep link is not registered, so seat
        // 103's card falls back to the URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "stand.in.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf(app).checkActivities(true);
        AdSdk.getInstance().showBanner(activity, slot(103, 0, 4), layout, listener("b3"));
        bid = answer("b3").replace("success ", "");
        click(cached("AppBanner"), CARD);
        assertEquals(Uri.parse(base + "/res/page.html"), nextStarted().getData());
        assertTrue(heard.contains("b3 click 2"));
        waitForRecord("event 1040503 ad_id=" + bid);
        // With checking off the deep link starts, so the next card click records the deep link
        // intent itself.
        shadowOf(app).checkActivities(false);
        AdSdk.getInstance().closeBanner(activity, layout);
        AdSdk.getInstance().showBanner(activity, slot(103, 0, 4), layout, listener("b4"));
        answer("b4");
        click(cached("AppBanner"), CARD);
        assertEquals(Uri.parse("bridetra-stub://open?seat=103"), nextStarted().getData());
        AdSdk.getInstance().closeBanner(activity, layout);

        // a touch on a web interstitial; it stays
        AdSdk.getInstance().showInterstitial(activity, slot(114, 1, 0), listener("i"), null, 0, "task");
        bid = answer("i").replace("success ", "");
        PopupWindow block = cached("AppBlockView");
        WebView web = block.getContentView().findViewById(WEB);
        // A down touch on the WebView counts as the click for a web interstitial.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Uri.parse(base + "/res/page.html"), nextStarted().getData());
        assertTrue(heard.contains("i click 2"));
        assertTrue(block.isShowing());
        waitForRecord("event 1051410 ad_id=" + bid);
        // Clears the interstitial so the splash that follows is not refused as a second popup.
        AdSdk.getInstance().onPause(activity);

        // a splash closes after its click
        AdSdk.getInstance().showSplash(activity, slot(121, 2, 0), layout, listener("s"), null, 0, "task");
        bid = answer("s").replace("success ", "");
        PopupWindow splash = cached("AppFullScreenView");
        click(splash, CREATIVE);
        assertNotNull(nextStarted());
        assertTrue(heard.contains("s click 2"));
        // Unlike the banner and the interstitial, the splash dismisses itself after a click.
        assertFalse(splash.isShowing());
        waitForRecord("event 1062410 ad_id=" + bid);
    }

    @Test
    public void theCloseIconSkipAndBackKeyCloseThePopupAndTellOnClick1() {
        // banner close icon: also ends the banner flow
        AdSdk.getInstance().showBanner(activity, slot(103, 0, 4), layout, listener("b"));
        String bid = answer("b").replace("success ", "");
        PopupWindow banner = cached("AppBanner");
        click(banner, CLOSE);
        assertFalse(banner.isShowing());
        assertTrue(heard.contains("b click 1"));
        assertFalse(AdSdk.getInstance().isBannerShowing(activity));
        // A null timerTask means the banner refresh timer was cancelled by the close icon.
        assertNull(AdSdk.getInstance().timerTask);
        waitForRecord("event 1040502 ad_id=" + bid);

        // interstitial close icon (posted after the creative is shown)
        AdSdk.getInstance().showInterstitial(activity, slot(111, 1, 0), listener("i"), null, 0, "task");
        bid = answer("i").replace("success ", "");
        PopupWindow block = cached("AppBlockView");
        // The close icon is added by posted work after the creative shows, so the test waits for
        // it before clicking.
        waitFor(() -> block.getContentView().findViewById(CLOSE) != null, "the close icon");
        click(block, CLOSE);
        assertFalse(block.isShowing());
        assertEquals(1f, windowAlpha(), 0f);
        assertTrue(heard.contains("i click 1"));
        waitForRecord("event 1051502 ad_id=" + bid);

        // back key, as the ad view receives it (on API 23+ the popup's decor view takes BACK before its content)
        AdSdk.getInstance().showInterstitial(activity, slot(112, 1, 0), listener("k"), null, 0, "task");
        answer("k");
        PopupWindow block2 = cached("AppBlockView");
        // The key event goes straight to the content view, which handles BACK as a close.
        block2.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(block2.isShowing());
        assertTrue(heard.contains("k click 1"));

        // splash skip
        AdSdk.getInstance().showSplash(activity, slot(122, 2, 0), layout, listener("s"), null, 0, "task");
        bid = answer("s").replace("success ", "");
        PopupWindow splash = cached("AppFullScreenView");
        click(splash, CLOSE);
        assertFalse(splash.isShowing());
        assertTrue(heard.contains("s click 1"));
        waitForRecord("event 1062503 ad_id=" + bid);
        // the skip ends the countdown: its last tick does not tell the close again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The skip must be reported exactly once.
        assertEquals(1, heard.stream().filter("s click 1"::equals).count());
    }

    @Test
    public void aBannerRestoredWithAnotherGifShowsThatGif() throws Exception {
        AdSdk.getInstance().showBanner(activity, slot(102, 0, 4), layout, listener("b"));
        answer("b");
        PopupWindow banner = cached("AppBanner");
        View gif = banner.getContentView().findViewById(CREATIVE);
        Drawable first = gif.getBackground();
        // The query string makes the resource URL differ from the first banner's, so a new
        // drawable must be loaded.
        ViewData next = new ViewData(new JSONObject().put("btype", 2).put("bidId", "next")
                .put("resUrl", base + "/res/banner.gif?next"));
        // With the last argument true, show reuses the cached banner popup and returns that same
        // instance. The answer arrives on the first listener "b", not on "r".
        assertSame(banner, AppBannerPopup.show(activity, slot(102, 0, 4), next, listener("r"), true));
        waitFor(() -> heard.contains("b success next"), "the restored banner");
        // The same creative view now holds a different background drawable.
        assertNotSame(first, gif.getBackground());
    }

    @Test
    public void theSplashCountdownClosesItAfterShowTimeSeconds() {
        AdSdk.getInstance().showSplash(activity, slot(126, 2, 0), layout, listener("s"), null, 0, "task");
        String bid = answer("s").replace("success ", "");
        PopupWindow splash = cached("AppFullScreenView");
        // Each second the shown number drops by one (2, 1, 0), and the splash stays up even at 0.
        for (String left : new String[]{"2", "1", "0"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(left, texts(splash.getContentView()).contains("|" + left + "|"));
            assertTrue(left, splash.isShowing());
        }
        assertFalse(heard.contains("s click 1"));
        // The tick after 0 closes the splash and tells "click 1", so it closes showTime + 1
        // seconds after showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(splash.isShowing());
        assertTrue(heard.contains("s click 1"));
        // A countdown close reports 1062501, where a skip reports 1062503.
        waitForRecord("event 1062501 ad_id=" + bid);
        // the chain ends: no further tick tells the listener again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, heard.stream().filter("s click 1"::equals).count());
    }

    @Test
    public void theBannerRefreshesUntilCloseBannerWithTheActivity() throws Exception {
        // Refresh every second so the test sees several refreshes quickly; teardown restores
        // 30000.
        AdHostConfig.bannerRefreshPeriod = 1000;
        AdSdk.getInstance().showBanner(activity, slot(101, 0, 4), layout, listener("b"));
        answer("b");
        // heard holds the first answer plus two refreshed ones, each "b success <bid>"; the last
        // one is the bid now shown.
        waitFor(() -> heard.size() >= 3, "two refreshes");
        String bid = heard.get(heard.size() - 1).replace("b success ", "");
        PopupWindow banner = cached("AppBanner");
        assertTrue(banner.isShowing());
        // The popup's content is the AdView2 whose data holds the latest bid, so a refresh
        // replaces the data inside the cached popup.
        assertEquals(bid, ((AdView2) banner.getContentView()).data.getBidId());
        waitForRecord("track /track/imp?seat=101&b=" + bid);
        assertTrue(AdSdk.getInstance().isBannerShowing(activity));

        // without an activity nothing is cancelled: the timer asks again
        assertFalse(AdSdk.getInstance().closeBanner(null, layout));
        // Baseline request count; with a null activity the timer keeps running and the count
        // grows.
        long requests = count("ad seat=101");
        waitFor(() -> count("ad seat=101") > requests, "a refresh after closeBanner(null, ..)");

        waitFor(() -> heard.size() >= 4, "the refreshed banner");
        // An extra child shows that closeBanner clears the whole layout, not just the ad.
        layout.addView(new View(activity));
        assertTrue(AdSdk.getInstance().closeBanner(activity, layout));
        PopupWindow last = cached("AppBanner");
        assertFalse(last != null && last.isShowing());
        assertEquals(0, layout.getChildCount());
        assertFalse(AdSdk.getInstance().isBannerShowing(activity));
        long after = count("ad seat=101");
        // 2500 ms of wall time spans two 1000 ms periods; idling then runs anything they posted.
        // The count must not change.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no request once the timer is cancelled", after, count("ad seat=101"));
    }

    @Test
    public void onPauseAndOnDestroyDismissOnlyThatActivitysPopups() {
        // A second activity whose splash must survive the first activity's onPause.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AdSdk.getInstance().showBanner(activity, slot(101, 0, 4), layout, listener("b"));
        answer("b");
        PopupWindow banner = cached("AppBanner");
        AdSdk.getInstance().showInterstitial(activity, slot(111, 1, 0), listener("i"), null, 0, "t");
        answer("i");
        AdSdk.getInstance().showSplash(other, slot(121, 2, 0), new FrameLayout(other), listener("s"), null, 0, "t");
        answer("s");
        PopupWindow splash = cached("AppFullScreenView");

        AdSdk.getInstance().onPause(activity);
        assertFalse(banner.isShowing());
        // onPause removes the paused activity's entries from the cache, leaving only the other
        // activity's splash.
        assertEquals("the cache keeps only the other activity's", "[AppFullScreenView]", AdView2.popupCache.keySet().toString());
        assertTrue(splash.isShowing());
        // onDestroy dismisses the popups of the activity it is given.
        AdSdk.getInstance().onDestroy(other);
        assertFalse(splash.isShowing());
    }

    // ---- error paths ----

    @Test
    public void btype0ShowsNoAd() {
        // Seat 100's banner reports 1040120 with an empty ad_id and never sends 1040301; its
        // listener is never told anything.
        AdSdk.getInstance().showBanner(activity, slot(100, 0, 4), layout, listener("b"));
        waitForRecord("event 1040120 ad_id= ad_dsp=bridetra");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdSdk.getInstance().isBannerShowing(activity));
        assertFalse(recorded("event 1040301"));

        // The same kind of ad as an interstitial answers "failed 10004" and shows nothing.
        AdSdk.getInstance().showInterstitial(activity, slot(110, 1, 0), listener("i"), null, 0, "task");
        assertEquals("failed 10004", answer("i"));
        assertFalse(recorded("event 1051301"));
        // popupCache may be null when no popup has ever been cached, so it is checked first.
        PopupWindow block = AdView2.popupCache == null ? null : cached("AppBlockView");
        assertFalse(block != null && block.isShowing());
        assertTrue(heard.stream().noneMatch(h -> h.startsWith("b ")));
    }

    @Test
    public void aSecondInterstitialOrSplashWhileOneShowsFailsWith10009() {
        // A second interstitial or splash while one shows is refused with 10009.
        AdSdk.getInstance().showInterstitial(activity, slot(111, 1, 0), listener("i"), null, 0, "task");
        answer("i");
        AdSdk.getInstance().showInterstitial(activity, slot(112, 1, 0), listener("i2"), null, 0, "task");
        assertEquals("failed 10009", answer("i2"));
        AdSdk.getInstance().onPause(activity);

        AdSdk.getInstance().showSplash(activity, slot(121, 2, 0), layout, listener("s"), null, 0, "task");
        answer("s");
        AdSdk.getInstance().showSplash(activity, slot(122, 2, 0), layout, listener("s2"), null, 0, "task");
        assertEquals("failed 10009", answer("s2"));
        AdSdk.getInstance().onPause(activity);

        waitFor(() -> ViewDataCache.loadLatest(activity) != null, "the cached splash");
        ViewData ad = ViewDataCache.loadLatest(activity);
        // FullScreenAdView refuses a second show the same way and returns null.
        PopupWindow full = FullScreenAdView.show(activity, slot(121, 2, 0), ad, listener("f"));
        answer("f");
        assertNull(FullScreenAdView.show(activity, slot(121, 2, 0), ad, listener("f2")));
        assertEquals("failed 10009", answer("f2"));
        full.dismiss();

        // The second call may still return a popup, so both are dismissed before the answer is
        // checked.
        PopupWindow web = FullScreenAdView2.showFullScreen(activity, slot(124, 2, 0), ad, listener("w"),
                base + "/res/page.html");
        PopupWindow second = FullScreenAdView2.showFullScreen(activity, slot(124, 2, 0), ad, listener("w2"),
                base + "/res/page.html");
        web.dismiss();
        if (second != null) {
            second.dismiss();
        }
        assertEquals("failed 10009", answer("w2"));
    }

    @Test
    public void aCreativeThatFailsToLoadOrAnUnknownBtypeFails() {
        // Seat 116's creative resource is requested but cannot be loaded. The answer is 10008,
        // event 1051303 is sent, and no popup stays shown.
        AdSdk.getInstance().showInterstitial(activity, slot(116, 1, 0), listener("m"), null, 0, "task");
        assertEquals("failed 10008", answer("m"));
        waitForRecord("res /res/missing.png");
        waitForRecord("event 1051303");
        assertFalse(cached("AppBlockView") != null && cached("AppBlockView").isShowing());
        assertFalse(recorded("track /track/imp?seat=116"));

        // Seat 117 fails with 10006, and no impression is tracked.
        AdSdk.getInstance().showInterstitial(activity, slot(117, 1, 0), listener("u"), null, 0, "task");
        assertEquals("failed 10006", answer("u"));
        assertFalse(recorded("track /track/imp?seat=117"));
    }
}
