/*
 * Collects the per-slot request fields as public mutable values and serialises them on demand into
 * a new JSONObject. getPriority is fixed at 0 for every instance.
 */
package com.bridetra.alone.ssp.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求参数，由 AdSdk 填写，AdRequestTask 作为 "adTypeInfo" 发送。
 */
public class AdRequest {

    public int width;
    public int height;
    /**
     * getAdTypeInfo writes its keys as string literals, so renaming a field does not change the
     * key sent to the server.
     */
    public int postion;
    public int direction;
    public int type;
    public int seatId;
    public int dataType;
    public int adDataClick;
    public String bannerShowDsp;
    public String taskId;

    /**
     * 请求参数的 JSON，字段名与成员名相同；为 null 的字符串不写入
     */
    public JSONObject getAdTypeInfo() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("width", width);
        json.put("height", height);
        json.put("postion", postion);
        json.put("direction", direction);
        json.put("type", type);
        json.put("seatId", seatId);
        json.put("dataType", dataType);
        json.put("adDataClick", adDataClick);
        json.put("bannerShowDsp", bannerShowDsp);
        json.put("taskId", taskId);
        return json;
    }

    /**
     * 作为 AdRequestTask 的请求类型：2 用 retryInterval 作超时，其它用 loadTimeout。
     * 广告请求没有设置优先级的地方，按普通请求处理（与 init 请求的 0 相同）。
     */
    public int getPriority() {
        return 0;
    }
}
