/*
 * A full-screen variant of BaseAdView. showFullScreen builds a popup and refuses when a cached
 * full-screen popup is already showing. Otherwise it constructs the view, caches the popup under
 * AppFullScreenView for most bid types and shows it centred. The constructor sizes the view to the
 * display before loading content and makes the back key dismiss it.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import java.util.Map;

public class FullScreenAdView2 extends BaseAdView {
	public static FullScreenAdView2 instance = null;

	private void sizeToScreen(Context paramContext) {
		DisplayMetrics localDisplayMetrics = paramContext.getResources()
				.getDisplayMetrics();
		setSize(paramContext, localDisplayMetrics.widthPixels,
				localDisplayMetrics.heightPixels);
		setGravity(Gravity.CENTER);
	}

	public FullScreenAdView2(final Activity paramActivity,
			final AdPopupWindow2 paramAdPopup, final ViewEntity viewEntity,
			final ViewData viewData, final TimeOutListener listener,
			String url) {
		super(paramActivity, paramAdPopup, viewData, viewEntity, listener);
		// Must precede showContent, since loadWebContent sizes the page from the viewWidth and
		// viewHeight set here.
		sizeToScreen(paramActivity);
		showContent(url);
		if (paramAdPopup != null) {
			paramAdPopup.setFocusable(true);
			paramAdPopup.setOutsideTouchable(true);
			setFocusable(true);
			setFocusableInTouchMode(true);
			setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View paramView, int keyCode,
						KeyEvent paramKeyEvent) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& paramAdPopup != null && paramAdPopup.isShowing()) {
						paramAdPopup.dismiss();
						AdSdk.skipBanner = false;
						listener.onClick(1);
					}
					// Returning false lets the key event continue to other handlers, even after
					// the popup was dismissed.
					return false;
				}
			});
		}
	}

	public static AdPopupWindow2 showFullScreen(final Activity activity,
			final ViewEntity viewEntity, final ViewData viewData,
			final TimeOutListener listener, String url) {
		@SuppressWarnings("deprecation")
		View view = new View(activity);
		// State 2 is set before any check, so it stays set on the early-return path too.
		viewEntity.setState(2);
		String model = DeviceInfo.getModel();
		AdPopupWindow2 localAdPopup;
		// For two model suffixes the popup is created with -1, -1 (MATCH_PARENT). Other devices
		// use the no-argument constructor.
		if (model.endsWith("SM-G9350") || model.endsWith("VTR-AL00"))
			localAdPopup = new AdPopupWindow2(-1, -1);
		else {
			localAdPopup = new AdPopupWindow2();
		}
		// The guard applies only when an earlier instance exists and the cache still holds the
		// entry. A showing popup then gets listener.onFailed(10009) and null.
		if ((instance != null) && (sViewCache != null)
				&& (sViewCache.get() != null)) {
			Map<String, AdPopupWindow> localMap = sViewCache.get();
			if ((localMap.get("AppFullScreenView") != null)
					&& (localMap.get("AppFullScreenView").isShowing())) {
				listener.onFailed(10009);
				return null;
			}
		}
		instance = new FullScreenAdView2(activity, localAdPopup, viewEntity, viewData,
				listener, url);
		// Btype 6 is never cached, so it never triggers the guard above on a later call.
		if (viewData.getBtype() != 6) {
			cacheView("AppFullScreenView", localAdPopup);
		}
		// instance is already replaced even when the activity is finishing or showAtLocation
		// throws. Both of those cases return null.
		if (!activity.isFinishing()) {
			try {
				localAdPopup.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
				AdSdk.skipBanner = true;
				return localAdPopup;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
