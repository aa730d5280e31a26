/*
 * Loads ad images, GIFs and videos by URL through a small thread pool, with a file cache on disk
 * and soft-reference caches in memory. The instance methods check the memory cache first. On a
 * miss they run a fetch method on the pool and post its result to a Handler bound to the caller's
 * Looper, which invokes the LoadCallback. A memory hit calls back at once on the caller's thread.
 * The static fetch methods map each URL to a file name in the image directory, reuse that file if
 * present and otherwise download it, returning null on failure.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片加载，视频缓存
 */
public class ImageLoader {

  /**
   * Created lazily by getInstance; the caches and the pool are static, so every instance shares
   * them.
   */
  private static ImageLoader instance;

  /**
   * Soft references let the runtime reclaim images under memory pressure; a cleared entry simply
   * triggers a reload. Synchronized, as the pool threads fill them while the caller's thread reads.
   */
  private static Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

  /**
   * Uses the same soft-reference scheme as bitmapCache, for decoded GIFs.
   */
  private static Map<String, SoftReference<GifDrawable>> gifCache = Collections.synchronizedMap(new HashMap<String, SoftReference<GifDrawable>>());

  public static synchronized ImageLoader getInstance() {
    if (instance == null) {
      instance = new ImageLoader();
    }
    return instance;
  }

  /**
   * Two core threads take work first, and further tasks queue up to three. Only a full queue
   * starts extra threads, up to 20 in all. Beyond that the oldest queued task is dropped, and its
   * callback is never invoked.
   */
  private static ThreadPoolExecutor loaderPool = new ThreadPoolExecutor(2, 20, 180, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
      3), new ThreadPoolExecutor.DiscardOldestPolicy());

  /**
   * An empty URL returns without calling back. The calling thread needs a Looper, because the
   * result Handler binds to Looper.myLooper().
   */
  public void loadBitmap(final String url, final Context context, final LoadCallback callback, final int targetWidth, final int overtime) {
    if (!AppUtils.isNotEmpty(url)) {
      return;
    }
    SoftReference<Bitmap> ref = bitmapCache.get(url);
    Bitmap cached = null;
    if (ref != null) {
      cached = ref.get();
    }
    if (cached != null) {
      callback.onBitmapLoaded(cached, url);
    } else {
      // Delivers on the caller's thread; a null bitmap still reaches the callback, so the caller
      // can handle the failure.
      final Handler mHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
          if (msg.obj != null) {
            callback.onBitmapLoaded((Bitmap) msg.obj, url);
          } else {
            callback.onBitmapLoaded(null, url);
          }
        }
      };
      loaderPool.execute(new Runnable() {
        @Override
        public void run() {
          Bitmap bm = fetchBitmap(context, url, targetWidth, overtime);
          if (bm != null) {
            // Only successful loads are cached, so a failed URL is tried again on the next call.
            bitmapCache.put(url, new SoftReference<Bitmap>(bm));
          }
          Message msg = mHandler.obtainMessage(0, bm);
          mHandler.sendMessage(msg);
        }
      });
    }
  }



  /**
   * There is no memory cache here; each call checks the disk through fetchVideoPath. On failure
   * the callback receives an empty string rather than null.
   */
  public void cacheVideo(final String url, final Context context, final LoadCallback callback, final int videoParm) {
    Log.e("ad_", "开始缓存视频" + url);
    if (!AppUtils.isNotEmpty(url)) {
      return;
    }
    final Handler mHandler = new Handler(Looper.myLooper()) {
      public void handleMessage(Message msg) {
        if (msg.obj != null) {
          callback.onVideoCached(url, msg.obj.toString());
        } else {
          callback.onVideoCached(url, "");
        }
      }
    };
    loaderPool.execute(new Runnable() {
      @Override
      public void run() {
        String path = fetchVideoPath(context, url, videoParm);
        Message msg = mHandler.obtainMessage(0, path);
        mHandler.sendMessage(msg);
      }
    });
  }

  public void loadGif(final String url, final Context context, final LoadCallback callback, final int targetWidth, final int overtime) {
    if (!AppUtils.isNotEmpty(url)) {
      return;
    }
    SoftReference<GifDrawable> ref = gifCache.get(url);
    GifDrawable cached = null;
    if (ref != null) {
      cached = ref.get();
    }
    if (cached != null) {
      callback.onGifLoaded(cached, url);
    } else {
      final Handler mHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
          if (msg.obj != null) {
            callback.onGifLoaded((GifDrawable) msg.obj, url);
          } else {
            callback.onGifLoaded(null, url);
          }
        }
      };
      loaderPool.execute(new Runnable() {
        @Override
        public void run() {
          // Mirrors loadBitmap, keeping the decoded GifDrawable in gifCache under a soft
          // reference.
          GifDrawable gif = fetchGif(context, url, targetWidth, overtime);
          if (gif != null) {
            gifCache.put(url, new SoftReference<GifDrawable>(gif));
          }
          Message msg = mHandler.obtainMessage(0, gif);
          mHandler.sendMessage(msg);
        }
      });
    }
  }

  /**
   * Unlike fetchBitmap, this uses url unchanged as the file name, so callers must pass an already
   * mapped name. It returns null if the file is absent.
   */
  public static Bitmap loadCachedBitmap(Context mContext, String url, int targetWidth) {
    Bitmap result = null;
    File file;
    file = new File(CacheDir.getImageDir(mContext) + url);
    if (file != null && file.exists()) {
      result = DensityUtil.decodeBitmap(file.toString(), targetWidth);
    }
    return result;
  }

  public static String passThrough(String key) {
    return key;
  }

  public static Bitmap fetchBitmap(Context mContext, String url, int targetWidth, int overTime) {
    if (url == null || url.equals("")) {
      return null;
    }
    String cacheFile = null;
    try {
      cacheFile = url.substring(url.indexOf("//") + 2);
      cacheFile = cacheFile.replace("/", "").replace(":", "");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    File file = null;
    Bitmap bitmap = null;

    file = new File(CacheDir.getImageDir(mContext) + cacheFile);
    if (file != null && file.exists()) {
      bitmap = DensityUtil.decodeBitmap(file.toString(), targetWidth);
    }
    // 本地没有缓存时下载
    if (bitmap == null) {
      // A missing or undecodable cached file triggers a download into that path with the given
      // timeout; any download error yields null.
      try {
        if (ApiRequester.downloadFileWithTimeout(file.getAbsolutePath(), url, overTime)) {
          return DensityUtil.decodeBitmap(file.toString(), targetWidth);
        }
      } catch (Exception e) {
      }
      return null;
    } else {
      return bitmap;
    }
  }

  public static GifDrawable fetchGif(Context mContext, String url, int targetWidth, int overTime) {
    if (url == null || url.equals("")) {
      return null;
    }
    String cacheFile = null;

    File file = null;
    GifDrawable gd = null;
    try {
      cacheFile = url.substring(url.indexOf("//") + 2);
      cacheFile = cacheFile.replace("/", "").replace(":", "");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      file = new File(CacheDir.getImageDir(mContext) + cacheFile);
      if (file != null && file.exists()) {
        gd = new GifDrawable(file.getAbsolutePath());
      }
      // 本地没有缓存时下载
      if (gd == null) {
        // Decoding and download errors are caught below, which leaves gd null.
        if (ApiRequester.downloadFileWithTimeout(file.getAbsolutePath(), url, overTime)) {
          gd = new GifDrawable(file.getAbsolutePath());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return gd;
  }

  public static String fetchVideoPath(Context mContext, String url, int videoParm) {
    if (url == null || url.equals("")) {
      return null;
    }
    String cacheFile = null;

    File file = null;

    try {
      cacheFile = url.hashCode() + url.substring(url.lastIndexOf("/"));
      cacheFile = cacheFile.replace("/", "");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    file = new File(CacheDir.getImageDir(mContext) + cacheFile);
    if (file != null && file.exists()) {
      return file.getAbsolutePath();
    }
    try {
      // Unlike the image downloads, the video download takes no timeout.
      if (ApiRequester.downloadFile(file.getAbsolutePath(), url)) {
        return file.getAbsolutePath();
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }

  /**
   * Uses the same name mapping as fetchBitmap and fetchGif, so it finds the files they stored. A
   * null url throws inside the try and gives null.
   */
  public static String findCachedFile(Context context, String url) {
    try {
      String cacheFile = null;
      cacheFile = url.substring(url.indexOf("//") + 2);
      cacheFile = cacheFile.replace("/", "").replace(":", "");
      cacheFile = CacheDir.getImageDir(context) + cacheFile;
      File file = new File(cacheFile);
      if (file.exists()) {
        return cacheFile;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return null;
  }

  public interface LoadCallback {
    public void onBitmapLoaded(Bitmap bm, String url);

    public void onVideoCached(String key, String path);

    public void onGifLoaded(GifDrawable bm, String url);
  }
}
