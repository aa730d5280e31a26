/*
 * Stand-in for the GDT ad SDK's native (self-rendered) ad loader: loadAD hands the listener plain ad
 * data of pattern type 1 (2, a video, when the placement id names "video") with no image; the app
 * draws the ad itself, and the click and exposure it reports back are only logged. It does no real
 * ad work.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bridetra.alone.ssp.stub.StandInAds;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private static final String TAG = "NativeAD";

    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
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
                List<NativeADDataRef> ads = new ArrayList<>();
                // Always exactly count ads here; the real SDK may return fewer.
                for (int i = 0; i < count; i++) {
                    ads.add(new PlainAdData(posId));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError adError);
    }

    /** A plain ad: big-image pattern (1), or video (2) as the real SDK may return, no image. */
    private static class PlainAdData implements NativeADDataRef {
        private final String posId;

        PlainAdData(String posId) {
            this.posId = posId;
        }

        @Override
        public int getAdPatternType() {
            return posId.contains("video") ? 2 : 1;
        }

        @Override
        public String getImgUrl() {
            return "";
        }

        @Override
        public void onClicked(View view) {
            Log.i(TAG, "click " + posId);
        }

        @Override
        public void onExposured(View view) {
            Log.i(TAG, "exposure " + posId);
        }
    }
}
