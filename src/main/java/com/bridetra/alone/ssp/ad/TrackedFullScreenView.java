/*
 * A full-screen ad view like FullScreenAdView, with event and show reporting added. show uses a
 * match-parent popup for two device models and a default popup for all others. It refuses with
 * 10009 while a popup under "AppFullScreenView" is showing, and reports event 1062301 before
 * building the view. It reports a failed show plus event 1062303 if the activity is finishing or
 * showing throws. Its popup is registered under the same "AppFullScreenView" key as
 * FullScreenAdView's, so its busy check also sees the other class's popup once its own instance is
 * set.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

public class TrackedFullScreenView extends AdView2 {

	/**
	 * Set on each accepted show; it forms the busy check together with the cached popup.
	 */
	public static TrackedFullScreenView instance;

	public TrackedFullScreenView(Activity context, AdPopupWindow popupWindow, ViewEntity viewEntity,
			ViewData viewData, TimeOutListener listener) {
		super(context, popupWindow, viewData, viewEntity, listener);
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
		View v = new View(context);
		viewEntity.setState(2);

		String deviceType = DeviceInfo.getModel();
		Logger.log(TrackedFullScreenView.class, "PhoneUtil.getDeviceType()" + deviceType);
		AdPopupWindow popupWindow = null;
		String device = DeviceInfo.getModel();
		// endsWith matches on the suffix, so any model string ending in either value gets a popup
		// that fills its parent.
		if (device.endsWith("SM-G9350") || device.endsWith("VTR-AL00")) {
			popupWindow = new AdPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			popupWindow = new AdPopupWindow();
		}
		boolean alreadyShowing = instance != null && popupCache != null && popupCache.get("AppFullScreenView") != null
				&& popupCache.get("AppFullScreenView").isShowing();

		if (alreadyShowing) {
			timeOutListener.onFailed(10009);
			return null;
		}

		// This is reported only after the busy check passes, so refused shows send no event.
		AdSdk.getInstance().reportEvent(context, 1062301, viewData.getBidId(), "bridetra", 0L, 0);

		instance = new TrackedFullScreenView(context, popupWindow, viewEntity, viewData, timeOutListener);

		if (viewData.getBtype() != 6) {
			putPopup("AppFullScreenView", popupWindow);
		}
		if (!context.isFinishing()) {
			// The show is reported as successful once showAtLocation returns; a failure there is
			// reported as a failed show and no popup is returned.
			try {
				popupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
				AdStatReporter.reportAdShow("bridetra", true);
			} catch (Exception e) {
				AdStatReporter.reportAdShow("bridetra", false);
				AdSdk.getInstance().reportEvent(context, 1062303, viewData.getBidId(), "bridetra", 0L, 0);
				return null;
			}
			return popupWindow;
		} else {
			// By the time this failure path runs, the view is already built and, unless btype is
			// 6, registered.
			AdStatReporter.reportAdShow("bridetra", false);
			AdSdk.getInstance().reportEvent(context, 1062303, viewData.getBidId(), "bridetra", 0L, 0);
			return null;
		}
	}

}
