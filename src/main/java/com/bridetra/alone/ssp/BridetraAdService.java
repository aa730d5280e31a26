package com.bridetra.alone.ssp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridetra.alone.ssp.ad.AdAlarmScheduler;
import com.bridetra.alone.ssp.ad.KeepTimeConfig;

/**
 * 定时服务：AdAlarmScheduler 的闹钟目标。
 */
public class BridetraAdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A tick schedules the next one; any other start (the intent is null on a sticky
        // restart) begins the schedule from the stored keep times.
        if (intent != null && AdAlarmScheduler.ACTION_TICK.equals(intent.getAction())) {
            AdAlarmScheduler.scheduleNextTick(this);
        } else {
            AdAlarmScheduler.start(this, KeepTimeConfig.getKeepTimes(this));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is refused.
        return null;
    }
}
