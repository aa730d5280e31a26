/*
 * Shows one ad inside a popup window. The constructor sets the AdPopupWindow's focus, back-key and
 * dimming behaviour from the entity state. loadAdByType or restoreAd then either starts an
 * ImageLoader fetch, whose LoadCallback methods feed showAd, or goes straight to the WebView path
 * through showAdView. The image, gif and web renderers add the content view to adContainer, attach
 * either a countdown (state 2) or a close icon, call AdActionHandler.showContainer and report the
 * impression. The TimeOutListener hears 1 for a skip, back-key dismissal or countdown end, 2 for
 * an ad click, and onFailed with a numeric code on failure. The activity reference, popup list and
 * keyed popup cache are static, so every instance shares them.
 */
package com.bridetra.alone.ssp.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as its own click listener for the close button and content views, its own LoadCallback
 * for ImageLoader, and a ConfirmListener whose two methods do nothing.
 */
public class AdView2 extends RelativeLayout implements View.OnClickListener, ImageLoader.LoadCallback, ConfirmListener {


	/**
	 * Pixel size of the ad content, set by setAdSize. Most layouts below use these as exact sizes,
	 * so they must be set before an ad is shown; left at 0 they give a zero-sized view.
	 */
	public int adWidth, adHeight;
	protected View contentView = null;

	protected View anchorView = null;
	protected RelativeLayout adContainer = null;
	protected boolean enabled = true;
	/**
	 * Read only by SkipCountdownTimer.onFinish, to remove the skip view when there is no popup.
	 */
	protected WindowManager windowManager;
	/**
	 * These three views are created on first use and kept. showAd clears adContainer first, so
	 * re-adding a kept view does not break the one-parent rule of ViewGroup.addView.
	 */
	private ImageView imageView;
	private GifImageView gifView;
	private WebView webView;
	private AdPopupWindow popup = null;
	private TextView countdownView = null;
	/**
	 * Set when the skip button is pressed. The countdown runnable checks it on each tick and then
	 * stops without reporting a timeout.
	 */
	protected boolean closed = false;
	/**
	 * Shared by all instances: the constructor appends each popup it is given, and
	 * dismissAllPopups dismisses every one still listed.
	 */
	private static volatile ArrayList<PopupWindow> popupWindows = new ArrayList();
	/**
	 * Keyed by ad id through putPopup. clearPopupCache removes only the entry under currentKey,
	 * which is the id most recently passed to putPopup by any instance.
	 */
	public static HashMap<String, AdPopupWindow> popupCache;
	public static String currentKey;
	/**
	 * The constructor does not store its entity argument. This field is set only by loadAdByType
	 * and restoreAd, and the click, skip and load callbacks read it.
	 */
	protected ViewEntity entity;
	protected ViewData data;
	public TimeOutListener timeoutListener;
	private Activity activity;
	public boolean showTitle = false;
	/**
	 * Seconds already counted by the showCountdown loop; reset to 0 each time a countdown starts.
	 */
	private int elapsedSeconds = 0;
	static int countdownSeconds = 0;
	static int countdownInterval;
	/**
	 * Static, so each new instance replaces it for all instances. The methods below read the
	 * activity through this reference, not through the activity field.
	 */
	private static WeakReference<Activity> activityRef;

	public AdView2(Context context) {
		super(context);
	}

	/**
	 * popupWindow must not be null, because popup.setAdView is called on it directly. State 1
	 * makes a dimmed, focusable full-screen popup. State 0 keeps the popup unfocusable but lets
	 * its content view catch the back key.
	 */
	public AdView2(final Activity c, AdPopupWindow popupWindow, ViewData data, ViewEntity entity, final TimeOutListener listener) {
		super(c);
		activity = c;
		activityRef = new WeakReference<Activity>(c);
		this.popup = popupWindow;
		this.data = data;
		this.timeoutListener = listener;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adContainer = new RelativeLayout(c);
		adContainer.bringToFront();

		addView(adContainer, params);

		// The popup stays in the shared list until removePopup is called with it.
		addPopup(popupWindow);
		popup.setAdView(this);
		if (popupWindow != null) {
			// In state 1 the activity window drops to 0.5 alpha; the dismiss listener below sets
			// it back to 1.0.
			if (entity.getState() == 1) {
				//获取当前Activity的窗口属性
				WindowManager.LayoutParams w = activityRef.get().getWindow().getAttributes();
				//设置半透明效果
				w.alpha = 0.5f;
				activityRef.get().getWindow().setAttributes(w);
				// Full width and the screen's height. Focus is needed so the back key reaches this
				// view's key listener.
				popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setHeight(DensityUtil.getScreenHeight(c));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				setFocusable(true);
				setFocusableInTouchMode(true);
				setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// onKey fires for both the down and up events of one press. The isShowing
						// check means only the first of them dismisses the popup and reports 1.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (popupWindow != null) {
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
									listener.onClick(1);
								}
							}
						}
						// Returning false leaves the key event unconsumed.
						return false;
					}
				});
			} else if (entity.getState() == 0) {

				// In state 0 the popup stays unfocusable. update applies this to a popup that is
				// already showing, and the back-key listener goes on its content view instead of
				// this view.
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(false);
				popupWindow.update();
				if (popupWindow.getContentView() != null) {
					popupWindow.getContentView().setFocusable(true);
					popupWindow.getContentView().setFocusableInTouchMode(true);
					popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (popupWindow != null) {
									if (popupWindow.isShowing()) {
										popupWindow.dismiss();
										listener.onClick(1);
									}
								}
							}
							return false;
						}
					});
				}
			} else {
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(false);
			}

			// Restores full alpha on every dismissal, whatever the state; only state 1 lowered it.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					//获取当前Activity的窗口属性
					WindowManager.LayoutParams w = c.getWindow().getAttributes();
					//去除半透明效果
					w.alpha = 1.0f;
					c.getWindow().setAttributes(w);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {


		switch (v.getId()) {
			case AdCloseHelper.CLOSE_BUTTON_ID:  // 跳过按钮点击上报
				// The skip event code depends on the entity state and, for state 0, on position 2.
				// A state outside 0-2 reports nothing, but the close still goes ahead.
				switch (entity.getState()) {
					case 0:
						if (entity.getPostion() == 2) {
							AdSdk.getInstance().reportEvent(activityRef.get(), 1020502, data.getBidId(), "acme", 0, 0);
						} else {
							AdSdk.getInstance().reportEvent(activityRef.get(), 1040502, data.getBidId(), "acme", 0, 0);
						}
						break;
					case 1:
						AdSdk.getInstance().reportEvent(activityRef.get(), 1051502, data.getBidId(), "acme", 0, 0);
						break;
					case 2:
						AdSdk.getInstance().reportEvent(activityRef.get(), 1062503, data.getBidId(), "acme", 0, 0);
						break;
				}
				// The listener is told 1 for a skip, the same code used for back-key dismissal and
				// countdown timeout; closed ends a running countdown so it does not tell it again.
				closed = true;
				timeoutListener.onClick(1);
				// This is an exact class check, so subclasses of AppBannerPopup do not take this
				// branch. It clears the shared showing flag and cancels the pending banner timeout
				// task.
				if (getClass().equals(AppBannerPopup.class)) {
					AdSdk.isShowing = false;
					// 取消banner 超时
					if (AdSdk.getInstance().timerTask != null) {
						AdSdk.getInstance().timerTask.cancel();
						AdSdk.getInstance().timerTask = null;
					}
				}

				AdActionHandler.dismissPopup(popup);
				break;

			case AdCloseHelper.ANCHOR_VIEW_ID:
			case AdCloseHelper.CARD_VIEW_ID:

				handleAdClick();
				break;
		}
	}

	/**
	 * Opens the target by clickThrut: 1 runs the jump action, 2 calls openInBrowser and 3 opens
	 * the deep link. The event code is chosen by entity type, whereas onClick keys on state. Any
	 * other clickThrut opens nothing but still sends click tracking and notifies the listener.
	 */
	private void handleAdClick() {
		// 按跳转方式打开广告并上报点击
		if (data.getClickThrut() == 1) {
			AdActionHandler.openJumpAction(activityRef.get(), data.getJumpAction());
			switch (entity.getType()) {
				case 0:
					if (entity.getPostion() == 2) {
						AdSdk.getInstance().reportEvent(activityRef.get(), 1020410, data.getBidId(), "acme", 0, 0);
					} else {
						AdSdk.getInstance().reportEvent(activityRef.get(), 1040410, data.getBidId(), "acme", 0, 0);
					}
					break;
				case 1:
					AdSdk.getInstance().reportEvent(activityRef.get(), 1051410, data.getBidId(), "acme", 0, 0);
					break;
				case 2:
					AdSdk.getInstance().reportEvent(activityRef.get(), 1062410, data.getBidId(), "acme", 0, 0);
					break;
			}
		} else if (data.getClickThrut() == 2) {
			AdActionHandler.openInBrowser(activityRef.get(), data.getJumpAction(), data.getTitle());
			switch (entity.getType()) {
				case 0:
					if (entity.getPostion() == 2) {
						AdSdk.getInstance().reportEvent(activityRef.get(), 1020420, data.getBidId(), "acme", 0, 0);
					} else {
						AdSdk.getInstance().reportEvent(activityRef.get(), 1040420, data.getBidId(), "acme", 0, 0);
					}
					break;
				case 1:
					AdSdk.getInstance().reportEvent(activityRef.get(), 1051420, data.getBidId(), "acme", 0, 0);
					break;
				case 2:
					AdSdk.getInstance().reportEvent(activityRef.get(), 1062420, data.getBidId(), "acme", 0, 0);
					break;
			}

		} else if (data.getClickThrut() == 3) {
			AdActionHandler.openDeepLink(activityRef.get(), data.getJumpAction(), data.getDeepLink());
			switch (entity.getType()) {
				case 0:
					if (entity.getPostion() == 2) {
						AdSdk.getInstance().reportEvent(activityRef.get(), 1020503, data.getBidId(), "acme", 0, 0);
					} else {
						AdSdk.getInstance().reportEvent(activityRef.get(), 1040503, data.getBidId(), "acme", 0, 0);
					}
					break;
				case 1:
					AdSdk.getInstance().reportEvent(activityRef.get(), 1051503, data.getBidId(), "acme", 0, 0);
					break;
				case 2:
					AdSdk.getInstance().reportEvent(activityRef.get(), 1062504, data.getBidId(), "acme", 0, 0);
					break;
			}
		}
		// 点击上报
		ClickEvent click = new ClickEvent();
		// The click trackers are sent for every click, whichever branch ran above.
		click.callbackUrls = data.getClkTrack();
		click.adId = data.getBidId();
		ReportManager.getInstance().reportClick(activityRef.get(), click);

		timeoutListener.onClick(2);

		// Only type 2 closes the popup after a click; other types stay on screen.
		if (entity.getType() == 2) {
			AdActionHandler.dismissPopup(popup);
		}
	}

	/**
	 * A dialog appears only when the apk object is absent or empty and the device is not on Wi-Fi.
	 * With a network, the user is asked to confirm downloading over mobile data; without one, a
	 * no-network notice is shown. In both cases null is returned. A present apk object is parsed
	 * with no network check.
	 */
	private AdApkEntity prepareDownload(Activity activity, ViewData data, ConfirmListener listener) {
		AdApkEntity adApkEntity = null;
		JSONObject jsonObject = data.getApk();
		if (jsonObject == null || !AppUtils.isNotEmpty(jsonObject.toString())) {

			if (!NetworkUtils.isWifi(activity)) {
				if (NetworkUtils.isNetworkAvailable(activity)) {
					AdActionHandler.showConfirmDialog(activity, listener, "您当前使用的是非WIFI环境，下载会消耗流量，是否继续下载", true);
				} else {
					AdActionHandler.showConfirmDialog(activity, listener, "本地无可用网络，请检测网络连接", false);
				}
			}

		} else {
			adApkEntity = ResponseParser.parseGameInfo(jsonObject);
		}
		return adApkEntity;
	}


	/**
	 * 自定义倒计时
	 */

	public void showCountdown(final int seconds, int jumpFlag) {
		try {
			RelativeLayout reLayout = new RelativeLayout(getContext());
			int width = DensityUtil.dip2px(activityRef.get(), 75);
			int height = DensityUtil.dip2px(activityRef.get(), 35);
			RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(width, height);

			reParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			int margin = DensityUtil.dip2px(getContext(), 3);
			if (jumpFlag == 2) {
				TextView exitTxt = new TextView(activityRef.get());
				exitTxt.setText("跳过");
				exitTxt.setTextSize(16);
				exitTxt.setId(AdCloseHelper.CLOSE_BUTTON_ID);
				exitTxt.setTextColor(Color.WHITE);
				exitTxt.setBackgroundColor(Color.argb(64, 0, 0, 0));
				exitTxt.setOnClickListener(this);
				exitTxt.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				skipParams.setMargins(margin, margin, margin, margin);
				skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				skipParams.width = DensityUtil.dip2px(activityRef.get(), 45);
				skipParams.height = DensityUtil.dip2px(activityRef.get(), 25);

				reLayout.addView(exitTxt, skipParams);
			}
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			countdownView = new TextView(getContext());
			countdownView.setTextSize(14);
			countdownView.setTextColor(Color.WHITE);
			countdownView.setGravity(Gravity.CENTER);
			rlParams.setMargins(margin, DensityUtil.dip2px(getContext(), 5), margin, margin);

			if (jumpFlag == 2) {
				rlParams.addRule(RelativeLayout.LEFT_OF, AdCloseHelper.CLOSE_BUTTON_ID);
			} else {
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			reLayout.addView(countdownView, rlParams);
			TextView txt = new TextView(getContext());
			RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The small ad label is placed against the bottom-right of the content view, which the
			// image and gif renderers add under ANCHOR_VIEW_ID before calling here.
			txtParams.addRule(RelativeLayout.ALIGN_BOTTOM, AdCloseHelper.ANCHOR_VIEW_ID);
			txtParams.addRule(RelativeLayout.ALIGN_RIGHT, AdCloseHelper.ANCHOR_VIEW_ID);
			txt.setText("广告");
			txt.setTextColor(Color.BLACK);
			txt.setTextSize(10);
			adContainer.addView(txt, txtParams);
			adContainer.addView(reLayout, reParams);

			elapsedSeconds = 0;
			countdownView.setText(seconds + "");
			final Handler handler = new Handler();
			// The first run is immediate, then once every 1000 ms. With seconds = 3 the text reads
			// 3, 2, 1 and 0 at 0, 1, 2 and 3 s. At 4 s elapsedSeconds is 4, so the popup is
			// dismissed, the timeout event is reported, the listener is told 1 and nothing is
			// re-posted.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A skip press sets closed, so the loop stops here without also reporting a
					// timeout.
					if (closed) {
						return;
					}
					if (seconds >= elapsedSeconds) {
						countdownView.setText((seconds - elapsedSeconds) + "");
						elapsedSeconds++;
						handler.postDelayed(this, 1000);
					} else {
						if (popup != null && popup.isShowing()) {
							try {
								popup.dismiss();
								//广告时间跳转上报
								AdSdk.getInstance().reportEvent(activityRef.get(), 1062501, data.getBidId(), "acme", 0, 0);
							} catch (Exception e) {
								e.printStackTrace();
								Logger.error(AdView2.class.getSimpleName(), "window is Exception");
							}
						}
						// The listener is told 1 even when the popup was already gone or its
						// dismissal threw.
						timeoutListener.onClick(1);
					}
					// After the re-posting branch, seconds - elapsedSeconds is at least -1, so
					// this removal happens only when seconds starts below -1. The timeout branch
					// posts nothing, so the loop ends there either way.
					if (seconds - elapsedSeconds < -1) {
						handler.removeCallbacks(this);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {

		// A null bitmap means the load failed. The listener gets 10008, the cached popup entry is
		// dropped, onClick runs, the popup is dismissed and a failure event is reported by state.
		if (bitmap == null) {
			timeoutListener.onFailed(10008);
			clearPopupCache();
			// A freshly made View has the id View.NO_ID, so whether any branch of onClick runs
			// depends on the AdCloseHelper id values.
			onClick(new View(activityRef.get()));
			AdActionHandler.dismissPopup(popup);


			if (entity.getState() == 1) {
				AdSdk.getInstance().reportEvent(activityRef.get(), 1051303, data.getBidId(), "acme", 0, 0);
			} else if (entity.getState() == 0) {
				if (entity.getPostion() == 2) {
					AdSdk.getInstance().reportEvent(activityRef.get(), 1020302, data.getBidId(), "acme", 0, 0);
				} else {
					AdSdk.getInstance().reportEvent(activityRef.get(), 1040302, data.getBidId(), "acme", 0, 0);
				}
			} else if (entity.getState() == 2) {
				AdSdk.getInstance().reportEvent(activityRef.get(), 1062302, data.getBidId(), "acme", 0, 0);
			}

		} else {
			showAd(bitmap, null, entity, "");
		}

	}

	@Override
	public void onGifLoaded(GifDrawable gif, String url) {

		// Same failure handling as onBitmapLoaded, but the popup is not dismissed and no event is
		// reported.
		if (gif == null) {
			timeoutListener.onFailed(10008);
			clearPopupCache();
			onClick(new View(activityRef.get()));
		} else {
			showAd(null, gif, entity, "");
		}
	}

	@Override
	public void onVideoCached(String id, String path) {
		// An empty path counts as a failed video cache. On success the path goes to showAd, which
		// does not read it.
		if (!AppUtils.isNotEmpty(path)) {
			timeoutListener.onFailed(10008);
			clearPopupCache();
			onClick(new View(activityRef.get()));
		} else {
			showAd(null, null, entity, path);
		}
	}


	/**
	 * Starts loading by type and always returns false. The outcome arrives later through the
	 * LoadCallback methods, or at once for web types 4 and 5 and for type 6. showAd branches on
	 * data.getBtype(), not on this type; restoreAd passes the btype itself.
	 */
	protected boolean loadAdByType(String url, ViewEntity entity, int type) {
		this.entity = entity;

		Log.i("adview", "展示广告 url :" + url +" btype : " +type);

		int timeout = AdHostConfig.loadTimeout;
		// State 2 uses retryInterval as the loader timeout instead of loadTimeout.
		if (entity.getState() == 2) {
			timeout = AdHostConfig.retryInterval;
		}

		// 4、5 为网页广告，其余类型先加载素材，结果在回调中处理
		if (type == 4 || type == 5) {
			showAdView(entity, url);
		} else if (type == 6) {
			// Type 6 loads nothing: it drops the cached popup entry and calls showAd with no
			// material. There, states 1 and 2 skip btype 6 without any listener call.
			clearPopupCache();
			showAd(null, null, entity, "");
		} else {
			if (type == 2) {
				ImageLoader.getInstance().loadGif(url, activityRef.get(), this, 0, timeout);
			} else if (type == 1) {
				ImageLoader.getInstance().loadBitmap(url, activityRef.get(), this, 0, timeout);
			} else if (type == 3) {
				// Type 3 is also fetched as a bitmap; in state 0 showAd turns it into a card.
				ImageLoader.getInstance().loadBitmap(url, activityRef.get(), this, 0, timeout);
			} else {
				// Any type outside 1-6 fails at once with 10006.
				timeoutListener.onFailed(10006);
				clearPopupCache();
			}
		}
		return false;
	}


	/**
	 * Places adContainer below the status bar unless the window is full-screen. It is centred for
	 * state 1 and centred horizontally otherwise. Only web btypes 4 and 5 are then rendered. A
	 * state outside 0-2 gets no listener call at all.
	 */
	protected void showAdView(ViewEntity entity, String url) {
		if (adContainer == null) {
			adContainer = new RelativeLayout(activityRef.get());
			addView(adContainer);
		}
		showTitle = false;
		RelativeLayout.LayoutParams lpParentChild = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (isFullScreen(activityRef.get())) {
			lpParentChild.setMargins(0, 0, 0, 0);
		} else {
			lpParentChild.setMargins(0, getStatusBarHeight(), 0, 0);
		}
		if (entity.getState() == 1) {
			lpParentChild.addRule(RelativeLayout.CENTER_IN_PARENT);
			adContainer.setLayoutParams(lpParentChild);
		} else {
			lpParentChild.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adContainer.setLayoutParams(lpParentChild);
		}
		if (entity.getState() == 2) {
			if (data.getBtype() == 4 || data.getBtype() == 5) {
				showWebAd(activityRef.get(), entity, data);
			} else {
				timeoutListener.onFailed(10006);
				clearPopupCache();
			}
		}
		if (entity.getState() == 0) {
			if (data.getBtype() == 4 || data.getBtype() == 5) {
				showWebAd(activityRef.get(), entity, data);
			} else {
				timeoutListener.onFailed(10006);
				clearPopupCache();
			}
		}
		if (entity.getState() == 1) {
			if (data.getBtype() == 4 || data.getBtype() == 5) {
				showWebAd(activityRef.get(), entity, data);
			} else {
				timeoutListener.onFailed(10006);
				clearPopupCache();
			}
		}
	}

	protected void showWebAd(final Context context, ViewEntity entity, ViewData data) {
		try {
			// Every state gets adWidth x adHeight here, since rlHeight is simply adHeight.
			int rlHeight = adHeight;

			RelativeLayout.LayoutParams rlParams;
			if (entity.getState() == 2) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			} else if (entity.getState() == 1) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, rlHeight);
			} else if (entity.getState() == 0) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			} else {
				rlParams = new RelativeLayout.LayoutParams(adWidth, rlHeight);
			}

			// The WebView and its settings are set up once per instance; later calls only load new
			// content. shouldOverrideUrlLoading keeps each followed link inside this same WebView.
			if (webView == null) {
				webView = new WebView(context);
				webView.setId(AdCloseHelper.WEB_VIEW_ID);
				WebSettings settings = webView.getSettings();

				settings.setJavaScriptEnabled(true);
				settings.setAppCacheEnabled(true);
				settings.setDomStorageEnabled(true);
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
				settings.setDefaultTextEncodingName("utf-8");
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});


			}
			// Btype 5 shows inline HTML and btype 4 loads the resource URL. Any other btype leaves
			// the WebView's current page in place.
			if (data.getBtype() == 5) {
				webView.loadData(data.getHtmlCode(), "text/html; charset=UTF-8", null);
			} else if (data.getBtype() == 4) {
				webView.loadUrl(data.getResUrl());
			}

			adContainer.addView(webView, rlParams);
			webView.setOnClickListener(this);
			// The touch listener, not onClick, runs handleAdClick, once on every ACTION_DOWN.
			// Returning false lets the WebView still handle the touch, so one tap both opens the
			// ad target and acts inside the page.
			webView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						handleAdClick();
					}

					return false;
				}
			});

			// State 2 gets the countdown, whose end closes the popup. Other states get a close
			// icon, posted to the main thread, unless close is 1.
			if (entity.getState() == 2) {
				showCountdown(data.getShowTime(), data.getClose());
			} else {
				if (data.getClose() != 1) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							CloseIconView icon = new CloseIconView(context);
							AdCloseHelper.attachCloseButtonAlt(context, icon, AdView2.this, adContainer, entity.getState() == 1, data);
						}
					});
				}
			}
			// On the path through showAdView this is false, because showAdView clears it before
			// calling here.
			if (showTitle) {
				AdCloseHelper.addLabelStub(context, data.getTitle(), data.getSubTitle(), adContainer);
			}

			AdActionHandler.showContainer(adContainer);
			// 曝光上报
			AdTrackInfo bean = new AdTrackInfo();
			bean.callbackUrls = data.getImpTrack();
			bean.nurls = data.getNurls();
			bean.adId = data.getBidId();

			// onSuccess is called before the impression is sent. An exception anywhere earlier in
			// the try block leads to onFailed(10100) instead.
			timeoutListener.onSuccess(data.getBidId());
			ReportManager.getInstance().reportShow(context, bean);
		} catch (Exception e) {
			e.printStackTrace();
			timeoutListener.onFailed(10100);
			clearPopupCache();
		}
	}


	protected void showAd(Bitmap bitmap, GifDrawable gif, ViewEntity entity, String videoPath) {

		if (adContainer == null) {
			adContainer = new RelativeLayout(activityRef.get());
			addView(adContainer);
		}

		// Removing all children first means a repeated show replaces the previous content, and the
		// kept image and gif views can be added again.
		adContainer.removeAllViews();

		showTitle = false;
		RelativeLayout.LayoutParams lpParentChild = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (isFullScreen(activityRef.get())) {
			lpParentChild.setMargins(0, 0, 0, 0);
		} else {
			lpParentChild.setMargins(0, getStatusBarHeight(), 0, 0);
		}
		if (entity.getState() == 1) {
			lpParentChild.addRule(RelativeLayout.CENTER_IN_PARENT);
			adContainer.setLayoutParams(lpParentChild);
		} else {
			lpParentChild.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adContainer.setLayoutParams(lpParentChild);
		}
		// State 0: btype 3 becomes a card built by AdCardBuilder, and its impression is reported
		// right here. Btypes 1 and 4 are shown as images and btype 2 as a gif.
		if (entity.getState() == 0) {
			if (data.getBtype() == 3) {
				AdDisplayInfo info = createAdInfo(bitmap);
				AdCardBuilder.buildCard(activityRef.get(), info);
				AdActionHandler.showContainer(adContainer);
				AdTrackInfo bean = new AdTrackInfo();
				bean.callbackUrls = data.getImpTrack();
				bean.nurls = data.getNurls();
				bean.adId = data.getBidId();
				timeoutListener.onSuccess(data.getBidId());
				ReportManager.getInstance().reportShow(activityRef.get(), bean);
			} else if (data.getBtype() == 1) {
				this.showImageAd(activityRef.get(), bitmap, entity, data);
			} else if (data.getBtype() == 2) {
				this.showGifAd(activityRef.get(), gif, entity, data);
			} else if (data.getBtype() == 4) {
				this.showImageAd(activityRef.get(), bitmap, entity, data);
			} else {
				timeoutListener.onFailed(10006);
				clearPopupCache();
			}
		} else if (entity.getState() == 1) {
			// State 1 reports this event before rendering, whatever the btype, even one that then
			// fails.
			AdSdk.getInstance().reportEvent(activityRef.get(), 1051302, data.getBidId(), "acme", 0, 0);
			if (data.getBtype() == 3) {
				// In state 1 only btypes 3 and 1 get the title and subtitle label.
				showTitle = true;
				this.showImageAd(activityRef.get(), bitmap, entity, data);
			} else if (data.getBtype() == 1) {
				showTitle = true;
				this.showImageAd(activityRef.get(), bitmap, entity, data);
			} else if (data.getBtype() == 2) {
				this.showGifAd(activityRef.get(), gif, entity, data);
			} else if (data.getBtype() == 6) {
				// 类型 6 在此不做处理
			} else if (data.getBtype() == 4) {
				this.showImageAd(activityRef.get(), bitmap, entity, data);
			} else {
				timeoutListener.onFailed(10006);
				clearPopupCache();
			}
		} else if (entity.getState() == 2) {
			if (data.getBtype() == 6) {
				// 类型 6 在此不做处理
			} else if (data.getBtype() == 1 || data.getBtype() == 3) {
				this.showImageAd(activityRef.get(), bitmap, entity, data);
			} else if (data.getBtype() == 2) {
				this.showGifAd(activityRef.get(), gif, entity, data);
			} else {
				timeoutListener.onFailed(10006);
				clearPopupCache();
			}

		} else {
			// States outside 0-2 fail with 10007 rather than 10006.
			timeoutListener.onFailed(10007);
			clearPopupCache();
		}

	}

	/**
	 * 获取状态栏高度
	 *
	 * @return 状态栏高度，获取失败时为 0
	 */
	private int getStatusBarHeight() {
		// Reads the internal status_bar_height dimension id by reflection and converts it to
		// pixels. Any failure along the way leaves the result at 0.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getContext().getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}


	/**
	 * 判断当前窗口是否设置了全屏标记
	 */
	public static boolean isFullScreen(Activity activity) {
		// Only FLAG_FULLSCREEN on the window attributes is checked.
		if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示gif广告
	 */
	private void showGifAd(final Context context, GifDrawable gif, final ViewEntity entity, final ViewData data) {
		try {
			int w = gif.getIntrinsicWidth();

			// The ratio-based height is used only for state 1 and for states outside 0-2; states 0
			// and 2 take adHeight as given.
			int rlHeight = DensityUtil.calcRatioSize(gif, adWidth, adHeight);

			RelativeLayout.LayoutParams rlParams;
			if (entity.getState() == 2) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			} else if (entity.getState() == 1) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, rlHeight);
			} else if (entity.getState() == 0) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			} else {
				rlParams = new RelativeLayout.LayoutParams(adWidth, rlHeight);
			}
			// gifView is created only once; every call sets its gif, so a restored ad shows the new
			// gif, but later calls skip the centering rule.
			if (gifView == null) {
				gifView = new GifImageView(context);
				//设置广告内容的id
				gifView.setId(AdCloseHelper.ANCHOR_VIEW_ID);

				gifView.setOnClickListener(this);
				gifView.setScaleType(ImageView.ScaleType.MATRIX);
				rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			// The gif is drawn as the view's background, so the MATRIX scale type has no effect on
			// it.
			gifView.setBackgroundDrawable(gif);

			//将图片部件添加到adContainer中，设置了rlParams布局
			adContainer.addView(gifView, rlParams);
			gifView.setOnClickListener(this);

			if (entity.getState() == 2) {
				showCountdown(data.getShowTime(), data.getClose());
			} else {
				if (data.getClose() != 1) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							CloseIconView icon = new CloseIconView(context);
							// The gif and image paths use attachCloseButton; the web path uses
							// attachCloseButtonAlt.
							AdCloseHelper.attachCloseButton(context, icon, AdView2.this, adContainer, entity.getState() == 1, data);
						}
					});
				}
			}
			if (showTitle) {
				AdCloseHelper.addLabelStub(context, data.getTitle(), data.getSubTitle(), adContainer);
			}

			AdActionHandler.showContainer(adContainer);

			// 曝光上报
			AdTrackInfo bean = new AdTrackInfo();
			bean.callbackUrls = data.getImpTrack();
			bean.nurls = data.getNurls();
			bean.adId = data.getBidId();
			timeoutListener.onSuccess(data.getBidId());
			ReportManager.getInstance().reportShow(context, bean);
		} catch (Exception e) {
			e.printStackTrace();
			timeoutListener.onFailed(10100);
			clearPopupCache();
		}
	}

	/**
	 * 展示图片广告
	 *
	 * @param context    上下文
	 * @param bitmap     图片
	 * @param entity     广告类型
	 * @param data       广告控件数据
	 */
	protected void showImageAd(final Context context, Bitmap bitmap, final ViewEntity entity,
	                           final ViewData data) {
		try {
			// As with gifs, the ratio height applies only to state 1 and to states outside 0-2.
			int rlHeight = DensityUtil.calcBitmapRatioSize(bitmap, adWidth, adHeight);

			RelativeLayout.LayoutParams rlParams;
			if (entity.getState() == 2) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			} else if (entity.getState() == 1) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, rlHeight);
			} else if (entity.getState() == 0) {
				rlParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			} else {
				rlParams = new RelativeLayout.LayoutParams(adWidth, rlHeight);
			}
			// This top margin sits inside adContainer, which showAd already places below the
			// status bar, so in a non-full-screen window the two margins add up.
			if (isFullScreen(activityRef.get())) {
				rlParams.setMargins(0, 0, 0, 0);
			} else {
				rlParams.setMargins(0, getStatusBarHeight(), 0, 0);
			}
			// Both branches set the same properties, so a kept imageView gets the new bitmap, its
			// id and the centring rule on every call.
			if (imageView == null) {
				imageView = new ImageView(context);
				imageView.setId(AdCloseHelper.ANCHOR_VIEW_ID);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(bd);
				imageView.setOnClickListener(this);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);

				rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				imageView.setId(AdCloseHelper.ANCHOR_VIEW_ID);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(bd);
				imageView.setOnClickListener(this);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);

				rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}


			adContainer.addView(imageView, rlParams);
			imageView.setOnClickListener(this);

			if (entity.getState() == 2) {
				showCountdown(data.getShowTime(), data.getClose());
			} else {
				if (data.getClose() != 1) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							CloseIconView icon = new CloseIconView(context);
							AdCloseHelper.attachCloseButton(context, icon, AdView2.this, adContainer, entity.getState() == 1, data);
						}
					});
				}
			}
			if (showTitle) {
				AdCloseHelper.addLabelStub(context, data.getTitle(), data.getSubTitle(), adContainer);
			}

			AdActionHandler.showContainer(adContainer);
			// 曝光上报
			AdTrackInfo bean = new AdTrackInfo();
			bean.callbackUrls = data.getImpTrack();
			bean.nurls = data.getNurls();
			bean.adId = data.getBidId();

			timeoutListener.onSuccess(data.getBidId());
			ReportManager.getInstance().reportShow(context, bean);
		} catch (Exception e) {
			e.printStackTrace();
			timeoutListener.onFailed(10100);
			clearPopupCache();
		}

	}


	/**
	 * The context argument is not read.
	 */
	public void setAdSize(Context c, int width, int height) {
		adWidth = width;
		adHeight = height;
	}


	/**
	 * Adds the window exactly as given.
	 */
	private void addPopup(PopupWindow window) {
		if (popupWindows != null) {
			popupWindows.add(window);
		}
	}

	public void removePopup(PopupWindow window) {
		if (popupWindows != null) {
			popupWindows.remove(window);
		}
	}

	/**
	 * Walks the shared list, so it dismisses popups from every instance. It does not remove them
	 * from the list.
	 */
	public void dismissAllPopups() {
		for (PopupWindow popup : popupWindows) {
			popup.dismiss();
		}
	}

	public void setWindowManager(WindowManager manager) {
		this.windowManager = manager;
	}

	/**
	 * Bundles this view, its container, popup and size with the ad's text and click settings for
	 * AdCardBuilder. The activity comes from the shared weak reference.
	 */
	protected AdDisplayInfo createAdInfo(Bitmap bitmap) {
		AdDisplayInfo info = new AdDisplayInfo();
		info.activity = activityRef.get();
		info.container = adContainer;
		info.popup = popup;
		info.width = adWidth;
		info.height = adHeight;
		info.adView = this;
		info.bitmap = bitmap;
		info.title = data.getTitle();
		info.description = data.getDes();
		info.clickThrut = data.getClickThrut();
		info.close = data.getClose();
		return info;
	}

	/**
	 * Each call moves currentKey to this id, so a later clearPopupCache drops this entry and no
	 * earlier one.
	 */
	protected static void putPopup(String id, AdPopupWindow ppw) {
		currentKey = id;
		if (popupCache == null) {
			popupCache = new HashMap<>();
			popupCache.put(id, ppw);
		} else {
			popupCache.put(id, ppw);
		}
	}

	protected static void clearPopupCache() {
		if (popupCache != null) {
			if (popupCache.containsKey(currentKey)) {
				popupCache.remove(currentKey);
			}
		}
	}

	/**
	 * Only state 0 with non-null data can be restored; anything else fails with 10031. Btypes 1-3
	 * reload through loadAdByType. Btypes 4 and 5 reload only into a WebView that already exists,
	 * with no new impression or listener call. Other btypes do nothing.
	 */
	protected void restoreAd(final Activity context, AdPopupWindow pw, ViewEntity entity, ViewData data, TimeOutListener listener) {
		if (!(entity != null && entity.getState() == 0 && data != null)) {
			listener.onFailed(10031);
			return;
		}
		this.popup = pw;
		this.data = data;
		this.entity = entity;

		switch (data.getBtype()) {
			case 1:
			case 2:
			case 3:
				loadAdByType(data.getResUrl(), entity, data.getBtype());
				break;
			case 4:
				if (webView != null) {
					webView.loadUrl(data.getResUrl());
				}
				break;
			case 5:
				if (webView != null) {
					webView.loadData(data.getHtmlCode(), "text/html; charset=UTF-8", null);
				}
				break;
		}


	}

	/**
	 * Both ConfirmListener callbacks are empty, so the dialogs raised by prepareDownload lead to
	 * no action here.
	 */
	@Override
	public void doPositiveClick(Activity activity, boolean confirm) {

	}

	@Override
	public void doNegativeClick() {

	}

	/**
	 * True from the first tick of SkipCountdownTimer until its onFinish.
	 */
	private boolean isCounting;

	/**
	 * A CountDownTimer that writes into countdownView, so showCountdown must have built that view
	 * before the timer starts.
	 */
	class SkipCountdownTimer extends CountDownTimer {
		View skipView;

		public SkipCountdownTimer(long millisInFuture, long interval, View view) {
			super(millisInFuture, interval);
			this.skipView = view;
		}

		//在倒计时时被调用
		@Override
		@SuppressLint("ResourceAsColor")
		public void onTick(long millisUntilFinished) {
			isCounting = true;
			countdownView.setTextSize(16);
			countdownView.setTextColor(0xffcc0000);
			// Shows whole seconds left, truncated: 2999 ms remaining displays as 2, padded with
			// four spaces on each side.
			countdownView.setText("    " + (millisUntilFinished / 1000) + "    ");
		}

		// 在倒计时结束时调用
		@Override
		public void onFinish() {
			isCounting = false;
			// Closes the popup if there is one. Otherwise it removes the skip view through
			// windowManager, which must have been set by setWindowManager.
			if (popup != null) {
				popup.dismiss();
			} else if (windowManager != null) {
				windowManager.removeView(skipView);
			}
		}
	}
}
