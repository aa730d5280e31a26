/*
 * Stand-in for the ad SDK's ad loader (com.bytedance.sdk.openadsdk; not part of the real SDK): every
 * load gives a plain ad showing the code id, and a blank code id fails through onError; a reward
 * video load whose code id is "hang" never answers, as a real load can hang. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import com.bridetra.alone.ssp.stub.StandInAds;

import android.app.Activity;
import android.content.Context;
import android.view.View;

final class PlainAdNative implements TTAdNative {
    /** Interaction type the plain ads report: a landing page. */
    private static final int TYPE_LANDING_PAGE = 3;

    private final Context context;

    PlainAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(slot.codeId)) {
                    listener.onError(StandInAds.ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                listener.onBannerAdLoad(new Banner(context, slot.codeId));
            }
        });
    }

    @Override
    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(slot.codeId)) {
                    listener.onError(StandInAds.ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                listener.onInteractionAdLoad(new Interaction(slot.codeId));
            }
        });
    }

    /** The plain ad loads at once, so it never times out. */
    @Override
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(slot.codeId)) {
                    listener.onError(StandInAds.ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                listener.onSplashAdLoad(new Splash(context, slot.codeId));
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(slot.codeId)) {
                    listener.onError(StandInAds.ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                if ("hang".equals(slot.codeId)) {
                    return;
                }
                listener.onRewardVideoAdLoad(new RewardVideo(slot));
                listener.onRewardVideoCached();
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(slot.codeId)) {
                    listener.onError(StandInAds.ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                listener.onFullScreenVideoAdLoad(new FullScreenVideo(slot.codeId));
                listener.onFullScreenVideoCached();
            }
        });
    }

    /** Banner: the app adds the view; its close control counts as a dislike. */
    private static final class Banner implements TTBannerAd {
        private View view;
        private AdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislike;

        Banner(Context context, String codeId) {
            view = StandInAds.plainView(context, StandInAds.TT_COLOR, "TT banner\n" + codeId, "×", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(view, TYPE_LANDING_PAGE);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StandInAds.remove(view);
                    // The close control reports dislike option 0 at once, with no dialog to choose
                    // from; the real SDK first shows its dislike dialog and reports the option the
                    // user picks there.
                    dislike.onSelected(0, "不感兴趣");
                }
            });
            StandInAds.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(view, TYPE_LANDING_PAGE);
                }
            });
        }

        @Override
        public View getBannerView() {
            return view;
        }

        @Override
        public void setBannerInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
            this.dislike = callback;
        }
    }

    /** Interstitial: shows itself over the activity. */
    private static final class Interaction implements TTInteractionAd {
        private final String codeId;
        private AdInteractionListener listener;

        Interaction(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showInteractionAd(Activity activity) {
            View view = StandInAds.plainView(activity, StandInAds.TT_COLOR, "TT interstitial\n" + codeId, "×", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StandInAds.remove((View) v.getParent()); // the plain box
                    listener.onAdDismiss();
                }
            });
            StandInAds.showOver(activity, view, false);
            StandInAds.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow();
                }
            });
        }
    }

    /** Splash: the app adds the view; its skip control reports skip. */
    private static final class Splash implements TTSplashAd {
        private View view;
        private AdInteractionListener listener;

        Splash(Context context, String codeId) {
            view = StandInAds.plainView(context, StandInAds.TT_COLOR, "TT splash\n" + codeId, "跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(view, TYPE_LANDING_PAGE);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StandInAds.remove(view);
                    listener.onAdSkip();
                }
            });
            StandInAds.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(view, TYPE_LANDING_PAGE);
                }
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }

    /** Reward video: shows itself full screen; there is no video, so it completes once on screen. */
    private static final class RewardVideo implements TTRewardVideoAd {
        private final AdSlot slot;
        private RewardAdInteractionListener listener;

        RewardVideo(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            View view = StandInAds.plainView(activity, StandInAds.TT_COLOR, "TT reward video\n" + slot.codeId, "×", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdVideoBarClick();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StandInAds.remove((View) v.getParent()); // the plain box
                    listener.onAdClose();
                }
            });
            StandInAds.showOver(activity, view, true);
            StandInAds.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow();
                    listener.onVideoComplete();
                    // The reward is always reported as verified, with the slot's own amount and
                    // name; the real SDK verifies the reward once the video has been watched and
                    // can report it unverified.
                    listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                }
            });
        }
    }

    /** Full-screen video: shows itself full screen; there is no video, so it completes once on screen. */
    private static final class FullScreenVideo implements TTFullScreenVideoAd {
        private final String codeId;
        private FullScreenVideoAdInteractionListener listener;

        FullScreenVideo(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            View view = StandInAds.plainView(activity, StandInAds.TT_COLOR, "TT full-screen video\n" + codeId, "×", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdVideoBarClick();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StandInAds.remove((View) v.getParent()); // the plain box
                    listener.onAdClose();
                }
            });
            StandInAds.showOver(activity, view, true);
            StandInAds.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow();
                    listener.onVideoComplete();
                }
            });
        }
    }
}
