/*
 * Stand-in helper shared by the stand-ins of the three ad networks' SDKs (GDT, com.bytedance.sdk.openadsdk and
 * com.analytics.sdk; not part of any real SDK): builds the plain view every stand-in ad shows and posts the callbacks
 * on the main looper. It does no real ad work: no request, no network, no tracking.
 */
package com.bridetra.alone.ssp.stub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandInAds {

    /** Error code of a stand-in GDT load whose placement id is blank. */
    public static final int ERROR_NO_POS_ID = 4001;
    /** Error code of a stand-in com.bytedance.sdk.openadsdk load whose code id is blank. */
    public static final int ERROR_NO_CODE_ID = 40006;
    /** Error of a stand-in com.analytics.sdk load when AdxTool has no app key: the code and the message. */
    public static final String ERROR_NO_APP_KEY = "10001: app key is empty";

    /** The colour of each SDK's plain ads: GDT blue, com.bytedance.sdk.openadsdk orange, com.analytics.sdk green. */
    public static final int GDT_COLOR = 0xFF1565C0;
    public static final int TT_COLOR = 0xFFD84315;
    public static final int HEMEDIA_COLOR = 0xFF2E7D32;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Runs r later on the main looper, the way a real SDK calls back. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /**
     * A plain solid box of the SDK's colour with white text (the ad kind and its id). Child 0 is the ad
     * (a click on it runs onClick), child 1 the small close control (content description "close").
     */
    public static FrameLayout plainView(Context context, int color, String text, String closeText,
                                        View.OnClickListener onClick, View.OnClickListener onClose) {
        FrameLayout box = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText(text);
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(16);
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(dp(context, 60));
        ad.setBackgroundColor(color);
        ad.setOnClickListener(onClick);
        box.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText(closeText);
        close.setContentDescription("close");
        close.setTextColor(Color.WHITE);
        close.setPadding(dp(context, 8), dp(context, 4), dp(context, 8), dp(context, 4));
        close.setOnClickListener(onClose);
        box.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return box;
    }

    /** Posts r once v is attached to a window, that is once it is on screen. */
    public static void whenShown(View v, final Runnable r) {
        if (v.isAttachedToWindow()) {
            post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    /** Puts v over the activity's content: full screen, or a centred 300x250 dp box. */
    public static void showOver(Activity activity, View v, boolean fullScreen) {
        FrameLayout.LayoutParams lp = fullScreen
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(dp(activity, 300), dp(activity, 250), Gravity.CENTER);
        activity.addContentView(v, lp);
    }

    /** Takes v off the screen, if it is on one. */
    public static void remove(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
    }

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
