/*
 * Shows a banner ad in a popup window and reuses the banner already on screen when it can. show
 * builds a popup and an AppBannerPopup that sizes itself and loads the ad. It then caches the
 * popup under "AppBanner" for later reuse and reports a request event that depends on the entity's
 * position. Finally it shows the popup with one gravity for position 2 and another for every other
 * position.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

public class AppBannerPopup extends AdView2 {
    /**
     * Holds the last banner built; while the cached popup is showing, show calls restoreAd on it
     * instead of building a new banner.
     */
    public static volatile AppBannerPopup instance;
    /**
     * Every constructor call sets this, so it holds the activity of the most recent banner.
     */
    private static Activity mactivity;

    private void applySize(Context context) {
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        // Either way the height is one eighth of the shorter side: a 1080x1920 portrait screen
        // gives 1080x135, and a 1920x1080 landscape screen gives 1920x135.
        if (screenW > screenH) {
            setAdSize(context, screenW, (1 * screenH) / 8);
        } else {
            setAdSize(context, screenW, (1 * screenW) / 8);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public AppBannerPopup(Activity context, AdPopupWindow adpop, ViewEntity entity, ViewData data, TimeOutListener listener) {
        super(context, adpop, data, entity, listener);
        mactivity = context;
        applySize(context);
        loadAdByType(data.getResUrl(), entity, data.getBtype());
    }

    public static AdPopupWindow show(Activity activity, ViewEntity entity, ViewData viewData, TimeOutListener listener, boolean lockForeAd) {
        // Locked on the class so that two concurrent calls cannot both miss the cached popup and
        // build two banners.
        synchronized (AppBannerPopup.class) {
            try {
                View parentView = new View(activity);
                AdPopupWindow adpopup = new AdPopupWindow();
                entity.setState(0);
                int postion = entity.getPostion();
                // On the reuse path the ad is refreshed in place and no request event is reported.
                if (instance != null && AdView2.popupCache != null) {
                    AdPopupWindow abpopup = AdView2.popupCache.get("AppBanner");
                    if (abpopup != null && abpopup.isShowing()) {
                        AdLog.log("TAG", "test refresh AdPopupWindow");
                        instance.restoreAd(activity, abpopup, entity, viewData, listener);
                        return abpopup;
                    }
                }
                // Position 2 uses the 1020xxx codes and every other position the 1040xxx ones,
                // both here and in the outer catch.
                if (postion == 2) {
                    AdSdk.getInstance().reportEvent(activity, AdHostConfig.CODE_1020301, viewData.getBidId(), "bridetra", 0L, 0);
                } else {
                    AdSdk.getInstance().reportEvent(activity, AdHostConfig.CODE_1040301, viewData.getBidId(), "bridetra", 0L, 0);
                }
                instance = new AppBannerPopup(activity, adpopup, entity, viewData, listener);
                // Banners with btype 6 are never cached, so a later show builds a new banner
                // instead of refreshing this one.
                if (viewData.getBtype() != 6) {
                    AdView2.putPopup("AppBanner", adpopup);
                }
                // By this point the banner is already built and cached; a finishing activity only
                // skips showing it.
                if (activity.isFinishing()) {
                    return null;
                }
                AdStatReporter.reportAdRequest("bridetra", true);
                try {
                    if (postion == 2) {
                        adpopup.showAtLocation(parentView, 49, 0, 0);
                    } else if (postion == 4) {
                        adpopup.showAtLocation(parentView, 81, 0, 0);
                    } else {
                        adpopup.showAtLocation(parentView, 81, 0, 0);
                    }
                    return adpopup;
                } catch (Exception e2) {
                    return null;
                }
            } catch (Exception e) {
                if (entity.getPostion() == 2) {
                    AdSdk.getInstance().reportEvent(activity, AdHostConfig.CODE_1020303, viewData.getBidId(), "bridetra", 0L, 0);
                } else {
                    AdSdk.getInstance().reportEvent(activity, AdHostConfig.CODE_1040303, viewData.getBidId(), "bridetra", 0L, 0);
                }
                AdStatReporter.reportAdRequest("bridetra", false);
                return null;
            }
        }
    }
}
