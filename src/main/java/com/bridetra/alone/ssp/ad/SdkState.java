/*
 * Two static reads through Environment: the external storage state and its root path.
 */
package com.bridetra.alone.ssp.ad;

import android.os.Environment;

/**
 * 外部存储状态。
 */
public class SdkState {

    /**
     * 外部存储已挂载且可写
     */
    public static boolean isStorageAvailable() {
        // Only MEDIA_MOUNTED counts. A read-only mount or an unmounted state returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储根目录，不带结尾分隔符
     */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
