/*
 * Requests one native ad through the NativeAD SDK and either draws it as an overlay on the
 * activity or hands its data to a listener. loadCustomAd reports a request event and loads one ad;
 * on pattern type 1 it calls showAdView, which builds the overlay, wires click, close and
 * countdown handlers, adds it to the activity's content view and records exposure. Success,
 * failure, retry and analytics go to TimeOutListener, AdCallback, GdAdManager and AdSdk.
 * loadBridetraAd follows the same request flow but returns type-1 data through onCustomAdLoaded
 * under its own event codes. advType 0 selects the 1051 event codes and an inline box; any other
 * value selects the 1062 codes and a full-screen layout.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class CustomNativeAdLoader {

    /**
     * Tag passed to every Logger.d call in both load paths.
     */
    private static final String LOG_TAG = "Custom";

    public static final int MODE_NONE = 0;
    public static final int MODE_COUNTDOWN = 1;

    /**
     * Eagerly created instance returned by getInstance; the constructor is public too, so other
     * instances with their own appId and posId can exist.
     */
    private static final CustomNativeAdLoader INSTANCE
            = new CustomNativeAdLoader();

    public static CustomNativeAdLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Overwritten at the start of each loadCustomAd call and read when building that call's
     * NativeAD and request event; loadBridetraAd leaves both untouched.
     */
    private String appId;
    private String posId;

    /**
     * Set as the id of the poster ImageView in showAdView, so the image can be looked up inside
     * the overlay by id.
     */
    public static final int AD_IMAGE_VIEW_ID = 100002;//广告控件ID

    public CustomNativeAdLoader() {

    }

    /**
     * 自渲染广告
     */
    public void loadCustomAd(final Activity activity,
                             final ViewEntity viewEntity,
                             final String appId,
                             final String posId,
                             final TimeOutListener listener,
                             final AdCallback callback,
                             final int retryCount,
                             final int advType,
                             final String channel) {
        // posId and appId are stored on the shared singleton. The listener callbacks below and the
        // ad view read this call's posId, so a later call made before the ad returns does not
        // change the id they report.
        this.posId = posId;
        this.appId = appId;
        // One NativeAD is built per call. Its listener decides, for the first returned ad, between
        // rendering, failure and retry, using the method's final parameters captured at call time.
        final NativeAD nativeAD = new NativeAD(activity, this.appId, this.posId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(final List<NativeADDataRef> adList) {

                // A null or empty list falls through with no success, failure, retry or event
                // reported for this load.
                if (adList != null && adList.size() > 0) {
                    // Only the first item is used, matching loadAD(1) below, which asks for a
                    // single ad.
                    final NativeADDataRef nativeADDataRef = adList.get(0);
                    // Any exception from here, including one thrown while showAdView builds the
                    // overlay, lands in the catch below, which may ask for a retry.
                    try {
                        // Only pattern type 1 is rendered. Type 3, type 4 and any other type are
                        // reported as failure code 10021 and return before success is signalled.
                        if (nativeADDataRef.getAdPatternType() == 3) {
                            Logger.d(LOG_TAG, "展示类型为1");
                            GdAdManager.getInstance().reportFailure(listener, 10021, retryCount);
                            return;
                        } else if (nativeADDataRef.getAdPatternType() == 1) {
                            Logger.d(LOG_TAG, "展示类型为2");
                            showAdView(activity, nativeADDataRef, viewEntity, posId, listener, retryCount, advType, channel);
                        } else {
                            GdAdManager.getInstance().reportFailure(listener, 10021, retryCount);
                            return;
                        }
                        Logger.d(LOG_TAG, "exposure");
                        // The flag is set before onSuccess, so a listener already marked returned
                        // gets no second onSuccess from this path.
                        if (listener != null && !listener.hadReturned) {
                            listener.hadReturned = true;
                            listener.onSuccess(posId);//成功
                        }
                        // Success event selection: channel "guangd" with advType 0 reports
                        // 1051410, other channels with advType 0 report 1051302, and any advType
                        // other than 0 reports 1062302 whatever the channel.
                        if ("guangd".equals(
                                channel)) {
                            if (advType == 0) {
                                AdSdk.getInstance().reportEvent(activity,
                                        1051410, posId, channel,
                                        viewEntity.getRequestTime(),
                                        retryCount);
                            } else {
                                AdSdk.getInstance().reportEvent(activity,
                                        1062302, posId, channel,
                                        viewEntity.getRequestTime(),
                                        retryCount);
                            }
                        } else {
                            if (advType == 0) {
                                AdSdk.getInstance().reportEvent(activity,
                                        1051302, posId, channel,
                                        viewEntity.getRequestTime(),
                                        retryCount);
                            } else {
                                AdSdk.getInstance().reportEvent(activity,
                                        1062302, posId, channel,
                                        viewEntity.getRequestTime(),
                                        retryCount);
                            }
                        }

                    } catch (Exception e) {
                        // A retry is asked only for an inline ad on an early attempt: callback
                        // set, retryCount below 1 (for example 0) and advType 0 mark hadRetry and
                        // call onRetry. A full-screen ad, or retryCount 1, reports failure 10004
                        // instead.
                        if (callback != null && retryCount < 1 && advType == 0) {
                            if (listener != null) {
                                listener.hadRetry = true;
                            }
                            callback.onRetry(channel);
                        } else {
                            GdAdManager.getInstance().reportFailure(listener, 10004, retryCount);
                        }
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.d(LOG_TAG, adError.getErrorCode() + ":" + adError.getErrorMsg());
                // Unlike the catch above, this retry does not depend on advType, and hadRetry is
                // set only after onRetry returns. Example: retryCount 0 with a callback retries;
                // retryCount 1 reports failure 10004.
                if (callback != null && retryCount < 1) {
                    callback.onRetry(channel);
                    if (listener != null) {
                        listener.hadRetry = true;
                    }
                } else {
                    GdAdManager.getInstance().reportFailure(listener, 10004, retryCount);
                }
                // The no-ad event is reported in both cases, whether a retry was asked or failure
                // was reported.
                if (advType == 0) {
                    AdSdk.getInstance().reportEvent(activity,
                            1051303, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                } else {
                    AdSdk.getInstance().reportEvent(activity,
                            1062303, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                }
            }

            @Override
            public void onADStatusChanged(NativeADDataRef adItem) {
                //do nothing
            }

            @Override
            public void onADError(NativeADDataRef adItem, AdError error) {
                // An error on an already loaded ad reports the failure event, then failure code
                // 10021, and never asks for a retry.
                if (advType == 0) {
                    AdSdk.getInstance().reportEvent(activity,
                            1051303, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                } else {
                    AdSdk.getInstance().reportEvent(activity,
                            1062303, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                }
                GdAdManager.getInstance().reportFailure(listener, 10021, retryCount);
            }
        });
        // The request event is reported before loadAD starts the request, so it precedes any
        // loaded, no-ad or error event from the listener above.
        if (advType == 0) {
            AdSdk.getInstance().reportEvent(activity,
                    1051111, this.posId, channel,
                    viewEntity.getRequestTime(),
                    retryCount);
        } else {
            AdSdk.getInstance().reportEvent(activity,
                    1062111, this.posId, channel,
                    viewEntity.getRequestTime(),
                    retryCount);
        }
        // Asks for one ad; the result arrives later through the listener above.
        nativeAD.loadAD(1);
    }

    private void showAdView(final Activity activity,
                            final NativeADDataRef adItem,
                            final ViewEntity viewEntity,
                            final String posId,
                            final TimeOutListener listener,
                            final int retryCount,
                            final int advType,
                            final String channel) {
        // Outer full-size layer placed over the activity content. The close, skip and countdown
        // handlers dismiss the ad by detaching this layer from its parent.
        RelativeLayout container = new RelativeLayout(activity);
        LayoutParams relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 350 by 250 dp size, converted to pixels, is used only for advType 0; other values
        // fill the parent.
        int adWidth = DensityUtil.dip2px(activity, 350);
        int adHeight = DensityUtil.dip2px(activity, 250);
        // adParams centers the ad box and is passed again when the box is added to container near
        // the end.
        RelativeLayout.LayoutParams adParams = null;
        if (advType == 0)
            adParams = new LayoutParams(adWidth, adHeight);
        else
            adParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout mAdContainer = new RelativeLayout(activity);// 大图展示容器
        mAdContainer.setLayoutParams(adParams);
        mAdContainer.bringToFront();
        ImageView mImgPoster = new ImageView(activity);// 大图海报展示控件
        android.view.ViewGroup.LayoutParams imgParams;
        if (advType == 0)
            imgParams = new LayoutParams(adWidth, adHeight);
        else
            imgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImgPoster.setLayoutParams(imgParams);
        mImgPoster.setId(AD_IMAGE_VIEW_ID);
        // FIT_XY stretches the image to the view's bounds on both axes, ignoring its aspect ratio.
        mImgPoster.setScaleType(ScaleType.FIT_XY);
        mAdContainer.addView(mImgPoster);
        // Small black "广告" label pinned to the bottom-right corner of the ad box.
        TextView descView = new TextView(activity);
        RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        descView.setLayoutParams(rparam);
        descView.setText("广告");
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(10);
        mAdContainer.addView(descView, rparam);
        CloseIconView closeIcon = new CloseIconView(activity);// 关闭按钮
        int height = DensityUtil.dip2px(activity, AdCloseHelper.ICON_SIZE);
        int width = DensityUtil.dip2px(activity, AdCloseHelper.ICON_SIZE);
        // White at alpha 0xB3 (179 of 255), drawn as an icon-sized bitmap and rounded with radius
        // 5 as given to toRoundCorner.
        int backgroundColor = Color.parseColor("#B3ffffff");
        int radius = 5;
        android.graphics.Bitmap bm = DensityUtil.createColorBitmap(backgroundColor, width, height);
        android.graphics.Bitmap rcb = DensityUtil.toRoundCorner(radius, bm, 0);
        BitmapDrawable bd = new BitmapDrawable(rcb);
        closeIcon.setBackgroundDrawable(bd);
        closeIcon.setPadding(0, 0, 0, 0);
        // The close icon sits top-right in the box, 2 dp from the top and right edges.
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.topMargin = DensityUtil.dip2px(activity, 2);// 2dp
        params.rightMargin = DensityUtil.dip2px(activity, 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // advType 0 gets the close icon and advType 1 gets the skip-and-countdown overlay. Any
        // other value gets neither, though its image click still works.
        if (advType == 0)
            mAdContainer.addView(closeIcon, params);
        else if (advType == 1) {
            // If building the countdown overlay throws, the stack trace is printed and the ad is
            // still shown without it.
            try {
                // A 75 by 45 dp box pinned top-right that holds the skip button and the seconds
                // label.
                RelativeLayout timeContainer = new RelativeLayout(activity);
                int timeWidth = DensityUtil.dip2px(activity, 75);
                int timeHeight = DensityUtil.dip2px(activity, 45);
                RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(timeWidth, timeHeight);
                timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int dp_10 = DensityUtil.dip2px(activity, 10);
                final TextView skipView = new TextView(activity);
                // Handler bound to the looper of the thread building the overlay. It drives the
                // countdown ticks, and the skip click clears all of its callbacks.
                final Handler handler = new Handler();
                skipView.setText("跳过");
                skipView.setTextSize(16);
                skipView.setId(AdCloseHelper.CLOSE_BUTTON_ID);
                skipView.setTextColor(Color.WHITE);
                // 0x40000000 is black at alpha 0x40 (64 of 255), a light translucent backing
                // behind the white text.
                skipView.setBackgroundColor(0x40000000);
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The skip ends the countdown, so its closing tick does not report the
                        // close again.
                        handler.removeCallbacksAndMessages(null);
                        if (listener != null) {
                            listener.onClick(1);
                        }
                        // Only the full-screen ad has a skip button, so it reports the full-screen
                        // close event 1062502 under the channel passed in, as the countdown does.
                        AdSdk.getInstance().reportEvent(activity,
                                1062502, posId, channel,
                                viewEntity.getRequestTime(),
                                retryCount);
                        ((ViewGroup) container.getParent()).removeView(container);
                    }
                });
                skipView.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The skip button is 45 by 25 dp, with 10 dp margins on the left, top and bottom.
                lp.setMargins(dp_10, dp_10, 0, dp_10);
                lp.width = DensityUtil.dip2px(activity, 45);
                lp.height = DensityUtil.dip2px(activity, 25);
                timeContainer.addView(skipView, lp);
                RelativeLayout.LayoutParams secondsParams = new LayoutParams(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 25));
                final TextView secondsView = new TextView(activity);
                secondsView.setTextSize(14);
                secondsView.setTextColor(Color.WHITE);
                secondsView.setBackgroundColor(0x40000000);
                secondsView.setGravity(Gravity.CENTER);
                // setMargins takes pixels, so the -5 left margin is 5 px, not dp, and pulls the
                // label toward the skip button. The other margins are 10 dp converted to pixels.
                secondsParams.setMargins(-5, dp_10, dp_10, dp_10);
                secondsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                timeContainer.addView(secondsView, secondsParams);
                mAdContainer.addView(timeContainer, timeParams);
                // Each overlay's runnable keeps its own countdown, so a second countdown ad shown
                // while one is still ticking has its own.
                secondsView.setText("5s");
                // The first tick runs at once and shows 5, replacing "5s". Later ticks a second
                // apart show 4, 3, 2, 1 and 0, so 0 appears about 5 s in. The next tick, with
                // countdown at 6, reports the close, removes the overlay and posts nothing
                // further, ending the ticks about 6 s after start.
                handler.post(new Runnable() {
                    private int countdown = 0;

                    @Override
                    public void run() {
                        if (countdown <= 5) {
                            secondsView.setText(String.valueOf(5 - (countdown)));
                            countdown++;
                            handler.postDelayed(this, 1000);
                        } else {
                            if (listener != null) {
                                listener.onClick(1);
                            }
                            if (advType == 0) {
                                AdSdk.getInstance().reportEvent(activity,
                                        1051502, posId, channel,
                                        viewEntity.getRequestTime(),
                                        retryCount);
                            } else {
                                AdSdk.getInstance().reportEvent(activity,
                                        1062502, posId, channel,
                                        viewEntity.getRequestTime(),
                                        retryCount);
                            }
                            // getParent returns null once the overlay is no longer attached; the
                            // resulting exception is ignored, so a late tick does not crash.
                            try {
                                ((ViewGroup) container.getParent()).removeView(container);
                            } catch (Exception e) {
                            }
                        }
                        if (5 - (countdown) < -1) {
                            handler.removeCallbacks(this);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // AQuery fetches the image URL asynchronously into the poster, with memory caching off and
        // file caching on.
        AQuery aq = new AQuery(activity);
        aq.id(mImgPoster).image(adItem.getImgUrl(), false, true);//大图Url
        // Clicking the image forwards the click to the ad data, tells the listener onClick(2) and
        // reports the click event. It does not dismiss the overlay; only the close icon, skip
        // button or countdown do.
        mImgPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adItem.onClicked(view);
                if (listener != null) {
                    listener.onClick(2);
                }
                if (advType == 0) {
                    AdSdk.getInstance().reportEvent(activity,
                            1051400, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                } else {
                    AdSdk.getInstance().reportEvent(activity,
                            1062400, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                }
            }

        });
        // The close icon reports onClick(1) like the skip button and the countdown, then reports
        // the close event and detaches the whole overlay.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(1);
                }
                if (advType == 0) {
                    AdSdk.getInstance().reportEvent(activity,
                            1051502, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                } else {
                    AdSdk.getInstance().reportEvent(activity,
                            1062502, posId, channel,
                            viewEntity.getRequestTime(),
                            retryCount);
                }
                ((ViewGroup) container.getParent()).removeView(container);
            }
        });

        // The ad box goes into the full-size layer only after all its children and handlers are in
        // place, and that layer is then added on top of the activity's content.
        container.addView(mAdContainer, adParams);
        // A clickable full-size layer consumes touches, so taps outside the ad box do not reach
        // the activity views underneath.
        container.setClickable(true);
        activity.addContentView(container, relativeParams);
        // Exposure is recorded on the ad box only after the overlay has been added to the
        // activity.
        adItem.onExposured(mAdContainer);
    }

    /**
     * 多酷广告
     */
    public void loadBridetraAd(final Activity activity,
                            final ViewEntity viewEntity,
                            final String appId,
                            final String posId,
                            final TimeOutListener listener,
                            final AdCallback callback,
                            final int retryCount,
                            final int advType) {
        // This path always reports under channel "bridetra". It never renders anything itself: on
        // pattern type 1 it hands the ad data to the listener through onCustomAdLoaded.
        AdSdk.getInstance().reportEvent(activity,
                1092111, posId, "bridetra",
                viewEntity.getRequestTime(),
                retryCount);
        // Unlike loadCustomAd, appId and posId go straight to the SDK and are not stored in
        // fields. There is no retry path: each failure goes to listener.onFailed and, in most
        // cases, event 1092303.
        NativeAD nativeAD = new NativeAD(activity, appId, posId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> adList) {
                if (adList != null && adList.size() > 0) {
                    final NativeADDataRef nativeADDataRef = adList.get(0);
                    // An exception here, including one thrown by the listener's own callbacks,
                    // reports event 1092303 only; the listener gets no onFailed call.
                    try {
                        if (nativeADDataRef.getAdPatternType() == 3) {
                            Logger.d(LOG_TAG, "展示类型为1");
                            // Like type 4 below, type 3 fails and returns before the loaded event.
                            if (listener != null) {
                                listener.onFailed(10021);
                            }
                            AdSdk.getInstance().reportEvent(activity,
                                    1092303, posId, "bridetra",
                                    viewEntity.getRequestTime(),
                                    retryCount);
                            return;
                        } else if (nativeADDataRef.getAdPatternType() == 1) {
                            Logger.d(LOG_TAG, "展示类型为2");
                            Logger.d(LOG_TAG, "exposure");
                            if (listener != null) {
                                // The listener receives the ad data before onSuccess, so it can
                                // render before success is signalled. No hadReturned check is made
                                // here, unlike loadCustomAd.
                                listener.onCustomAdLoaded(nativeADDataRef);
                                listener.onSuccess(posId);//成功
                            }

                        } else {
                            // Type 4 and any other type are not handed to the listener either.
                            if (listener != null) {
                                listener.onFailed(10021);
                            }
                            AdSdk.getInstance().reportEvent(activity,
                                    1092303, posId, "bridetra",
                                    viewEntity.getRequestTime(),
                                    retryCount);
                            return;
                        }
                        // Reached only for type 1, the one type handed to the listener.
                        AdSdk.getInstance().reportEvent(activity,
                                1092302, posId, "bridetra",
                                viewEntity.getRequestTime(),
                                retryCount);
                    } catch (Exception e) {
                        AdSdk.getInstance().reportEvent(activity,
                                1092303, posId, "bridetra",
                                viewEntity.getRequestTime(),
                                retryCount);
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // The listener gets code 10004 on no-fill, while pattern-type mismatches above get
                // 10021.
                Logger.d(LOG_TAG, adError.getErrorCode() + ":" + adError.getErrorMsg());
                if (listener != null) {
                    listener.onFailed(10004);
                }
                // The no-fill is this path's failure event 1092303.
                AdSdk.getInstance().reportEvent(activity,
                        1092303, posId, "bridetra",
                        viewEntity.getRequestTime(),
                        retryCount);
            }

            @Override
            public void onADStatusChanged(NativeADDataRef adItem) {
                //do nothing
            }

            @Override
            public void onADError(NativeADDataRef adItem, AdError error) {
                // An error on a loaded ad calls onFailed(10004) and reports no analytics event.
                if (listener != null) {
                    listener.onFailed(10004);
                }
            }
        });
        // Asks for one ad; onADLoaded uses only the first item of the returned list.
        nativeAD.loadAD(1);
    }


}
