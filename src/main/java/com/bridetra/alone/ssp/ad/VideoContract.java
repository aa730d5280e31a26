package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bridetra.alone.ssp.data.VideoData;

/**
 * 视频播放页与其加载器之间的约定。
 */
public interface VideoContract {

    /**
     * The play screen.
     */
    interface VideoView {
        /**
         * The end-page image, loaded from url.
         */
        void setIbBitmap(Bitmap bitmap, String url);

        /**
         * Starts playback of the cached video described by data.
         */
        void play(VideoData data);
    }

    /**
     * Loads the end page and starts playback on a VideoView.
     */
    interface VideoListener {
        /**
         * Loads the end page for data and then plays; listener is passed on for clicks.
         */
        void loadAndPlay(Context context, VideoData data, View.OnClickListener listener);

        void play(VideoData data);

        void onLoadFailed();
    }
}
