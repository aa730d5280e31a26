package com.bridetra.alone.ssp.ad;

import android.content.Context;

import java.io.File;

/**
 * SDK 的缓存目录。返回的路径带结尾分隔符，调用方直接拼文件名；目录在第一次取用时创建。
 * 三个目录：
 * - 媒体目录：图片、gif 和视频（ImageLoader 写入，VideoCache 按同样的文件名查找），
 *   getImageDir、getMediaDir、getVideoDir、getAdDir 都是它，初始化时清理 10 小时前的文件；
 * - 数据目录 getDataDir：VideoData 的缓存文件（loadLatestVideo 取其中最新的一个）；
 * - 广告数据目录 getViewDataDir：ViewData 的缓存文件，初始化时清理 24 小时前的文件。
 */
public class CacheDir {
    private static final String MEDIA_DIR = "ad_media";
    private static final String DATA_DIR = "ad_data";
    private static final String VIEW_DATA_DIR = "ad_view_data";

    /**
     * 图片、gif 和视频的缓存目录
     */
    public static String getImageDir(Context context) {
        return getDir(context, MEDIA_DIR);
    }

    /**
     * 与 getImageDir 相同：视频由 ImageLoader 下载到这里，VideoCache 在这里查找
     */
    public static String getMediaDir(Context context) {
        return getDir(context, MEDIA_DIR);
    }

    /**
     * 视频缓存目录（与 getImageDir 相同），初始化时清理过期文件
     */
    public static String getVideoDir(Context context) {
        // This is the same directory as images, so a cleanup through it also removes images and
        // gifs.
        return getDir(context, MEDIA_DIR);
    }

    /**
     * 广告素材目录（与 getImageDir 相同），初始化时清理过期文件
     */
    public static String getAdDir(Context context) {
        return getDir(context, MEDIA_DIR);
    }

    /**
     * 保存 VideoData 的目录
     */
    public static String getDataDir(Context context) {
        return getDir(context, DATA_DIR);
    }

    /**
     * 保存 ViewData 的目录，与 VideoData 分开：否则最新的文件可能是 ViewData，loadLatestVideo 就找不到已缓存的视频
     */
    public static String getViewDataDir(Context context) {
        return getDir(context, VIEW_DATA_DIR);
    }

    /**
     * 优先用外部缓存目录，不可用时用内部缓存目录
     */
    private static String getDir(Context context, String name) {
        // External storage can be unavailable, and then this is null. The root can differ between
        // calls, so a file saved under one root is not found under the other.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        // An existing directory is kept as it is, and only a missing one is created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For example, a cache root /x/cache gives "/x/cache/ad_media/", and callers append
        // "a.mp4" directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
