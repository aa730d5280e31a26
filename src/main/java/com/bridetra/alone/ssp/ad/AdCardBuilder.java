/*
 * Builds an ad card in code as a RelativeLayout and adds it to info.container. The card holds a
 * square icon on the left, a title with the description under it, a close control at top right, a
 * hidden action button and a small corner label. Sibling placement relies on fixed view ids,
 * because RelativeLayout rules such as RIGHT_OF and BELOW point at those ids. The card, close
 * control and action button all send clicks to info.adView, so every tap on the card reaches that
 * one listener.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdCardBuilder {
    /**
     * Reads width, height, bitmap, title, description, style, actionType, adView and container
     * from info. The card is exactly info.width by info.height pixels and is centred horizontally
     * in its parent.
     */
    public static void buildCard(Context mContext, AdDisplayInfo info) {
        RelativeLayout card = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(info.width, info.height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        card.setBackgroundColor(0xfff8f8f8);
        card.setLayoutParams(layoutParams);
        card.setId(AdCloseHelper.CARD_VIEW_ID);
        ImageView icon = new ImageView(mContext);
        // The title and message rules below refer to ids 18 and 19; changing an id without its
        // rules detaches the text from the icon.
        icon.setId(18);
        // The icon is a square as tall as the card, so a 600x100 card gets a 100x100 icon.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(info.height, info.height);
        icon.setImageBitmap(info.bitmap);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.setMargins(10, 0, 0, 0);
        card.addView(icon, iconParams);

        TextView title = new TextView(mContext);
        title.setId(19);
        // Text columns take 11/18 of the card width using integer math: width 720 gives 11*720/18
        // = 440 px. The message below uses the same width.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(11 * info.width / 18, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, 18);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, 18);
        title.setText(info.title);
        title.setTextColor(0xff28292b);
        title.setTextSize(15);
        titleParams.setMargins(10, 0, 0, 0);
        card.addView(title, titleParams);

        TextView message = new TextView(mContext);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(11 * info.width / 18, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.RIGHT_OF, 18);
        messageParams.addRule(RelativeLayout.BELOW, 19);
        message.setText(info.description);
        message.setTextColor(0xff28292b);
        message.setTextSize(13);
        messageParams.setMargins(10, 0, 0, 0);
        card.addView(message, messageParams);
        CloseIconView close = new CloseIconView(mContext);
        // The close control is a fixed 25dp square whatever the card size; DensityUtil converts
        // that to pixels for the current screen.
        int height = DensityUtil.dip2px(mContext, 25);
        int width = DensityUtil.dip2px(mContext, 25);
        int transColor = Color.parseColor("#B3ffffff");
        // Only style 2 puts a rounded, translucent white background behind the cross; other styles
        // show the cross alone.
        if (info.style == 2) {
            Bitmap bt = DensityUtil.toRoundCorner(5, DensityUtil.createColorBitmap(transColor, width, height), 0);
            close.setBackgroundDrawable(new BitmapDrawable(bt));
        }
        close.setId(AdCloseHelper.CLOSE_BUTTON_ID);
        close.setPadding(0, 0, 0, 0);
        close.setOnClickListener(info.adView);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(width, height);
        closeParams.topMargin = DensityUtil.dip2px(mContext, 2);
        closeParams.rightMargin = DensityUtil.dip2px(mContext, 2);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        card.addView(close, closeParams);
        Button button = new Button(mContext);
        button.setId(AdCloseHelper.CARD_VIEW_ID);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button sits left of the close control, found by the close control's id at layout
        // time.
        buttonParams.addRule(RelativeLayout.LEFT_OF, AdCloseHelper.CLOSE_BUTTON_ID);
        button.setText(buttonLabel(info.actionType));
        button.setTextSize(16);
        button.setTextColor(0xff333333);
        buttonParams.setMargins(0, 20, 10, 20);
        // The button starts GONE, so it takes no room in the card unless something later makes it
        // visible.
        button.setVisibility(View.GONE);
        card.addView(button, buttonParams);

        TextView tv_icon_ad = new TextView(mContext);
        RelativeLayout.LayoutParams tv_icon_ad_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_icon_ad_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_icon_ad_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_icon_ad.setText("广告");
        tv_icon_ad.setTextColor(Color.BLACK);
        tv_icon_ad.setTextSize(10);
        card.addView(tv_icon_ad, tv_icon_ad_params);
        // The card, the close control and the button all share info.adView as their click
        // listener.
        card.setOnClickListener(info.adView);
        info.container.addView(card);
        button.setOnClickListener(info.adView);
    }

    private static String buttonLabel(int actionType) {
        // Any actionType other than 1 or 32, including 2, keeps this default label.
        String btn_label = "安装";
        switch (actionType) {
            case 2:
                btn_label = "安装";
                break;
            case 1:
                btn_label = "打开";
                break;
            case 32:
                btn_label = "拨打";
                break;
        }
        return btn_label;
    }
}
