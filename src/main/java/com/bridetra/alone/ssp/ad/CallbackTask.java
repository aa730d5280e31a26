/*
 * Sends ad tracking callbacks. Each task does an HTTP GET on one callback URL through ApiRequester
 * on a worker thread, then posts the plain response to a Handler as message what 0x11. The static
 * report methods loop over a tracking object's callbackUrls and submit one task per URL to AdSdk's
 * shared executor, logging each URL. The four methods differ only in their log label and in
 * whether they take AdTrackInfo or ClickEvent.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class CallbackTask implements Runnable {
    private String url = "";
    private Handler handler = null;

    /**
     * Only the three-argument constructor gives run a handler to post to.
     */
    public CallbackTask() {
    }

    public CallbackTask(Context context, String url, Handler handler) {
        DeviceInfo2 deviceInfo = DeviceInfo2.getInstance(context);
        // init runs each time a task is built, but it fetches only fields that are still empty, so
        // after the first call it is cheap.
        deviceInfo.init(context);
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // This runs on an executor thread, and the result reaches the handler's handleMessage on
        // that handler's Looper thread.
        String result = ApiRequester.httpGetPlain(url);
        Message msg = new Message();
        msg.obj = result;
        msg.what = 0x11;
        handler.sendMessage(msg);
    }

    public static void reportShowCallbacks(Context context, Handler handler, AdTrackInfo info) {
        try {
            AppUtils.isNotEmpty(info.adId);
            // A null list sends nothing. An exception on any URL stops the remaining ones and is
            // only printed. Three URLs give three independent tasks, which may finish in any
            // order.
            if (info.callbackUrls != null) {
                for (int i = 0; i < info.callbackUrls.length(); i++) {
                    String callbackUrl = info.callbackUrls.get(i).toString();
                    Logger.log(CallbackTask.class, "show 回调：" + callbackUrl);
                    AdSdk.getInstance().executor.execute(new CallbackTask(context, info.callbackUrls.get(i).toString(), handler));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportVideoShowCallbacks(Context context, Handler handler, AdTrackInfo info) {
        try {
            AppUtils.isNotEmpty(info.adId);
            if (info.callbackUrls != null) {
                for (int i = 0; i < info.callbackUrls.length(); i++) {
                    String callbackUrl = info.callbackUrls.get(i).toString();
                    Logger.log(CallbackTask.class, "show video 回调：" + callbackUrl);
                    AdSdk.getInstance().executor.execute(new CallbackTask(context, info.callbackUrls.get(i).toString(), handler));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportClickCallbacks(Context context, Handler handler, ClickEvent info) {
        try {
            AppUtils.isNotEmpty(info.adId);
            if (info.callbackUrls != null) {
                for (int i = 0; i < info.callbackUrls.length(); i++) {
                    String callbackUrl = info.callbackUrls.get(i).toString();
                    Logger.log(CallbackTask.class, "click 回调：" + callbackUrl);
                    AdSdk.getInstance().executor.execute(new CallbackTask(context, info.callbackUrls.get(i).toString(), handler));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportVideoClickCallbacks(Context context, Handler handler, ClickEvent info) {
        try {
            AppUtils.isNotEmpty(info.adId);
            if (info.callbackUrls != null) {
                for (int i = 0; i < info.callbackUrls.length(); i++) {
                    String callbackUrl = info.callbackUrls.get(i).toString();
                    Logger.log(CallbackTask.class, "click video 回调：" + callbackUrl);
                    AdSdk.getInstance().executor.execute(new CallbackTask(context, info.callbackUrls.get(i).toString(), handler));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
