package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bridetra.alone.ssp.activtiy.PlayActivity;
import com.bridetra.alone.ssp.data.VideoData;

/**
 * 广告的动作：关闭弹窗、打开落地页、确认框、播放视频。
 */
public class AdActionHandler {

    /**
     * Static helpers only.
     */
    private AdActionHandler() {
    }

    /**
     * Dismisses the popup if it is showing.
     */
    public static void dismissPopup(PopupWindow popup) {
        // Only a showing popup is dismissed, so a call on a popup that is not showing does
        // nothing.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Dismisses the popup after a failed load, if it is showing; one not shown yet stays usable.
     */
    public static void dismissOnFail(PopupWindow popup) {
        dismissPopup(popup);
    }

    public static void showContainer(RelativeLayout container) {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * clickThrut 1: opens the landing URL.
     */
    public static void openJumpAction(Activity activity, String url) {
        // When no app handles the URL, the click ends with a printed stack trace and nothing
        // opens.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * clickThrut 2: opens the landing URL in a browser.
     */
    public static void openInBrowser(Activity activity, String url, String title) {
        openJumpAction(activity, url);
    }

    /**
     * clickThrut 3: opens the deep link, or the URL when nothing handles the deep link.
     */
    public static void openDeepLink(Activity activity, String url, String deepLink) {
        try {
            // The fallback covers only the case where no app handles the deep link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        } catch (ActivityNotFoundException e) {
            openJumpAction(activity, url);
        }
    }

    /**
     * 确认框：确定 → doPositiveClick(activity, true)；withCancel 时加“取消” → doNegativeClick()。
     */
    public static void showConfirmDialog(final Activity activity, final ConfirmListener listener, String msg,
                                         boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button always passes true.
                listener.doPositiveClick(activity, true);
            }
        });
        // Without withCancel the dialog has the 确定 button only.
        if (withCancel) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.doNegativeClick();
                }
            });
        }
        builder.show();
    }

    /**
     * Plays the cached video in PlayActivity.
     */
    public static void showVideo(Activity activity, VideoData data) {
        Intent intent = new Intent(activity, PlayActivity.class);
        // VideoData travels as a Serializable extra under the key PlayActivity reads.
        intent.putExtra(PlayActivity.EXTRA_VIDEO_DATA, data);
        activity.startActivity(intent);
    }
}
