/*
 * Hosts an ad's landing page in a RelativeLayout that becomes the content of an AdPopup. The
 * constructor records the activity in a static weak reference, registers the popup in a static
 * list shared by all instances and attaches this layout to it. showPage and showWebView then build
 * a header row, with a close icon and the ad title, above a JavaScript-enabled WebView that loads
 * the URL. Tapping the close icon or the web view dismisses the popup. A static URL-keyed page
 * cache, held through a SoftReference, remembers the last key so a failed build can drop that
 * entry.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.data.VideoData;
import com.bridetra.alone.ssp.listener.CallBackListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class AdWebLayout extends RelativeLayout implements View.OnClickListener {
    protected WindowManager windowManager;
    protected View loadingView = null;
    protected View contentView = null;
    protected RelativeLayout contentLayout = null;
    protected VideoData videoData;
    protected boolean visible = true;
    ProgressDialog progressDialog;
    Timer timer = new Timer();
    public CallBackListener listener;
    private WebView webView;
    private AdPopup popupWindow = null;
    /**
     * Only the most recent key is kept, so removePageCache can remove only the last page put,
     * never older ones.
     */
    public static String lastPageKey;
    /**
     * The garbage collector may clear a soft reference under memory pressure; putPageCache then
     * starts a new map, so earlier entries are lost.
     */
    public static SoftReference<Map<String, AdPopupWindow>> pageCache;
    /**
     * Static and overwritten by each new layout, so it points at the activity of the last layout
     * built; the weak reference does not keep that activity alive.
     */
    private static WeakReference<Activity> activityRef;
    static int minWidth;
    static int minHeight;
    /**
     * Both are 0 until setSize runs, and showWebView passes them straight into the page's
     * LayoutParams, so a 0 left here gives the page zero size in that dimension.
     */
    public int layoutWidth;
    public int layoutHeight;
    public int offsetX;
    public int marginTop;
    protected boolean closed = false;
    public boolean loaded = false;
    /**
     * Shared by every instance: dismissAllPopups reaches popups registered by any layout, and
     * entries leave the list only through removePopup.
     */
    private static volatile ArrayList<PopupWindow> popupWindows = new ArrayList<PopupWindow>();

    public AdWebLayout(Context context) {
        super(context);
    }

    public AdWebLayout(Activity activity, AdPopup window, VideoData data, CallBackListener listener) {
        super(activity);
        activityRef = new WeakReference(activity);
        this.popupWindow = window;
        this.videoData = data;
        this.listener = listener;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the content container horizontally inside this layout.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout = new RelativeLayout(activity);
        contentLayout.bringToFront();
        addView(contentLayout, params);
        if (window != null) {
            // Only a real window is registered, so dismissAllPopups never meets a null entry.
            addPopup(window);
            // The popup neither takes focus nor reacts to touches outside it, so it closes only
            // through onClick or outside code.
            this.popupWindow.setOutsideTouchable(false);
            this.popupWindow.setFocusable(false);
            this.popupWindow.setContentLayout(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the close icon and the web view use this listener, and a tap on a popup that is
        // already hidden does nothing.
        if ((this.popupWindow != null) && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    protected void showPage(final String url) {
        // This recreates the container if it was cleared. The constructor normally creates it.
        // The page is built in this layout's own activity, not the static one of the newest layout.
        if (contentLayout == null) {
            contentLayout = new RelativeLayout(getContext());
            this.addView(contentLayout);
        }
        // loaded is reset on each call to showPage.
        loaded = false;
        LayoutParams webParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // isFullScreen casts getContext() to Activity, so the layout must be built with an
        // Activity; the one-argument Context constructor makes no such check.
        if (isFullScreen((Activity) getContext())) {
            webParams.setMargins(0, 0, 0, 0);
        } else {
            int statusBarHeight = getStatusBarHeight();
            webParams.setMargins(0, statusBarHeight, 0, 0);
        }
        showWebView(getContext(), url);
    }

    protected void showWebView(final Context context, final String url) {
        try {
            // Width and height come from setSize and size the whole page: the header row plus the
            // web view.
            LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
            final LinearLayout topLayout = new LinearLayout(context);
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            CloseIconView closeIcon = new CloseIconView(context);
            closeIcon.setOnClickListener(this);
            int closeHeight = DensityUtil.dip2px(context, 25.0F);
            int closeWidth = DensityUtil.dip2px(context, 25.0F);
            LayoutParams closeParams = new LayoutParams(closeWidth, closeHeight);
            closeParams.topMargin = DensityUtil.dip2px(context, 2.0F);
            closeParams.rightMargin = DensityUtil.dip2px(context, 2.0F);
            topLayout.addView(closeIcon, closeParams);

            TextView titleTV = new TextView(context);
            // Two leading spaces keep the title away from the icon; a null videoData makes this
            // line throw, which the catch below turns into onFailed.
            titleTV.setText("  " + videoData.getTitle());
            titleTV.setTextColor(Color.BLACK);
            topLayout.addView(titleTV);

            final LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.addView(topLayout);

            webView = new WebView(context);
            // Both page builders give their WebView the same AdCloseHelper id.
            webView.setId(AdCloseHelper.WEB_VIEW_ID);
            LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(webParams);
            WebSettings setting = webView.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setAppCacheEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                // 处理链接：http(s) 页面在当前 WebView 中打开，apk 链接交给系统处理
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (!url.endsWith(".apk")) {
                            view.loadUrl(url);
                            return true;
                        }
                    }
                    if ((url.startsWith("http:") || url.startsWith("https:")) && url.endsWith(".apk")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // If no app can handle the link, the exception is only printed, and
                            // the URL still counts as handled.
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
            mainLayout.addView(webView);
            contentLayout.setBackgroundColor(Color.WHITE);
            contentLayout.addView(mainLayout, params);
            webView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(10100);
            removePageCache();
        }
    }

    /**
     * Builds a separate, unattached layout: a TextView above a WebView with a blue background that
     * loads the URL. No WebViewClient is set here, so these links do not get the http and apk
     * routing used in showWebView.
     */
    protected View createWebLayout(Context context, String url) {
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setText("hello world");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webView = new WebView(context);
        webView.setId(AdCloseHelper.WEB_VIEW_ID);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        webView.setBackgroundColor(Color.BLUE);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(url);
        contentLayout.addView(textView, params);
        contentLayout.addView(webView);
        return contentLayout;
    }

    /**
     * Reads the status bar height through reflection on the platform's internal R$dimen class, and
     * returns 0 if any step fails.
     */
    private int getStatusBarHeight() {
        int height = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object object = dimenClass.newInstance();
            int dimenId = Integer.parseInt(dimenClass.getField("status_bar_height").get(object).toString());
            height = this.getContext().getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return height;
    }

    /**
     * Tests whether the FLAG_FULLSCREEN bit is set among the window's flags.
     */
    public static boolean isFullScreen(Activity activity) {
        int flag = activity.getWindow().getAttributes().flags;
        if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return true;
        }
        return false;
    }

    private void addPopup(PopupWindow paramPopupWindow) {
        if (popupWindows != null) {
            popupWindows.add(paramPopupWindow);
        }
    }

    public void removePopup(PopupWindow paramPopupWindow) {
        if (popupWindows != null) {
            popupWindows.remove(paramPopupWindow);
        }
    }

    public void dismissAllPopups() {
        // Dismissing a popup does not remove it from the list, so later calls dismiss it again.
        Iterator<PopupWindow> iterator = popupWindows.iterator();
        while (iterator.hasNext()) iterator.next().dismiss();
    }

    /**
     * The new size takes effect only when showWebView next builds the page.
     */
    public void setSize(Context context, int w, int h) {
        this.layoutWidth = w;
        this.layoutHeight = h;
    }

    /**
     * The URL becomes lastPageKey even when it replaces an existing entry. For example, putting A
     * and then B leaves lastPageKey as B, so removePageCache removes B and keeps A.
     */
    protected static void putPageCache(String url, AdPopupWindow value) {
        lastPageKey = url;
        if (pageCache == null) {
            Map<String, AdPopupWindow> map = new HashMap<String, AdPopupWindow>();
            map.put(url, value);
            pageCache = new SoftReference<Map<String, AdPopupWindow>>(map);
        } else {
            if (pageCache.get() != null) {
                pageCache.get().put(url, value);
            } else {
                Map<String, AdPopupWindow> map = new HashMap<String, AdPopupWindow>();
                map.put(url, value);
                pageCache = new SoftReference<Map<String, AdPopupWindow>>(map);
            }
        }
    }

    /**
     * Does nothing if the map was never made, was cleared by the garbage collector, or no longer
     * has the last key.
     */
    protected static void removePageCache() {
        if (pageCache != null && pageCache.get() != null) {
            Map<String, AdPopupWindow> map = pageCache.get();
            if (map.containsKey(lastPageKey)) {
                map.remove(lastPageKey);
            }
        }
    }
}
