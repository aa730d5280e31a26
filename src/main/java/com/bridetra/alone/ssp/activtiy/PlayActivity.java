/*
 * Plays one cached reward video full screen, then shows an end page and reports tracking URLs
 * along the way. onCreate reads the VideoData put in the intent by AdActionHandler.showVideo,
 * builds a black frame holding the video, a hidden end image and a hidden close label, and hands
 * loading to VideoCallbackAdapter, which calls back into the VideoContract.VideoView methods here.
 * When the video completes, the static listener is notified, finish tracking is sent and the end
 * page appears. Every exit (close label, back key, end-page popup dismissal) goes through close().
 * The listener must be assigned before launch, because completion, clicks and close call it
 * directly.
 */
package com.bridetra.alone.ssp.activtiy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridetra.alone.ssp.ad.AdActionHandler;
import com.bridetra.alone.ssp.ad.PopupDismissListener;
import com.bridetra.alone.ssp.ad.AdTrackInfo;
import com.bridetra.alone.ssp.ad.CallbackTask;
import com.bridetra.alone.ssp.ad.ClickEvent;
import com.bridetra.alone.ssp.ad.VideoAdView;
import com.bridetra.alone.ssp.ad.VideoCache;
import com.bridetra.alone.ssp.ad.VideoCallbackAdapter;
import com.bridetra.alone.ssp.ad.VideoContract;
import com.bridetra.alone.ssp.data.VideoData;
import com.bridetra.alone.ssp.listener.CallBackListener;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

/**
 * 激励视频播放页：播放缓存的视频，播完显示落地页（图片，或 videoPageType 1 的网页），关闭落地页或按返回即结束。
 * 开播上报 impTrack 与 startPlayTrack，播完上报 finishPlayTrack，点击图片落地页按 clickThrut 打开并上报 clkTrack。
 */
public class PlayActivity extends Activity implements VideoContract.VideoView, PopupDismissListener {
    /**
     * Intent extra holding the VideoData (Serializable).
     */
    public static final String EXTRA_VIDEO_DATA = "videoData";

    /**
     * Hears onComplete() when the video ends, onClick(2) on a click of the image end page and onClick(1) when the
     * screen closes.
     */
    public static CallBackListener listener;

    /**
     * Read once in onCreate; every tracking and click report takes its bid id as adId.
     */
    private VideoData videoData;
    private VideoView videoView;
    private ImageView endImage;
    private TextView closeView;
    // 监测上报的结果不处理
    private final Handler reportHandler = new Handler(Looper.getMainLooper());

    /**
     * One instance is shared by the close label and loadAndPlay, so both end the screen the same
     * way.
     */
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView below; Android rejects
        // requestWindowFeature once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoData = (VideoData) getIntent().getSerializableExtra(EXTRA_VIDEO_DATA);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // Children added later draw on top, so the end image covers the video and the close label
        // sits above both in the top-right corner.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // 落地页图片与关闭按钮，播完才显示
        endImage = new ImageView(this);
        endImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        endImage.setVisibility(View.GONE);
        root.addView(endImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        closeView = new TextView(this);
        closeView.setText("关闭");
        closeView.setTextSize(16);
        closeView.setTextColor(Color.WHITE);
        // An alpha of 64 out of 255 gives a black backdrop about a quarter opaque, so the label
        // stays readable over the image.
        closeView.setBackgroundColor(Color.argb(64, 0, 0, 0));
        closeView.setPadding(20, 10, 20, 10);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(closeListener);
        root.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The order is listener first, then finish tracking, then the end page; the host
                // hears onComplete even if the end page fails to show.
                listener.onComplete();
                reportShow(videoData.getFinishPlayTrack());
                showEndPage();
            }
        });
        // Loads the end image (setIbBitmap) and starts playback (play).
        new VideoCallbackAdapter(this).loadAndPlay(this, videoData, closeListener);
    }

    @Override
    public void setIbBitmap(Bitmap bitmap, String url) {
        endImage.setImageBitmap(bitmap);
    }

    @Override
    public void play(VideoData data) {
        videoView.setVideoPath(VideoCache.findCachedPath(this, data.getFilepath()));
        videoView.start();
        // Impression and start-play tracking go out together right after start() is called, not
        // when the first frame renders.
        reportShow(data.getImpTrack());
        reportShow(data.getStartPlayTrack());
    }

    /**
     * Sends the tracking URLs of one stored JSON array string; "null" or an empty value sends nothing.
     */
    private void reportShow(String urls) {
        AdTrackInfo info = new AdTrackInfo();
        // A string that is not a JSON array, such as "null" or "", yields null here rather than an
        // exception.
        info.callbackUrls = parseUrls(urls);
        info.adId = videoData.getBidId();
        CallbackTask.reportVideoShowCallbacks(this, reportHandler, info);
    }

    private static JSONArray parseUrls(String urls) {
        try {
            // Any exception from parsing is swallowed, so a bad tracking value never stops
            // playback or closing.
            return new JSONArray(urls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A click of the image end page: opens the ad by clickThrut as the popups do and reports clkTrack.
     */
    private void handleAdClick() {
        // Only 1, 2 and 3 navigate; any other clickThrut, e.g. 0, opens nothing but still sends
        // clkTrack and onClick(2).
        if (videoData.getClickThrut() == 1) {
            AdActionHandler.openJumpAction(this, videoData.getJumpAction());
        } else if (videoData.getClickThrut() == 2) {
            AdActionHandler.openInBrowser(this, videoData.getJumpAction(), videoData.getTitle());
        } else if (videoData.getClickThrut() == 3) {
            AdActionHandler.openDeepLink(this, videoData.getJumpAction(), videoData.getDeepLink());
        }
        ClickEvent click = new ClickEvent();
        click.callbackUrls = parseUrls(videoData.getClkTrack());
        click.adId = videoData.getBidId();
        CallbackTask.reportVideoClickCallbacks(this, reportHandler, click);
        // The listener hears the click after the click report has been handed to CallbackTask.
        listener.onClick(2);
    }

    /**
     * 播完后的落地页：videoPageType 1 为网页（VideoAdView 弹窗），其余为图片。
     */
    private void showEndPage() {
        // Only value 1 selects the web page; 0 or any other value falls to the image page.
        if (videoData.getVideoPageType() == 1) {
            // The page loads through WebView.loadUrl, so the HTML goes in as a data: URL.
            String page = "data:text/html;charset=utf-8;base64,"
                    + Base64.encodeToString(videoData.getHtmlCode().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // This activity is passed as the dismiss listener, so closing the popup ends the
            // screen through onPopupDismissed; the video view stays behind it and the close label
            // stays hidden.
            VideoAdView.showVideo(this, videoData, listener, page, this);
        } else {
            // The image becomes clickable only here, so taps during playback do nothing; the close
            // label also appears only on this path.
            videoView.setVisibility(View.GONE);
            endImage.setVisibility(View.VISIBLE);
            endImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdClick();
                }
            });
            closeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The end page's popup closed.
     */
    @Override
    public void onPopupDismissed() {
        // Closing the popup ends the whole screen, not just the end page.
        close();
    }

    @Override
    public void onBackPressed() {
        // Back works at any moment, even mid-video, so the host can get onClick(1) without ever
        // getting onComplete.
        close();
    }

    private void close() {
        // onClick(1) is sent before finish(), while the activity is still alive.
        listener.onClick(1);
        finish();
    }
}
