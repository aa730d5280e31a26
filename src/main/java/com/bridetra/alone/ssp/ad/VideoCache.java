/*
 * Downloads a video ad's media to a local cache, records its metadata as a serialized VideoData
 * file, and reads the newest such file back. cacheVideo starts the download through ImageLoader.
 * Once the video is cached, it saves the VideoData through saveVideoData and posts the outcome to
 * the listener on the main thread. Helper methods build a VideoData from ad data, find a
 * downloaded media file by URL, load the most recent metadata file, and delete files older than
 * ten hours.
 */
package com.bridetra.alone.ssp.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bridetra.alone.ssp.data.VideoData;
import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

public class VideoCache {
    /**
     * Every listener callback in cacheVideo is posted through this handler, so the listener always
     * runs on the main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void cacheVideo(final Context context, final VideoData data, final CallBackListener listener) {
        Log.e("ad_", "开始缓存视频和落地页内容" + data.getVideoPageType());
        // Page type 1 needs non-empty HTML and caches only the video; page type 2 first loads the
        // resUrl bitmap. Any other type, or type 1 without HTML, starts no load and calls neither
        // listener method.
        if (data.getVideoPageType() == 1 && !TextUtils.isEmpty(data.getHtmlCode())) {
            ImageLoader.getInstance().cacheVideo(data.getFilepath(), context, new ImageLoader.LoadCallback() {
                @Override
                public void onVideoCached(String filepath, String message) {
                    // A null or empty message marks a failed cache: the failure event is reported
                    // and onFailMsg is posted; otherwise the metadata is saved before onReady is
                    // posted.
                    if (TextUtils.isEmpty(message)) {
                        AdSdk.getInstance().reportEvent(context, AdHostConfig.CODE_1064203, data.getBidId(), "bridetra", 0L, 0);
                        VideoCache.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailMsg("视频准备异常");
                                }
                            }
                        });
                    } else {
                        // Saving runs on the callback's thread before onReady is posted, so the
                        // metadata file exists by the time the listener runs.
                        VideoCache.saveVideoData(context, data);
                        VideoCache.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onReady();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String filepath) {
                }

                @Override
                public void onGifLoaded(GifDrawable gifDrawable, String filepath) {
                }
            }, 0);
        } else if (data.getVideoPageType() == 2) {
            ImageLoader.getInstance().loadBitmap(data.getResUrl(), context, new ImageLoader.LoadCallback() {
                @Override
                public void onVideoCached(String filepath, String message) {
                    // This is reached through the same callback object that onBitmapLoaded passes
                    // on, so the video result is handled exactly as it is for page type 1.
                    if (TextUtils.isEmpty(message)) {
                        AdSdk.getInstance().reportEvent(context, AdHostConfig.CODE_1064203, data.getBidId(), "bridetra", 0L, 0);
                        VideoCache.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailMsg("视频准备异常");
                                }
                            }
                        });
                    } else {
                        VideoCache.saveVideoData(context, data);
                        VideoCache.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onReady();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String picpath) {
                    // The video download starts only after the bitmap loads, and it reuses this
                    // callback so that onVideoCached above reports the outcome; a null bitmap
                    // fails without downloading anything.
                    if (bitmap != null) {
                        ImageLoader.getInstance().cacheVideo(data.getFilepath(), context, this, 0);
                    } else {
                        AdSdk.getInstance().reportEvent(context, AdHostConfig.CODE_1064203, data.getBidId(), "bridetra", 0L, 0);
                        VideoCache.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailMsg("视频准备异常");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onGifLoaded(GifDrawable gifDrawable, String filepath) {
                }
            }, 0, AdHostConfig.loadTimeout);
        }
    }

    public static String findCachedPath(Context context, String url) {
        // A null or empty URL returns null without touching the disk.
        if (url == null || url.equals("")) {
            return null;
        }
        String cacheName;
        try {
            String filename = url.hashCode() + url.substring(url.lastIndexOf("/"));
            cacheName = filename.replace("/", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The media directory string is joined without a separator, so it must already end with
        // one for the file to sit inside it.
        File file = new File(CacheDir.getMediaDir(context) + cacheName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Direction comes from the entity and every other field from ViewData; fields prefixed with ""
     * are turned into strings, so a null there becomes the text "null".
     */
    public static VideoData buildVideoData(String filepath, ViewData data, ViewEntity entity) {
        VideoData videoData = new VideoData();
        videoData.setFilepath(filepath);
        videoData.setBidId(data.getBidId());
        videoData.setClickThrut(data.getClickThrut());
        videoData.setClkTrack(data.getClkTrack());
        videoData.setDeepLink(data.getDeepLink());
        videoData.setCurls("" + data.getCurls());
        videoData.setDirection(entity.getDirection());
        videoData.setImpTrack(data.getImpTrack());
        videoData.setJumpAction(data.getJumpAction());
        videoData.setNurls("" + data.getNurls());
        videoData.setResUrl(data.getResUrl());
        videoData.setApk("" + data.getApk());
        videoData.setDes(data.getDes());
        videoData.setFinishPlayTrack("" + data.getFinishPlayTrack());
        videoData.setStartPlayTrack("" + data.getStartPlayTrack());
        videoData.setTitle(data.getTitle());
        videoData.setHtmlCode(data.getHtmlCode());
        videoData.setVideoPageType(data.getVideoPageType());
        return videoData;
    }

    private static void saveVideoData(Context context, VideoData data) {
        // There is one metadata file per video path, named from its hashCode, so caching the same
        // path again overwrites the earlier file.
        String filename = data.getFilepath().hashCode() + ".txt";
        String cacheName = filename.replace("/", "");
        File file = new File(CacheDir.getDataDir(context) + cacheName);
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.flush();
            // Exceptions are swallowed after the failure event is reported, so cacheVideo still
            // posts onReady after a failed save.
            AdSdk.getInstance().reportEvent(context, AdHostConfig.CODE_1064202, data.getBidId(), "bridetra", 0L, 0);
        } catch (Exception e2) {
            e2.printStackTrace();
            AdSdk.getInstance().reportEvent(context, AdHostConfig.CODE_1064203, data.getBidId(), "bridetra", 0L, 0);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    private static VideoData readVideoData(File file) {
        Object result;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // Any read or deserialisation failure, or an object of another type, returns null
            // instead of throwing.
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                result = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            if (result instanceof VideoData) {
                return (VideoData) result;
            }
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            }
        }
    }

    public static VideoData loadLatestVideo(Context context) {
        File latest = null;
        File dir = new File(CacheDir.getDataDir(context));
        // Picks the regular file with the greatest lastModified; on a tie, the one listed first is
        // kept. A missing or empty directory returns null.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            boolean hasChild = false;
            for (File child : files) {
                if (child.isFile()) {
                    if (!hasChild) {
                        latest = child;
                        hasChild = true;
                    } else if (latest.lastModified() < child.lastModified()) {
                        latest = child;
                    }
                }
            }
        }
        if (latest != null) {
            // The chosen file is read as it is, so a file there that does not hold a VideoData
            // makes the result null rather than falling back to an older file.
            return readVideoData(latest);
        }
        return null;
    }

    @SuppressLint({"SimpleDateFormat"})
    public static void cleanExpired(Context context, String dir) {
        File dirFile = new File(dir);
        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            for (File child : files) {
                if (child.isFile()) {
                    long now = System.currentTimeMillis();
                    long lastModified = child.lastModified();
                    // 36000000 ms is ten hours: a file last modified 10h01m ago is deleted, while
                    // one modified 9h59m ago is kept.
                    if (now - lastModified > 36000000) {
                        child.delete();
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    long lastModifiedTime = child.lastModified();
                    Date d = new Date(lastModifiedTime);
                }
            }
        }
    }
}
