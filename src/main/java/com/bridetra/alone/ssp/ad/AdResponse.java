/*
 * Immutable holder: code, DspConfig and ViewData are fixed at construction, and the getters return
 * the same references, so callers read whichever part their request expects.
 */
package com.bridetra.alone.ssp.ad;

import com.bridetra.alone.ssp.data.ViewData;

/**
 * 接口响应：code（0 成功），init 的配置或广告数据。
 */
public class AdResponse {

    private final int code;
    private final DspConfig dspConfig;
    private final ViewData data;

    public AdResponse(int code, DspConfig dspConfig, ViewData data) {
        this.code = code;
        this.dspConfig = dspConfig;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public DspConfig getDspConfig() {
        return dspConfig;
    }

    public ViewData getData() {
        return data;
    }
}
