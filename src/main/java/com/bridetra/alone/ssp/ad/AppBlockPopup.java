/*
 * Shows a centred block ad popup and refuses a second one while the cached "AppBlockView" popup is
 * still showing. show reports a request event and builds an AppBlockPopup that sizes itself to the
 * screen and loads the ad. It caches the popup unless btype is 6, and shows it only when the
 * activity is not finishing.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

public class AppBlockPopup extends AdView2 {
    private static volatile AppBlockPopup instance;

    private void applySize(Context context) {
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        // Width is four fifths of the shorter side and height is 4/7 of that width, using integer
        // division: a 1080x1920 screen gives 864x493.
        int adW = screenW > screenH ? (4 * screenH) / 5 : (4 * screenW) / 5;
        setAdSize(context, adW, (4 * adW) / 7);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public AppBlockPopup(Activity context, AdPopupWindow adpop, ViewEntity entity, ViewData data, TimeOutListener listener) {
        super(context, adpop, data, entity, listener);
        applySize(context);
        if (!loadAdByType(data.getResUrl(), entity, data.getBtype())) {
            AdActionHandler.dismissOnFail(adpop);
        }
    }

    public static AdPopupWindow show(Activity activity, ViewEntity entity, ViewData viewData, TimeOutListener listener) {
        View view = new View(activity);
        AdPopupWindow adpopup = new AdPopupWindow();
        entity.setState(1);
        // Unlike the banner, a popup that is already showing is not refreshed: the listener gets
        // onFailed with 10009 and no event is reported.
        if (instance != null && AdView2.popupCache != null && AdView2.popupCache.get("AppBlockView") != null && AdView2.popupCache.get("AppBlockView").isShowing()) {
            listener.onFailed(10009);
            return null;
        }
        AdSdk.getInstance().reportEvent(activity, AdHostConfig.CODE_1051301, viewData.getBidId(), "bridetra", 0L, 0);
        instance = new AppBlockPopup(activity, adpopup, entity, viewData, listener);
        if (viewData.getBtype() != 6) {
            AdView2.putPopup("AppBlockView", adpopup);
        }
        int postion = entity.getPostion();
        // A finishing activity skips showing and goes straight to the failed fill and the failure
        // event.
        if (!activity.isFinishing()) {
            try {
                // A fill is reported only once the popup shows; an exception while showing falls
                // through to the failed fill below.
                adpopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                AdStatReporter.reportAdFill("bridetra", true);
                return adpopup;
            } catch (Exception e) {
            }
        }
        AdStatReporter.reportAdFill("bridetra", false);
        AdSdk.getInstance().reportEvent(activity, AdHostConfig.CODE_1051303, viewData.getBidId(), "bridetra", 0L, 0);
        return null;
    }
}
