/*
 * A full-screen ad view, sized to the display and shown in an AdPopupWindow. show refuses a second
 * ad while a popup stored under "AppFullScreenView" is showing, and reports failure 10009 to the
 * listener. Otherwise it builds the view and registers the popup under that key unless btype is 6.
 * It then shows the popup centred if the activity is not finishing.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

public class FullScreenAdView extends AdView2 {

	/**
	 * Set on every accepted show and never cleared here; show uses it only as part of the
	 * already-showing check.
	 */
	public static FullScreenAdView instance;

	public FullScreenAdView(Activity context, AdPopupWindow popupWindow, ViewEntity viewEntity, ViewData viewData,
			TimeOutListener listener) {
		super(context, popupWindow, viewData, viewEntity, listener);
		// The ad takes the full display in pixels, for example 1080x1920, before its resource is
		// loaded at that size.
		fitToScreen(context);
		loadAdByType(viewData.getResUrl(), viewEntity, viewData.getBtype());
	}

	private void fitToScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		setAdSize(context, w, h);
		setGravity(Gravity.CENTER);
	}

	public static AdPopupWindow show(Activity context, ViewEntity viewEntity, ViewData viewData,
			TimeOutListener timeOutListener) {
		View parent = new View(context);
		// The state is set to 2 before the busy check, so even a refused show leaves the entity in
		// that state.
		viewEntity.setState(2);
		viewEntity.getPostion();
		AdPopupWindow popupWindow = new AdPopupWindow();
		boolean alreadyShowing = instance != null && popupCache != null && popupCache.get("AppFullScreenView") != null
				&& popupCache.get("AppFullScreenView").isShowing();

		if (alreadyShowing) {
			timeOutListener.onFailed(10009);
			return null;
		}

		instance = new FullScreenAdView(context, popupWindow, viewEntity, viewData, timeOutListener);

		// Popups with btype 6 are not registered, so they never block a later show.
		if (viewData.getBtype() != 6) {
			putPopup("AppFullScreenView", popupWindow);
		}
		// When the activity is finishing, the view is still built and registered, but nothing is
		// shown and null is returned.
		if (!context.isFinishing()) {
			popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
			return popupWindow;
		} else {
			return null;
		}
	}

}
