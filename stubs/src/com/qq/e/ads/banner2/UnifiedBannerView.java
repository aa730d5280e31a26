/*
 * Stand-in for the GDT ad SDK's banner view: loadAD fills it with a plain box showing the placement id
 * and reports received, then exposure once it is on screen; a click on the box is a click; the close
 * control or destroy() removes it and reports closed. It does no real ad work.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.stub.StandInAds;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean shown;
    private boolean closed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** A blank placement id fails through onNoAD. */
    public void loadAD() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                if (StandInAds.isBlank(posId)) {
                    listener.onNoAD(new AdError(StandInAds.ERROR_NO_POS_ID, "placement id is empty"));
                    return;
                }
                removeAllViews();
                addView(StandInAds.plainView(getContext(), StandInAds.GDT_COLOR, "GDT banner\n" + posId, "×", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        destroy();
                    }
                }));
                listener.onADReceive();
                StandInAds.whenShown(UnifiedBannerView.this, new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            shown = true;
                            listener.onADExposure();
                        }
                    }
                });
            }
        });
    }

    /** Closes the banner: its box goes, and a banner that was on screen reports onADClosed. */
    public void destroy() {
        if (closed) {
            return;
        }
        closed = true;
        removeAllViews();
        if (shown) {
            listener.onADClosed();
        }
    }
}
