package com.bridetra.alone.ssp.data;

import android.view.ViewGroup;

/**
 * 原生广告的展示信息，由接入方填写。
 */
public class NativeADInfo {
    // 原生广告的容器
    public ViewGroup container;
}
