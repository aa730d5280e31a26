/*
 * Connects image loading and video playback to a VideoContract.VideoView. loadAndPlay starts a
 * bitmap load of the data's resource URL with AdHostConfig.loadTimeout, passing this object as the
 * callback, and starts playback at once without waiting. A loaded bitmap goes to the view's
 * setIbBitmap, while the video-cache, GIF and failure callbacks do nothing.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bridetra.alone.ssp.data.VideoData;

import pl.droidsonroids.gif.GifDrawable;

public class VideoCallbackAdapter implements ImageLoader.LoadCallback, VideoContract.VideoListener {
    private VideoContract.VideoView videoView;

    public VideoCallbackAdapter(VideoContract.VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        videoView.setIbBitmap(bitmap, url);
    }

    @Override
    public void onVideoCached(String key, String path) {

    }

    @Override
    public void onGifLoaded(GifDrawable gifDrawable, String url) {

    }

    @Override
    public void loadAndPlay(Context context, VideoData data, View.OnClickListener listener) {
        ImageLoader.getInstance().loadBitmap(data.getResUrl(), context, this, 0, AdHostConfig.loadTimeout);
        // Playback starts before the bitmap callback arrives, so the view may be playing when
        // setIbBitmap is called.
        videoView.play(data);
    }

    @Override
    public void play(VideoData data) {
        videoView.play(data);
    }

    @Override
    public void onLoadFailed() {

    }
}
