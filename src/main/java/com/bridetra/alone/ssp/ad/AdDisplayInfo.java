package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

/**
 * 图文卡片的展示信息，由 AdView2.createAdInfo 填写，AdCardBuilder.buildCard 读取。
 */
public class AdDisplayInfo {
    public Activity activity;
    // 卡片的父容器
    public ViewGroup container;
    public AdPopupWindow popup;
    public int width;
    public int height;
    // 卡片、关闭按钮和操作按钮的点击监听
    public AdView2 adView;
    // 卡片图标
    public Bitmap bitmap;
    public String title;
    public String description;
    // 1 跳转，2 浏览器，3 deeplink
    public int clickThrut;
    // 1 无关闭按钮，2 跳过
    public int close;
    // 2 半透明圆角关闭背景，0 普通关闭图标
    public int style;
    // 按钮文字：2 安装，1 打开，32 拨打
    public int actionType;
}
