/*
 * Shows a video ad page full-screen in an AdPopup. showVideo picks the popup size by device model
 * and sets a dismiss listener that notifies the slot and reports an event. It then builds the view
 * and shows it centred. The constructor sizes the view to the display before showPage and
 * dismisses the popup on the back key. Unlike FullScreenAdView2, it neither caches the popup nor
 * touches AdSdk.skipBanner.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.bridetra.alone.ssp.data.VideoData;
import com.bridetra.alone.ssp.listener.CallBackListener;

public class VideoAdView extends AdWebLayout {
	public static VideoAdView instance = null;

	private void sizeToScreen(Context paramContext) {
		Resources localResources = paramContext.getResources();
		setSize(paramContext, localResources.getDisplayMetrics().widthPixels,
				localResources.getDisplayMetrics().heightPixels);
		setGravity(Gravity.CENTER);
	}

	public VideoAdView(Activity paramActivity, final AdPopup paramAdPopup,
			VideoData paramVideoData,
			final CallBackListener callback, String url) {
		super(paramActivity, paramAdPopup, paramVideoData, callback);
		// The full display width and height are stored through setSize before showPage runs.
		sizeToScreen(paramActivity);
		showPage(url);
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
						callback.onClick(1);
					}
					// Returning false passes the key on. The back key acts as a dismiss trigger
					// only while the popup is showing.
					return false;
				}
			});
		}
	}

	public static AdPopup showVideo(final Activity activity,
			final VideoData paramVideoData, final CallBackListener callback,
			String url, final PopupDismissListener slot) {
		@SuppressWarnings("deprecation")
		View localView = new View(activity);
		String model = DeviceInfo.getModel();
		AdPopup localAdPopup;
		if (model.endsWith("SM-G9350") || model.endsWith("VTR-AL00"))
			localAdPopup = new AdPopup(-1, -1);
		else {
			localAdPopup = new AdPopup();
		}
		// Runs on each dismissal of this popup; slot must be non-null.
		localAdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				slot.onPopupDismissed();
				AdSdk.getInstance().reportEvent(activity,
						1064411, paramVideoData.getBidId(),
						"bridetra", 0L, 0);
			}
		});
		instance = new VideoAdView(activity, localAdPopup,
						paramVideoData, callback, url);
		// Returns null when the activity is finishing or showing throws. instance has been
		// replaced either way.
		if (!activity.isFinishing()) {
			try {
				localAdPopup.showAtLocation(localView, Gravity.CENTER_HORIZONTAL, 0, 0);
				return localAdPopup;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
