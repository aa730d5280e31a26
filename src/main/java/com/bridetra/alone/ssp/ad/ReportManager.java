/*
 * Forwards ad show and click tracking to CallbackTask, each call with a new Handler whose
 * handleMessage ignores the message, so callback responses are dropped. Handler() binds to the
 * calling thread's Looper, so these methods must be called from a thread that has one, such as the
 * main thread.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ReportManager {
    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void reportShow(Context context, AdTrackInfo info) {
        new View(context);
        // The no-op handler still receives the 0x11 message for each callback URL once its request
        // finishes.
        CallbackTask.reportShowCallbacks(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        }, info);
    }

    public void reportClick(Context context, ClickEvent info) {
        new View(context);
        CallbackTask.reportClickCallbacks(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        }, info);
    }
}
