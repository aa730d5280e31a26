/*
 * Stand-in for the GDT ad SDK's native express ad view: a plain box showing the placement id.
 * render() reports render success, then exposure once the view is on screen; a click on the box is a
 * click; the close control or destroy() removes it and reports closed. It does no real ad work.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.stub.StandInAds;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean shown;
    private boolean closed;

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(
                size.width == ADSize.FULL_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : StandInAds.dp(context, size.width),
                size.height == ADSize.AUTO_HEIGHT ? ViewGroup.LayoutParams.WRAP_CONTENT : StandInAds.dp(context, size.height)));
        addView(StandInAds.plainView(context, StandInAds.GDT_COLOR, "GDT native\n" + posId, "×", new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        }));
    }

    public void render() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                listener.onRenderSuccess(NativeExpressADView.this);
                StandInAds.whenShown(NativeExpressADView.this, new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            shown = true;
                            listener.onADExposure(NativeExpressADView.this);
                        }
                    }
                });
            }
        });
    }

    /** Takes the view off the screen; one that was on screen reports onADClosed. */
    public void destroy() {
        if (closed) {
            return;
        }
        closed = true;
        StandInAds.remove(this);
        if (shown) {
            listener.onADClosed(this);
        }
    }
}
