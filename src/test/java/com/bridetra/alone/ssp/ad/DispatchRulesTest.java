/*
 * Exercises AdChannelDispatcher, the close icon and card layouts, and the video end page's
 * WebViewClient, either through a running SDK or by building the views directly. The dispatcher
 * tests depend on initSdk and on the main looper being idled, because removals and video starts
 * are posted to it. The layout tests read the RelativeLayout rules each view ends up with. Results
 * are read from heard, from the started Intent and from view ids.
 */
package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.activtiy.PlayActivity;
import com.bridetra.alone.ssp.data.VideoData;
import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the ad jobs rest on in AdChannelDispatcher (channels started, banners removed, the video shown), in the
 * close icon and card layouts (AdCloseHelper, AdCardBuilder) and in the video end page (AdWebLayout).
 */
public class DispatchRulesTest extends SdkTestBase {

    /**
     * True when v or a descendant has the content description "close", which marks a shown ad box;
     * String.valueOf turns a missing description into "null", so there is no NullPointerException.
     */
    private static boolean hasAd(View v) {
        return find(v, x -> "close".contentEquals(String.valueOf(x.getContentDescription()))) != null;
    }

    @Test
    public void removeAdViewsSparesOnlyTheNamedChannelsBanner() {
        initSdk();
        // The refresh period is raised to an hour so the banner timer does not reload during a
        // case; the finally block puts it back because the field is static.
        long period = AdHostConfig.bannerRefreshPeriod;
        AdHostConfig.bannerRefreshPeriod = 3600000;
        AdChannelDispatcher dispatcher = AdChannelDispatcher.getInstance();
        // seat, its dsp, another dsp
        String[][] cases = {{"201", "guangd", "tt"}, {"301", "tt", "hemedia"}, {"401", "hemedia", "bridetra"},
                {"101", "bridetra", "guangd"}};
        try {
            // For each seat, removeAdViews is called first with the banner's own dsp, which must
            // leave the banner shown, then with another dsp, which must remove it.
            for (String[] c : cases) {
                FrameLayout layout = new FrameLayout(activity);
                activity.setContentView(layout);
                ViewEntity slot = new ViewEntity();
                slot.setSeatId(Integer.parseInt(c[0]));
                slot.setPostion(4);
                AdSdk.getInstance().showBanner(activity, slot, layout, listener(c[0]));
                waitFor(() -> heard.stream().anyMatch(h -> h.startsWith(c[0] + " success")), "banner " + c[0]);
                for (String dsp : new String[]{c[1], c[2]}) {
                    dispatcher.removeAdViews(null, dsp, activity);
                    // Removals are posted to the main looper, so it is idled before checking.
                    shadowOf(Looper.getMainLooper()).idle();
                    // A bridetra banner is shown in the popup kept under "AppBanner" in
                    // AdView2.popupCache rather than in the layout, so its state is read from
                    // isShowing.
                    boolean shown = c[1].equals("bridetra") ? AdView2.popupCache.get("AppBanner").isShowing() : hasAd(layout);
                    assertEquals(c[0] + " after removeAdViews(" + dsp + ")", dsp.equals(c[1]), shown);
                }
                AdSdk.getInstance().closeBanner(activity, layout);
            }
        } finally {
            AdHostConfig.bannerRefreshPeriod = period;
            // Closing on a fresh layout clears any banner a failed case left behind.
            AdSdk.getInstance().closeBanner(activity, new FrameLayout(activity));
        }
        // the container is emptied whatever the channel
        FrameLayout container = new FrameLayout(activity);
        container.addView(new View(activity));
        // A non-null container loses all its children even though "guangd" drew nothing in it.
        dispatcher.removeAdViews(container, "guangd", activity);
        assertEquals(0, container.getChildCount());
    }


    /**
     * Requests two reward videos in both orders and closes with the entity of the last one. When
     * seat 131 came last, PlayActivity starts and seat 305 is not completed. When seat 305 came
     * last, no activity starts, 305 reports complete and a close control is shown, which is then
     * clicked.
     */
    @Test
    public void theVideoShownOnCloseIsTheLastRequestedChannels() {
        initSdk();
        for (int[] order : new int[][]{{305, 131}, {131, 305}}) {
            heard.clear();
            ViewEntity last = null;
            for (int seat : order) {
                last = new ViewEntity();
                last.setSeatId(seat);
                last.setType(4);
                last.setPostion(6);
                AdSdk.getInstance().requestRewardVideo(activity, last, callBack("v" + seat), null, 0, "task");
                final String ready = "v" + seat + " ready";
                waitFor(() -> heard.contains(ready), ready);
                // Advances the main looper clock by 10 seconds so the delayed tasks of this
                // request run before the next request.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
            AdSdk.getInstance().reportVideoClose(activity, last);
            shadowOf(Looper.getMainLooper()).idle();
            Intent play = shadowOf(activity).getNextStartedActivity();
            if (order[1] == 131) {
                assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
                assertFalse(heard.contains("v305 complete"));
            } else {
                assertNull(play);
                assertTrue(heard.toString(), heard.contains("v305 complete"));
                ArrayList<View> close = new ArrayList<>();
                // Finds the shown close control by content description and clicks it to close the
                // video page.
                activity.getWindow().getDecorView().findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                close.get(0).performClick();
            }
        }
    }

    @Test
    public void theCloseIconTakesItsCornerFromClosePostionOnALongClose() throws Exception {
        // These verbs index the array getRules returns; a set rule holds the anchor's id and an
        // unset one holds 0.
        int L = RelativeLayout.ALIGN_LEFT, R = RelativeLayout.ALIGN_RIGHT, B = RelativeLayout.ALIGN_BOTTOM;
        // long close?, close_postion, the rules expected
        Object[][] cases = {{true, 2, new int[]{R}}, {true, 3, new int[]{B, L}}, {true, 4, new int[]{B, R}},
                {true, 1, new int[]{L}}, {false, 3, new int[]{R}}};
        // Each case is tried with both attach methods: attachCloseButton anchors to ANCHOR_VIEW_ID
        // and attachCloseButtonAlt to WEB_VIEW_ID. On a long close, close_postion 1 to 4 gives
        // left, right, bottom-left and bottom-right. A short close keeps the right corner whatever
        // close_postion says.
        for (int anchor : new int[]{AdCloseHelper.ANCHOR_VIEW_ID, AdCloseHelper.WEB_VIEW_ID}) {
            for (Object[] c : cases) {
                String what = "anchor " + anchor + " " + Arrays.toString(c);
                RelativeLayout layer = new RelativeLayout(activity);
                ViewData data = new ViewData(new JSONObject().put("close_postion", c[1]));
                CloseIconView icon = new CloseIconView(activity);
                List<View> clicked = new ArrayList<>();
                if (anchor == AdCloseHelper.ANCHOR_VIEW_ID) {
                    // clicked::add serves as the click listener, so each click records the clicked
                    // view.
                    AdCloseHelper.attachCloseButton(activity, icon, clicked::add, layer, (Boolean) c[0], data);
                } else {
                    AdCloseHelper.attachCloseButtonAlt(activity, icon, clicked::add, layer, (Boolean) c[0], data);
                }
                int[] rules = ((RelativeLayout.LayoutParams) icon.getLayoutParams()).getRules();
                for (int verb : new int[]{L, R, B}) {
                    boolean expected = Arrays.stream((int[]) c[2]).anyMatch(v -> v == verb);
                    assertEquals(what + " verb " + verb, expected ? anchor : 0, rules[verb]);
                }
                assertEquals(AdCloseHelper.CLOSE_BUTTON_ID, icon.getId());
                icon.performClick();
                // One click records the icon exactly once.
                assertEquals(Arrays.asList(icon), clicked);
                // the label sits at the anchor's bottom right
                TextView label = (TextView) layer.getChildAt(1);
                assertEquals("广告", label.getText().toString());
                int[] labelRules = ((RelativeLayout.LayoutParams) label.getLayoutParams()).getRules();
                assertEquals(anchor, labelRules[B]);
                assertEquals(anchor, labelRules[R]);
            }
        }
    }

    /**
     * actionType 0 and 2 share one label, while 1 and 32 each have their own; the card id 10284
     * and the close icon id 10281 are fixed.
     */
    @Test
    public void theCardsButtonIsLabelledByActionTypeAndItsViewsFindEachOther() {
        String[] labels = {"安装", "打开", "安装", "拨打"};
        int[] types = {0, 1, 2, 32};
        for (int i = 0; i < types.length; i++) {
            AdDisplayInfo info = new AdDisplayInfo();
            info.container = new FrameLayout(activity);
            info.width = 360;
            info.height = 60;
            info.title = "title";
            info.actionType = types[i];
            AdCardBuilder.buildCard(activity, info);
            RelativeLayout card = (RelativeLayout) info.container.getChildAt(0);
            assertEquals(10284, card.getId());
            Button button = null;
            for (int j = 0; j < card.getChildCount(); j++) {
                View child = card.getChildAt(j);
                if (child instanceof Button) {
                    button = (Button) child;
                }
                // every rule that names a view names one of the card's views
                for (int target : ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules()) {
                    if (target > 0) {
                        assertNotNull("id " + target, card.findViewById(target));
                    }
                }
            }
            // If the card has no Button, button stays null and this line fails the test.
            assertEquals("actionType " + types[i], labels[i], button.getText().toString());
            // The button is built hidden for every actionType.
            assertEquals(View.GONE, button.getVisibility());
            assertTrue(card.findViewById(10281) instanceof CloseIconView);
        }
    }

    /**
     * Feeds three URLs to the end page's WebViewClient: an http page, an .apk link and a tel:
     * link, and each is consumed (true). The page loads in the same WebView. The .apk link goes to
     * the system as ACTION_VIEW and leaves the WebView on its last page. The tel: link starts
     * nothing.
     */
    @Test
    public void theVideoEndPageOpensPagesInPlaceAndHandsApkLinksToTheSystem() {
        VideoData data = new VideoData();
        data.setTitle("end");
        VideoAdView page = new VideoAdView(activity, null, data, callBack("e"), "about:blank");
        // a page without a window leaves no entry that dismissAllPopups trips on
        page.dismissAllPopups();
        WebView web = page.findViewById(AdCloseHelper.WEB_VIEW_ID);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The same host as base elsewhere, taken by dropping "/bilog" from bilogUrl.
        String base = AdHostConfig.bilogUrl.replace("/bilog", "");

        assertTrue(client.shouldOverrideUrlLoading(web, base + "/res/page.html"));
        assertEquals(base + "/res/page.html", shadowOf(web).getLastLoadedUrl());
        // A page load starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, base + "/res/app.apk"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(base + "/res/app.apk"), open.getData());
        // The WebView is still on the page loaded before the .apk link.
        assertEquals(base + "/res/page.html", shadowOf(web).getLastLoadedUrl());

        // any other scheme is consumed and does nothing
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
