/*
 * Stand-in for the GDT ad SDK's native express ad loader: loadAD hands the listener plain ad views
 * (NativeExpressADView) that show the placement id. It does no real ad work.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.bridetra.alone.ssp.stub.StandInAds;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /** The plain ads have no video, so there is nothing for the option to apply to. */
    public void setVideoOption(VideoOption option) {
    }

    /** Loads count ads; a blank placement id fails through onNoAD. */
    public void loadAD(final int count) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(posId)) {
                    listener.onNoAD(new AdError(StandInAds.ERROR_NO_POS_ID, "placement id is empty"));
                    return;
                }
                List<NativeExpressADView> ads = new ArrayList<>();
                // Always exactly count views here; the real SDK may deliver fewer.
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeExpressADView(context, size, posId, listener));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
