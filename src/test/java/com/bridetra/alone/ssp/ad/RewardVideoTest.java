package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.analytics.sdk.AdxTool;
import com.bridetra.alone.ssp.activtiy.PlayActivity;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.stub.StandInAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reward video and video interstitial: the SDK's own cached video played in PlayActivity, and the "tt" / "guangd"
 * videos shown through their SDKs.
 */
public class RewardVideoTest extends SdkTestBase {

    /** The host's ad slot: position 6 (video), type 4 reward video or 5 video interstitial. */
    private static ViewEntity slot(int seatId, int type) {
        // Stamps the request time with the current clock, so each slot is fresh when the SDK
        // receives it.
        ViewEntity vd = new ViewEntity();
        vd.setPostion(6);
        vd.setType(type);
        vd.setSeatId(seatId);
        vd.setRequestTime(System.currentTimeMillis());
        return vd;
    }

    private void requestRewardVideo(ViewEntity vd) {
        // Passes no retry callback, so a failure is reported to the "v" listener. The wait ends at
        // the first line heard, whether ready or fail, and the test fails if nothing arrives
        // within 10 s.
        AdSdk.getInstance().requestRewardVideo(activity, vd, callBack("v"), null, 0, "task-1");
        waitFor(() -> !heard.isEmpty(), "the reward video's answer");
    }

    /** Starts the PlayActivity that the SDK asked for, as the system would. */
    private PlayActivity startPlayActivity() {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started after the previous call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("PlayActivity started", intent);
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so PlayActivity's VideoView exists
        // before the test looks for it.
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    /** Plays the video to its end. */
    private static void complete(PlayActivity play) {
        VideoView video = find(play.getWindow().getDecorView(), VideoView.class);
        // Calls the completion listener that the SDK registered on the VideoView, passing a null
        // player. Idling the looper then lets posted work such as the "complete" callback reach
        // heard.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The close control of a stand-in ad over the activity. */
    private View closeControl() {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose content description contains "close". Requiring exactly one match
        // keeps the click on the single ad now on screen.
        activity.getWindow().getDecorView().findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals("one stand-in ad on screen", 1, found.size());
        return found.get(0);
    }

    @Test
    public void requestVideoCachesTheVideoOnceAndThenAnswersFromTheCache() {
        initSdk();
        AdSdk.getInstance().requestVideo(activity, 132, 1, callBack("v"));
        waitFor(() -> !heard.isEmpty(), "requestVideo's answer");
        assertEquals(Arrays.asList("v ready"), heard);
        // The download success event carries the bid id that the server built from seat 132.
        waitForRecord("event 1064202 ad_id=bid-132-");
        assertTrue(server.records().contains("res /res/banner.png"));
        assertTrue(server.records().contains("res /res/video.mp4"));

        // Snapshot of the record count, so that only the requests made by the second call are
        // checked below.
        int records = server.records().size();
        AdSdk.getInstance().requestVideo(activity, 131, 1, callBack("v"));
        // The second "v ready" is already present without waiting, so the cached video answered
        // the second call synchronously.
        assertEquals(Arrays.asList("v ready", "v ready"), heard);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, no ad request for seat 131 appears among the new records.
        assertFalse(server.records().subList(records, server.records().size()).contains("ad seat=131"));
    }

    @Test
    public void rewardVideoPlaysInPlayActivityThenItsHtmlEndPage() {
        initSdk();
        ViewEntity vd = slot(131, 4);
        requestRewardVideo(vd);
        assertEquals(Arrays.asList("v ready"), heard);

        // Showing the reward video goes through reportVideoClose, which is expected to start
        // PlayActivity.
        AdSdk.getInstance().reportVideoClose(activity, vd);
        PlayActivity play = startPlayActivity();
        VideoView video = find(play.getWindow().getDecorView(), VideoView.class);
        String path = shadowOf(video).getVideoPath();
        // The path must be an existing file ending in video.mp4, which shows that playback uses
        // the downloaded cache rather than a URL.
        assertTrue(path, new File(path).isFile() && path.endsWith("video.mp4"));
        assertTrue(video.isPlaying());

        complete(play);
        assertEquals(Arrays.asList("v ready", "v complete"), heard);
        // The end page is read through the static VideoAdView.instance.
        VideoAdView page = VideoAdView.instance;
        assertNotNull(page);
        assertTrue("end page on screen", page.isAttachedToWindow());
        String url = shadowOf(find(page, WebView.class)).getLastLoadedUrl();
        // The end page is loaded as a data URL. Everything after the first comma is Base64 text,
        // decoded here as UTF-8 so the stub page's text can be checked.
        String html = new String(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(url, url.startsWith("data:text/html") && html.contains("Stub video end page"));

        // The end page's close icon dismisses it and with it the play screen.
        find(page, CloseIconView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("v ready", "v complete", "v click 1"), heard);
        assertTrue(play.isFinishing());
        // The click on the end page produces event 1064411 with seat 131's bid id.
        waitForRecord("event 1064411 ad_id=bid-131-");
    }

    @Test
    public void playVideoReportsItsTrackersAndShowsTheImageEndPageThatOpensTheAdAndBackCloses() {
        initSdk();
        AdSdk.getInstance().requestVideo(activity, 132, 1, callBack("v"));
        waitFor(() -> heard.contains("v ready"), "the cached video");
        // No tracker is sent while the video is only cached.
        assertFalse(server.records().stream().anyMatch(r -> r.startsWith("track ")));

        AdSdk.getInstance().playVideo(activity, callBack("v"));
        PlayActivity play = startPlayActivity();
        waitForRecord("track /track/imp?seat=132&b=bid-132-");
        waitForRecord("track /track/start?seat=132&b=bid-132-");
        // The finish tracker must wait for completion, while the impression and start trackers
        // come when the video starts.
        assertFalse(server.records().stream().anyMatch(r -> r.startsWith("track /track/finish")));
        complete(play);
        waitForRecord("track /track/finish?seat=132&b=bid-132-");
        ImageView endImage = find(play.getWindow().getDecorView(), ImageView.class);
        assertEquals(View.VISIBLE, endImage.getVisibility());
        // The end image loads asynchronously, so the test polls until its drawable is set.
        waitFor(() -> endImage.getDrawable() != null, "the end image");
        assertEquals(View.GONE, find(play.getWindow().getDecorView(), VideoView.class).getVisibility());
        assertEquals(Arrays.asList("v ready", "v complete"), heard);

        // A click of the image end page opens the ad's jump action (clickThrut 1) and reports clkTrack.
        endImage.performClick();
        assertTrue(shadowOf(play).getNextStartedActivity().getDataString().endsWith("/res/page.html"));
        waitForRecord("track /track/clk?seat=132&b=bid-132-");
        play.onBackPressed();
        // After the image click ("click 2"), the back press closes the screen and adds "click 1",
        // in that order.
        assertEquals(Arrays.asList("v ready", "v complete", "v click 2", "v click 1"), heard);
        assertTrue(play.isFinishing());
    }

    @Test
    public void ttAndGuangdRewardVideosShowThroughTheirSdks() {
        initSdk();
        // One pass each for seats 305 and 205. The records at the end show that these go through
        // tt and guangd.
        for (int seat : new int[]{305, 205}) {
            // heard is cleared for each seat, so each assertion sees only that seat's callbacks.
            heard.clear();
            ViewEntity vd = slot(seat, 4);
            requestRewardVideo(vd);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // past the load timeout
            // Even after the timeout passes, "v ready" stays the only line, so no late failure
            // follows the success.
            assertEquals(Arrays.asList("v ready"), heard);

            AdSdk.getInstance().reportVideoClose(activity, vd);
            waitFor(() -> heard.contains("v complete"), "seat " + seat + " played");
            closeControl().performClick();
            assertEquals("seat " + seat, Arrays.asList("v ready", "v complete", "v click 1"), heard);
        }
        waitForRecord("event 1064502 ad_id= ad_dsp=tt");
        waitForRecord("event 1064502 ad_id= ad_dsp=guangd");
    }

    @Test
    public void videoInterstitialShowsTheTtFullScreenVideo() {
        initSdk();
        // Type 5 makes seat 306 a video interstitial, which is shown through reportFullscreenClose
        // instead of reportVideoClose.
        ViewEntity vd = slot(306, 5);
        AdSdk.getInstance().requestVideoInterstitial(activity, vd, callBack("v"), null, 0, "task-1");
        waitFor(() -> !heard.isEmpty(), "the video interstitial's answer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("v ready"), heard);

        AdSdk.getInstance().reportFullscreenClose(activity, vd);
        waitFor(() -> heard.contains("v complete"), "the full-screen video played");
        closeControl().performClick();
        assertEquals(Arrays.asList("v ready", "v complete", "v click 1"), heard);
        waitForRecord("event 1104610 ad_id= ad_dsp=tt");
    }

    @Test
    public void aVideoThatFailsToDownloadLeavesNothingToPlay() {
        // The ConnectivityManager is kept so that each case below can switch the active network
        // type.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        initSdk();
        ViewEntity vd = slot(133, 4);
        requestRewardVideo(vd);
        assertEquals(Arrays.asList("v fail 视频准备异常"), heard);
        // A failed download produces event 1064203 with seat 133's bid id.
        waitForRecord("event 1064203 ad_id=bid-133-");
        heard.clear();
        requestRewardVideo(slot(134, 4)); // an image end page that does not download fails likewise
        assertEquals(Arrays.asList("v fail 视频准备异常"), heard);

        // Nothing cached: playing fails and the confirm dialog tells why, on wifi or not.
        String[][] cases = {
                {"mobile", "只有在WiFi环境下才能观看视频广告，否则流量会拼命跑哟~"},
                {"wifi", "系统检测您正在使用WiFi，加载广告中，请稍后点击观看。"}};
        for (String[] c : cases) {
            heard.clear();
            // Case "wifi" maps to TYPE_WIFI and any other label maps to TYPE_MOBILE, so both
            // dialog texts are checked.
            int type = c[0].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            AdSdk.getInstance().reportVideoClose(activity, vd);
            // With nothing cached, reportVideoClose fails at once with the same message as the
            // failed request.
            assertEquals(c[0], Arrays.asList("v fail 视频准备异常"), heard);
            // No PlayActivity is started when there is nothing to play.
            assertNull(c[0], shadowOf(activity).getNextStartedActivity());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(c[0], dialog.isShowing());
            // The dialog text has to match the case's expected message exactly, which is how the
            // wifi and mobile branches are told apart.
            assertEquals(c[0], c[1], shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
        }
        // Showing with nothing to play produces event 1064120 with an empty ad_id.
        waitForRecord("event 1064120 ad_id= ad_dsp=bridetra");
    }

    @Test
    public void otherDspsAreRefusedAndAListenerHearsOneFailure() {
        initSdk();
        // seat, type (4 reward video, 5 video interstitial), what the listener hears
        Object[][] cases = {
                {401, 4, "v fail 渠道限制"},          // hemedia reward video
                {205, 5, "v fail 渠道限制"},          // guangd video interstitial
                {209, 4, "v fail "},                 // guangd with a blank placement id: fails, then its timeout passes
                {999, 4, "v fail code:404 数据为空"}}; // no such seat
        for (Object[] c : cases) {
            heard.clear();
            ViewEntity vd = slot((Integer) c[0], (Integer) c[1]);
            // Type 4 goes through requestRewardVideo and type 5 through requestVideoInterstitial,
            // matching the slot's type.
            if ((Integer) c[1] == 4) {
                AdSdk.getInstance().requestRewardVideo(activity, vd, callBack("v"), null, 0, "task-1");
            } else {
                AdSdk.getInstance().requestVideoInterstitial(activity, vd, callBack("v"), null, 0, "task-1");
            }
            waitFor(() -> !heard.isEmpty(), "seat " + c[0] + " answered");
            // Idling 10 s more lets any second callback arrive, for example one after a load
            // timeout, so the next assertion can prove there is exactly one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("seat " + c[0] + ": " + heard, 1, heard.size());
            // Only a prefix is compared, because the text after "v fail " for seat 209 is left
            // unchecked.
            assertTrue("seat " + c[0] + ": " + heard, heard.get(0).startsWith((String) c[2]));
        }
    }

    @Test
    public void aNetworkVideoFailingOnItsFirstTryAsksForARetryOrFailsOnce() {
        initSdk();
        // The retry callback records which DSP handed over, as "retry guangd" or "retry tt".
        AdCallback retry = dsp -> heard.add("retry " + dsp);
        // guangd with a blank placement id, tt with blank code ids: each hands over to the retry, and its load
        // timeout then passes without a failure.
        AdSdk.getInstance().requestRewardVideo(activity, slot(209, 4), callBack("g"), retry, 0, "task-1");
        waitFor(() -> !heard.isEmpty(), "seat 209 answered");
        // The tt code ids are blanked in the stored config before TouTiaoAdManager is called
        // directly, which makes both tt loads fail on their first try.
        AdConfigStore.prefs(app).edit().putString("tt_video_key", "").putString("tt_fullscreen_block_video_key", "").apply();
        TouTiaoAdManager.getInstance().loadRewardVideo(activity, slot(305, 4), callBack("t"), retry, 0);
        TouTiaoAdManager.getInstance().loadFullScreenVideo(activity, slot(306, 5), callBack("f"), retry, 0);
        // hemedia without an app key and without a retry callback fails.
        AdxTool.instance(activity, "", "46");
        try {
            HemediaAdManager.getInstance().loadRewardVideo(activity, slot(401, 4), callBack("h"), null, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // past the load timeouts
        } finally {
            // init runs again in finally, even if idling throws, so HemediaAdManager is set up
            // once more after the blank key.
            HemediaAdManager.getInstance().init(activity);
        }
        // Three handovers to the retry callback come first, then Hemedia's failure, which goes to
        // the "h" listener because it has no retry.
        assertEquals(Arrays.asList("retry guangd", "retry tt", "retry tt", "h fail " + StandInAds.ERROR_NO_APP_KEY), heard);
    }
}
