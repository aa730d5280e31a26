/*
 * Stand-in for the GDT ad SDK's interstitial: loadAD reports received; show() puts a plain centred box
 * showing the placement id over the activity and reports opened and exposure once it is on screen; a
 * click on the box is a click; the close control, close() or destroy() removes it and reports closed.
 * It does no real ad work.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;

import com.bridetra.alone.ssp.stub.StandInAds;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private View view;
    private boolean shown;
    private boolean closed;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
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
                listener.onADReceive();
            }
        });
    }

    public void show() {
        view = StandInAds.plainView(activity, StandInAds.GDT_COLOR, "GDT interstitial\n" + posId, "×", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        StandInAds.showOver(activity, view, false);
        StandInAds.whenShown(view, new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    shown = true;
                    listener.onADOpened();
                    listener.onADExposure();
                }
            }
        });
    }

    /** Takes the interstitial off the screen; one that was on screen reports onADClosed. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (view != null) {
            StandInAds.remove(view);
        }
        if (shown) {
            listener.onADClosed();
        }
    }

    public void destroy() {
        close();
    }
}
