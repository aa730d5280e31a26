package com.bridetra.alone.ssp.ad;

/**
 * 网页弹窗：内容为 AdWebLayout。
 */
public class AdPopup extends AdPopupWindow {

    /**
     * The size follows the content, as in AdPopupWindow().
     */
    public AdPopup() {
        super();
    }

    public AdPopup(int width, int height) {
        super(width, height);
    }

    /**
     * The layout becomes the content of this window.
     */
    public void setContentLayout(AdWebLayout layout) {
        setContentView(layout);
    }
}
