package com.bridetra.alone.ssp.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridetra.alone.ssp.ad.AdSdk;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;

/**
 * A host app's screen: a banner slot on top, a splash container below. It initialises the SDK, then asks for a
 * banner, an interstitial, a splash and a reward video one after the other, and prints each callback.
 * Seats are those of the stand-in server (stubs/data/adserver.json): bridetra 101, 111, 121 and tt 305.
 */
public class ExampleActivity extends Activity {
    /** true once the last call (the reward video) has answered. */
    public boolean finished;
    /**
     * Host view the banner is drawn into; it takes its own height at the top of the screen.
     */
    private FrameLayout banner;
    private FrameLayout splash;
    /**
     * Index of the next call in next(); each answer moves it on by one.
     */
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        banner = new FrameLayout(this);
        splash = new FrameLayout(this);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the banner spans the width at its own
        // height.
        root.addView(banner, new LinearLayout.LayoutParams(-1, -2));
        // Height 0 with weight 1 gives the splash all the height the banner leaves.
        root.addView(splash, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);

        // init runs before initSdk; the initSdk callback starts the chain of calls.
        AdSdk.getInstance().init(getApplication());
        AdSdk.getInstance().initSdk(this, (code, msg) -> {
            print("init -> " + code + " " + msg);
            next();
        });
    }

    /** Starts the next call once the previous one has answered. */
    private void next() {
        AdSdk sdk = AdSdk.getInstance();
        // Post-increment: the case reads the old value. After case 3, step is 4 and later answers
        // fall to default and start nothing.
        switch (step++) {
            case 0:
                sdk.showBanner(this, slot(101, 0), banner, listener("banner"));
                break;
            case 1:
                sdk.showInterstitial(this, slot(111, 1), listener("interstitial"), dsp -> print("interstitial -> onRetry(" + dsp + ")"), 0, "");
                break;
            case 2:
                sdk.showSplash(this, slot(121, 2), splash, listener("splash"), dsp -> print("splash -> onRetry(" + dsp + ")"), 0, "");
                break;
            case 3:
                final ViewEntity video = slot(305, 4);
                sdk.requestRewardVideo(this, video, new CallBackListener() {
                    public void onReady() {
                        print("video -> onReady()");
                        AdSdk.getInstance().reportVideoClose(ExampleActivity.this, video); // plays it
                    }
                    public void onComplete() {
                        print("video -> onComplete()");
                        // The runner polls this flag. The video's success and both of its failures
                        // set it.
                        finished = true;
                    }
                    public void onClick(int type) {
                        print("video -> onClick(" + type + ")");
                    }
                    public void onFailMsg(String msg) {
                        print("video -> onFailMsg(" + msg + ")");
                        finished = true;
                    }
                    public void onFailed(int code) {
                        print("video -> onFailed(" + code + ")");
                        finished = true;
                    }
                }, dsp -> print("video -> onRetry(" + dsp + ")"), 0, "");
                break;
            default:
        }
    }

    private static ViewEntity slot(int seatId, int type) {
        ViewEntity vd = new ViewEntity();
        vd.setSeatId(seatId);
        vd.setType(type);
        // Each request is stamped with the moment its slot is built.
        vd.setRequestTime(System.currentTimeMillis());
        return vd;
    }

    /** Prints each callback; the first answer of a call starts the next call. */
    private TimeOutListener listener(final String name) {
        return new TimeOutListener() {
            // Held per call, so a second onSuccess or an onFailed after onSuccess does not start
            // another call.
            private boolean answered;

            public void onSuccess(String id) {
                print(name + " -> onSuccess(" + id + ")");
                answer();
            }
            public void onFailed(int code) {
                print(name + " -> onFailed(" + code + ")");
                answer();
            }
            public void onClick(int type) {
                print(name + " -> onClick(" + type + ")");
            }
            private void answer() {
                if (!answered) {
                    answered = true;
                    next();
                }
            }
        };
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
