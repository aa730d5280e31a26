/*
 * A RelativeLayout that hosts one ad page inside a popup window. The full constructor stores the
 * activity in a static weak reference, adds an inner contentLayer and registers the popup in a
 * static list. When a popup is given, it also makes the popup non-focusable and hooks its
 * dismissal. showContent, called by subclasses after setSize, fills contentLayer with a title row
 * holding a close icon, plus the WebView that loads the ad URL. Clicking the icon or the WebView
 * runs onClick, which dismisses the popup and reports a close event. A soft-referenced static map
 * caches popups by key, and sCurrentKey marks the last one cached so removeCachedView can drop it
 * on failure.
 */
package com.bridetra.alone.ssp.ad;

import android.annotation.SuppressLint;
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

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class BaseAdView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Held softly, so the whole map can be cleared under memory pressure. cacheView rebuilds it,
	 * and readers must null-check get().
	 */
	public static SoftReference<Map<String, AdPopupWindow>> sViewCache;
	/**
	 * Key from the latest cacheView call. removeCachedView removes only this key.
	 */
	public static String sCurrentKey;

	/**
	 * Static across all instances: each full constructor appends its popup, and dismissAllPopups
	 * walks the whole list.
	 */
	private static volatile ArrayList<PopupWindow> sPopupWindows = new ArrayList<PopupWindow>();
	/**
	 * Static, so every instance reads the activity of the most recently constructed BaseAdView.
	 * showContent and onClick dereference it and need a full constructor to have run first.
	 */
	private static WeakReference<Activity> sActivityRef;
	/**
	 * Pixel size for the web content, set by setSize. loadWebContent reads it, so setSize must
	 * come before showContent or the content block gets a size of 0 by 0.
	 */
	public int viewWidth;
	public int viewHeight;
	protected WindowManager windowManager;
	public int offsetX;
	public int offsetY;
	protected View headerView = null;
	protected View footerView = null;
	protected RelativeLayout contentLayer = null;
	protected boolean autoDismiss = true;
	Timer timer = new Timer();
	ProgressDialog loadingDialog;
	private WebView webView;
	private AdPopupWindow2 popupWindow = null;
	protected boolean isLoading = false;
	public boolean layoutPending = false;
	static int sFlag;
	static int sCounter;
	protected ViewData viewData;
	protected ViewEntity viewEntity;
	public TimeOutListener timeOutListener;

	public BaseAdView(Context paramContext) {
		super(paramContext);
	}

	@SuppressWarnings("deprecation")
	public BaseAdView(final Activity paramActivity,
			AdPopupWindow2 paramAdPopup, ViewData viewData,
			ViewEntity viewEntity, TimeOutListener timeOutListener) {
		super(paramActivity);
		sActivityRef = new WeakReference<Activity>(paramActivity);
		this.popupWindow = paramAdPopup;
		this.viewData = viewData;
		this.viewEntity = viewEntity;
		this.timeOutListener = timeOutListener;

		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				-2, -2);
		// Rule 14 is CENTER_HORIZONTAL and -2 above is WRAP_CONTENT, so contentLayer is centred
		// across the width at its natural size.
		localLayoutParams.addRule(14);
		this.contentLayer = new RelativeLayout(paramActivity);

		this.contentLayer.bringToFront();

		addView(this.contentLayer, localLayoutParams);
		registerPopup(paramAdPopup);
		// Focus and outside touch are turned off here. FullScreenAdView2 turns both back on after
		// this constructor returns.
		if (this.popupWindow != null) {
			this.popupWindow.setOutsideTouchable(false);
			this.popupWindow.setFocusable(false);
			this.popupWindow.attachView(this);
			this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// On dismissal, the host window's alpha is reset to 1.0 and AdSdk.skipBanner
					// is cleared.
					WindowManager.LayoutParams attributes = paramActivity
							.getWindow().getAttributes();
					attributes.alpha = 1.0f;
					paramActivity.getWindow().setAttributes(attributes);
					AdSdk.skipBanner = false;
				}
			});
		}
	}

	protected void showContent(String url) {
		// Creates contentLayer lazily, from the static activity reference, when the one-argument
		// constructor left it null.
		if (this.contentLayer == null) {
			this.contentLayer = new RelativeLayout(sActivityRef.get());
			addView(this.contentLayer);
		}
		this.layoutPending = false;
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				-2, -2);
		if (!isFullScreen(sActivityRef.get()))
			contentParams.setMargins(0, getStatusBarHeight(), 0, 0);
		else {
			contentParams.setMargins(0, 0, 0, 0);
		}
		loadWebContent(sActivityRef.get(), url);
	}

	@SuppressLint("NewApi")
	protected void loadWebContent(final Context context, String url) {

		try {
			// The outer block is sized from viewWidth and viewHeight. Inside it, a vertical
			// LinearLayout stacks the title row above the WebView, which fills what remains.
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
					viewWidth, viewHeight);

			LinearLayout titleRow = new LinearLayout(context);
			// 层次 2
			titleRow.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			titleRow.setOrientation(LinearLayout.HORIZONTAL);

			CloseIconView closeIconView = new CloseIconView(context);
			// The close icon uses this view as its listener, so tapping it runs onClick below.
			closeIconView.setOnClickListener(this);

			int size = DensityUtil.dip2px(context, 25);
			int margin = DensityUtil.dip2px(context, 2);

			RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(
					size, size);
			closeIconLayoutParams.topMargin = margin;
			closeIconLayoutParams.rightMargin = margin;

			titleRow.addView(closeIconView, closeIconLayoutParams);

			// 设置标题
			TextView titleView = new TextView(context);
			// Two leading spaces separate the title from the icon. A null title shows as the text
			// null through string concatenation.
			titleView.setText("  " + viewData.getTitle());
			titleView.setTextColor(Color.BLACK);
			titleRow.addView(titleView);

			// 层次1
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);

			layout.addView(titleRow);

			webView = new WebView(context);
			// This ID lets AdCloseHelper's Alt methods anchor to this WebView.
			webView.setId(AdCloseHelper.WEB_VIEW_ID);
			webView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			WebSettings webSettings = webView.getSettings();
		
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);
			// -1 is WebSettings.LOAD_DEFAULT, and scroll bar style 0 below is
			// SCROLLBARS_INSIDE_OVERLAY.
			webSettings.setCacheMode(-1);
			webSettings.setDefaultTextEncodingName("utf-8");
			webView.setScrollBarStyle(0);

			webView.loadUrl(url);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView,
						String str) {
					// An http or https link not ending in .apk loads in this same WebView, and one
					// ending in .apk goes to the system as an ACTION_VIEW intent. Any other scheme
					// returns true and is dropped. For example, a link ending in app.apk starts an
					// activity, while a mailto link does nothing.
					if (str.startsWith("http:") || str.startsWith("https:")) {
						if (!str.endsWith(".apk")) {
							webView.loadUrl(str);
							return true;
						}
					}

					// APK links are handed to the system
					if ((str.startsWith("http:") || str.startsWith("https:"))
							&& (str.endsWith(".apk")))
						try {
							Intent localIntent = new Intent(
									"android.intent.action.VIEW", Uri.parse(str));
							context.startActivity(localIntent);
							return true;
						} catch (Exception localException) {
							// A failed startActivity is only logged. Returning true still keeps
							// the WebView from loading the file itself.
							localException.printStackTrace();
							return true;
						}
					return true;
				}
			});

			layout.addView(webView);
			contentLayer.setBackgroundColor(Color.WHITE);
			contentLayer.addView(layout, webViewParams);
			webView.setOnClickListener(this);
		} catch (Exception e) {
			// Any exception while building the page reports code 10100 to the listener and drops
			// the popup cached under sCurrentKey. timeOutListener must be non-null on this path.
			e.printStackTrace();
			timeOutListener.onFailed(10100);
			removeCachedView();
		}
	}

	/**
	 * 动态生成布局
	 */
	protected View createWebLayout(Context context, String url) {
		// Returns a standalone vertical layout with a text line above a blue-backed WebView
		// loading url. It also replaces the webView field.
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		// 设置标题
		TextView content = new TextView(context);
		content.setText("hello world");
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 初始化webview
		webView = new WebView(context);
		webView.setId(AdCloseHelper.WEB_VIEW_ID);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		webView.setBackgroundColor(Color.BLUE);

		// 设置webview
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(-1);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.loadUrl(url);

		layout.addView(content, contentParams);
		layout.addView(webView);

		return layout;
	}

	/**
	 * 状态条高度
	 */
	@SuppressLint("NewApi")
	private int getStatusBarHeight() {
		int statusHeight = 0;
		try {
			// Looks up the internal status_bar_height dimension ID by reflection. If the class or
			// field cannot be reached, the exception is logged and 0 is returned.
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			Field localField = localClass.getField("status_bar_height");
			int dimenId = Integer.parseInt(localField.get(localObject).toString());
			statusHeight = getContext().getResources()
					.getDimensionPixelSize(dimenId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * 是否全屏
	 */
	public static boolean isFullScreen(Activity paramActivity) {
		// 0x400 is the value of FLAG_FULLSCREEN, so this tests whether that one flag is set in the
		// window attributes.
		if ((0x400 & paramActivity.getWindow().getAttributes().flags) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
			return true;
		return false;
	}

	/**
	 * 注册弹出窗口
	 */
	private void registerPopup(PopupWindow paramPopupWindow) {
		if (sPopupWindows != null)
			sPopupWindows.add(paramPopupWindow);
	}

	/**
	 * 去除弹出窗口
	 */
	public void unregisterPopup(PopupWindow paramPopupWindow) {
		if (sPopupWindows != null)
			sPopupWindows.remove(paramPopupWindow);
	}

	/**
	 * 消失所有弹出窗口
	 */
	public void dismissAllPopups() {
		// Dismisses every registered popup but leaves it in the list; only unregisterPopup removes
		// entries.
		Iterator<PopupWindow> localIterator = sPopupWindows.iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;
			localIterator.next().dismiss();
		}
	}

	@Override
	public void onClick(View paramView) {
		// Acts only while the popup is showing, so a click after dismissal reports nothing.
		if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
			this.popupWindow.dismiss();
			AdSdk.skipBanner = false;
			// The event code depends on the entity type, and for type 0 also on its position (2
			// versus anything else). Types other than 0, 1 and 2 dismiss without reporting.
			switch (this.viewEntity.getType()) {
			case 0:
				if (this.viewEntity.getPostion() == 2)
					AdSdk.getInstance().reportEvent(sActivityRef.get(),1020411,
							this.viewData.getBidId(), "bridetra", 0L, 0);
				else
					AdSdk.getInstance().reportEvent(sActivityRef.get(),1040411,
							this.viewData.getBidId(), "bridetra", 0L, 0);
				break;
			case 1:
				AdSdk.getInstance().reportEvent(sActivityRef.get(),1051411,
						this.viewData.getBidId(), "bridetra", 0L, 0);
				break;
			case 2:
				AdSdk.getInstance().reportEvent(sActivityRef.get(),1062411,
						this.viewData.getBidId(), "bridetra", 0L, 0);
				break;
			}
		}
	}

	/**
	 * 设置尺寸
	 */
	public void setSize(Context paramContext, int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	protected static void cacheView(String key, AdPopupWindow paramAdPopup) {
		sCurrentKey = key;
		// There are three cases. With no reference yet, or with a reference whose map was
		// collected, a fresh map is created holding just this entry. Otherwise the entry goes into
		// the live map, replacing any popup under the same key.
		if (sViewCache == null) {
			Map<String, AdPopupWindow> localHashMap = new HashMap<String, AdPopupWindow>();
			localHashMap.put(key, paramAdPopup);
			sViewCache = new SoftReference<Map<String, AdPopupWindow>>(
					localHashMap);
			return;
		}else if(sViewCache.get() != null){
			sViewCache.get().put(key, paramAdPopup);
		}else{
			Map<String, AdPopupWindow> localHashMap = new HashMap<String, AdPopupWindow>();
			localHashMap.put(key, paramAdPopup);
			sViewCache = new SoftReference<Map<String, AdPopupWindow>>(
					localHashMap);
		}
	}

	protected static void removeCachedView() {
		// Does nothing when the map was never created or has been collected.
		if ((sViewCache == null) || (sViewCache.get() == null))
			return;
		Map<String, AdPopupWindow> localMap = sViewCache.get();
		if (localMap.containsKey(sCurrentKey))
			localMap.remove(sCurrentKey);
	}
}
