/*
 * Stand-in for the GDT ad SDK's ad size (in dp) of a native express ad; it only sizes the stand-in's
 * plain view. It does no real ad work.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    /** Width that fills the parent. */
    public static final int FULL_WIDTH = -1;
    /** Height that wraps the ad. */
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
