/*
 * Posts a JSON body to an ad server on AdSdk's executor and hands the raw reply to the caller's
 * Handler. The reply arrives as a message with what=17 and the reply string in obj. The static
 * request overloads initialise DeviceInfo2, build the body from its app, device and location data,
 * and queue a task. If building the body fails, they send an empty string at once on the calling
 * thread. run uses the load timeout, or the retry interval when requestType is 2, and sends an
 * empty reply when no network is available.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class AdRequestTask implements Runnable {

    /**
     * With these defaults run returns without sending a message unless the full constructor has
     * set url and body.
     */
    private String url = "";
    private String body = null;
    private Handler handler = null;
    /**
     * This stays empty when the network is down, so the handler then receives an empty string.
     */
    private String response = "";
    private int requestType = 0;
    private Context context;

    public AdRequestTask() {
    }

    /**
     * @param context
     * @param url
     * @param body
     * @param handler
     * @param requestType 请求类型
     */
    public AdRequestTask(Context context, String url, String body, Handler handler, int requestType) {
        // Device info is initialised as the task is built; the static request methods also do this
        // before building the body.
        DeviceInfo2.getInstance(context).init(context);
        this.context = context;
        this.url = url;
        this.body = body;
        this.handler = handler;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        // No message is sent to the handler in this case; it is the path taken by a task built
        // with the empty constructor.
        if (url.equals("") || body == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            Logger.log(AdRequestTask.class, "联网请求信息：" + body);
            int timeout = AdHostConfig.loadTimeout;
            // requestType 2 replaces the load timeout with AdHostConfig.retryInterval; every other
            // type keeps loadTimeout.
            if (requestType == 2) {
                timeout = AdHostConfig.retryInterval;
            }
            response = ApiRequester.postJson(url, body, timeout);
            Logger.log(AdRequestTask.class, "联网返回信息：" + response);
        } else {
            Logger.log(AdRequestTask.class, "联网异常：" + body);

        }
        // This runs on the executor thread; the Handler's own Looper delivers the result to its
        // thread.
        sendResult(handler, response);
    }

    private static void sendResult(Handler handler, String result) {
        Message msg = new Message();
        msg.obj = result;
        msg.what = 17;
        handler.sendMessage(msg);
    }

    /**
     * Builds an init request to initUrl, with app info from toJsonWithKey(publisherId) and the
     * given code as productKey.
     */
    public static void request(Context context, Handler handler, String publisherId, String code) {

        try {
            DeviceInfo2.getInstance(context).init(context);
            JSONObject requestJson = new JSONObject();
            requestJson.put("app", DeviceInfo2.getInstance(context).toJsonWithKey(publisherId));
            requestJson.put("device", DeviceInfo2.getInstance(context).toRequestJson(0L, 0));
            requestJson.put("productKey", code);
            AdRequestTask reqT = new AdRequestTask(context, AdHostConfig.initUrl, requestJson.toString(), handler, 0);
            AdSdk.getInstance().executor.execute(reqT);

        } catch (Exception e) {
            e.printStackTrace();
            sendResult(handler, "");
        }
    }

    /**
     * Builds an ad request to adUrl. The AdRequest priority becomes requestType, so priority 2
     * uses the retry interval as its timeout.
     */
    public static void request(Context context, Handler handler, AdRequest requestParams) {
        try {
            DeviceInfo2.getInstance(context).init(context);
            JSONObject requestJson = new JSONObject();
            requestJson.put("app", DeviceInfo2.getInstance(context).toBaseJson());
            requestJson.put("device", DeviceInfo2.getInstance(context).toRequestJson(0L, 0));
            requestJson.put("adTypeInfo", requestParams.getAdTypeInfo());
            requestJson.put("productKey", DeviceInfo2.getInstance(context).getProductKey());
            requestJson.put("oneKeyToken", AdSdk.oneKeyToken);
            requestJson.put("geo", DeviceInfo2.getInstance(context).toLocationJson());
            requestJson.put("test", DeviceInfo2.getInstance(context).getRequestType());
            AdRequestTask reqT = new AdRequestTask(context, AdHostConfig.adUrl, requestJson.toString(), handler, requestParams.getPriority());
            AdSdk.getInstance().executor.execute(reqT);
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(handler, "");
        }
    }

    /**
     * Builds an init request like the publisherId form, but with base app info, the stored product
     * key and location data.
     */
    public static void request(Context context, Handler handler) {
        try {
            DeviceInfo2.getInstance(context).init(context);
            JSONObject requestJson = new JSONObject();
            requestJson.put("app", DeviceInfo2.getInstance(context).toBaseJson());
            requestJson.put("device", DeviceInfo2.getInstance(context).toRequestJson(0L, 0));
            requestJson.put("productKey", DeviceInfo2.getInstance(context).getProductKey());
            requestJson.put("geo", DeviceInfo2.getInstance(context).toLocationJson());
            AdRequestTask reqT = new AdRequestTask(context, AdHostConfig.initUrl, requestJson.toString(), handler, 0);
            AdSdk.getInstance().executor.execute(reqT);
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(handler, "");
        }
    }
}
