/*
 * Builds the close button and the small text label that sit over an ad's content layer. Each
 * attach method gives a CloseIconView a rounded translucent background, CLOSE_BUTTON_ID and the
 * click listener, then hands it to the matching place method. The place methods size the button,
 * pick its corner from the ViewData close position when isLongClose is set, add it to the content
 * layer, and then always add the label at the anchor's bottom-right. The plain pair anchors to
 * ANCHOR_VIEW_ID and the Alt pair to WEB_VIEW_ID; the alignment rules only take effect when a view
 * with that ID is a direct child of the same RelativeLayout.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.data.ViewData;

public class AdCloseHelper {
    /**
     * View IDs shared across the ad views: BaseAdView gives its WebView WEB_VIEW_ID, and the place
     * methods below align against ANCHOR_VIEW_ID or WEB_VIEW_ID, so changing a value changes which
     * view the button attaches to.
     */
    public static final int CLOSE_BUTTON_ID = 10281;
    public static final int ANCHOR_VIEW_ID = 10282;
    public static final int VIEW_ID_10283 = 10283;
    public static final int CARD_VIEW_ID = 10284;
    public static final int VIEW_ID_10285 = 10285;
    public static final int WEB_VIEW_ID = 10286;

    public static void addLabelStub(Context context,String title, String subTitle, RelativeLayout contentLayer) {
    }

    /**
     * Sets the icon's ID, background and listener before placing it. closeIconView must be
     * non-null here because it is used before placeCloseButton's null check.
     */
    public static void attachCloseButton(Context context, CloseIconView closeIconView, View.OnClickListener listener,
                                         RelativeLayout contentLayer, boolean isLongClose, ViewData viewData) {
        int height = DensityUtil.dip2px(context, 25);
        int width = DensityUtil.dip2px(context, 25);

        int color = Color.parseColor("#B3ffffff");
        // The button background is a 25dp square of semi-transparent white (alpha 0xB3) passed
        // through toRoundCorner with 5 and 0.
        Bitmap bitmap = DensityUtil.toRoundCorner(5, DensityUtil.createColorBitmap(color, width, height), 0);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);

        closeIconView.setId(CLOSE_BUTTON_ID);
        closeIconView.setBackgroundDrawable(drawable);
        closeIconView.setPadding(0, 0, 0, 0);
        closeIconView.setOnClickListener(listener);

        placeCloseButton(context, closeIconView, contentLayer, isLongClose, viewData);
    }

    /**
     * Same styling as attachCloseButton, but placement goes through placeCloseButtonAlt, so the
     * button is aligned to the view with WEB_VIEW_ID instead of ANCHOR_VIEW_ID.
     */
    public static void attachCloseButtonAlt(Context context, CloseIconView closeIconView, View.OnClickListener listener,
                                            RelativeLayout contentLayer, boolean isLongClose, ViewData viewData) {
        int height = DensityUtil.dip2px(context, 25);
        int width = DensityUtil.dip2px(context, 25);

        int color = Color.parseColor("#B3ffffff");
        Bitmap bitmap = DensityUtil.toRoundCorner(5, DensityUtil.createColorBitmap(color, width, height), 0);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);

        closeIconView.setId(CLOSE_BUTTON_ID);
        closeIconView.setBackgroundDrawable(drawable);
        closeIconView.setPadding(0, 0, 0, 0);
        closeIconView.setOnClickListener(listener);

        placeCloseButtonAlt(context, closeIconView, contentLayer, isLongClose, viewData);
    }

    public static final int DEFAULT_PADDING = 16;
    public static final int ICON_SIZE = 25;

    /**
     * Adds the close button, if one is given, and then the label. Passing a null closeIconView
     * adds only the label.
     */
    public static void placeCloseButton(Context context, CloseIconView closeIconView, RelativeLayout contentLayer,
                                        boolean isLongClose, ViewData viewData) {
        // Both sides are 25 through dip2px, matching the background bitmap drawn in the attach
        // methods, and the top and right margins are 2 through dip2px.
        int width = DensityUtil.dip2px(context, 25);
        int height = DensityUtil.dip2px(context, 25);
        int margin = DensityUtil.dip2px(context, 2);

        RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(
                width,
                height);
        closeIconLayoutParams.topMargin = margin;
        closeIconLayoutParams.rightMargin = margin;
        // Only the horizontal edges and the bottom edge are aligned. With no vertical rule, the
        // button sits at the top of the content layer, offset by topMargin. Example: close
        // position 3 gives ALIGN_BOTTOM plus ALIGN_LEFT, the anchor's bottom-left. 2 gives the
        // anchor's right edge at the layer's top, 4 gives the bottom-right, and 1 or any other
        // value falls to the default left edge.
        if (isLongClose) {
            int postion = viewData.getClose_postion();
            switch (postion) {
                case 2:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ANCHOR_VIEW_ID);
                    break;
                case 3:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ANCHOR_VIEW_ID);
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, ANCHOR_VIEW_ID);
                    break;
                case 4:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ANCHOR_VIEW_ID);
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ANCHOR_VIEW_ID);
                    break;
                default:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, ANCHOR_VIEW_ID);
                    break;
            }
        } else {
            // Without isLongClose the close position is never read and the button always takes the
            // anchor's right edge, so viewData may be null on this path.
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ANCHOR_VIEW_ID);
        }

        if (null != closeIconView) {
            contentLayer.addView(closeIconView, closeIconLayoutParams);
        }

        // The label is added after the button and pinned to the anchor's bottom-right whatever
        // close position was chosen. With position 4 both share that corner, and the later-added
        // label draws on top.
        TextView label = new TextView(context);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ANCHOR_VIEW_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ANCHOR_VIEW_ID);
        label.setText("广告");
        label.setTextColor(Color.BLACK);
        label.setTextSize(10f);
        contentLayer.addView(label, layoutParams);
    }

    /**
     * Mirrors placeCloseButton with every rule anchored on WEB_VIEW_ID. The close-position mapping
     * is the same: 2 right, 3 bottom-left, 4 bottom-right, otherwise left.
     */
    public static void placeCloseButtonAlt(Context context, CloseIconView closeIconView, RelativeLayout contentLayer,
                                           boolean isLongClose, ViewData viewData) {
        int width = DensityUtil.dip2px(context, 25);
        int height = DensityUtil.dip2px(context, 25);
        int margin = DensityUtil.dip2px(context, 2);

        RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(
                width,
                height);
        closeIconLayoutParams.topMargin = margin;
        closeIconLayoutParams.rightMargin = margin;
        if (isLongClose) {
            int postion = viewData.getClose_postion();
            switch (postion) {
                case 2:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, WEB_VIEW_ID);
                    break;
                case 3:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, WEB_VIEW_ID);
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, WEB_VIEW_ID);
                    break;
                case 4:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, WEB_VIEW_ID);
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, WEB_VIEW_ID);
                    break;
                default:
                    closeIconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, WEB_VIEW_ID);
                    break;
            }
        } else {
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, WEB_VIEW_ID);
        }

        if (null != closeIconView) {
            contentLayer.addView(closeIconView, closeIconLayoutParams);
        }

        TextView label = new TextView(context);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // RelativeLayout resolves WEB_VIEW_ID only among contentLayer's direct children, so the
        // label's corner depends on where the WebView sits in the tree.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, WEB_VIEW_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, WEB_VIEW_ID);
        label.setText("广告");
        label.setTextColor(Color.BLACK);
        label.setTextSize(10f);
        contentLayer.addView(label, layoutParams);
    }
}
