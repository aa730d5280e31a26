/*
 * Drives a repeating tick by keeping one AlarmManager alarm pending at a time, and each alarm
 * starts the service set in createTickIntent with ACTION_TICK. start stores a queue of delays in
 * milliseconds and a base time. Each scheduleNextTick call then takes the head delay, and once the
 * queue is empty it schedules every five minutes from the moment of the call. cancel removes the
 * pending alarm, and isAppInForeground reports whether this app's package owns the top activity of
 * the most recent task.
 */
package com.bridetra.alone.ssp.ad;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bridetra.alone.ssp.BridetraAdService;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时器设置
 */
public class AdAlarmScheduler {
    /**
     * Pending delays in milliseconds, consumed from the front. start replaces the list by
     * reference. When it is null, delays.size() throws inside scheduleNextTick's try, and the
     * catch there cancels the alarm.
     */
    public static ArrayList<Integer> delays;

    private AdAlarmScheduler() {

    }

    public static void cancel(Context context) {
        cancelAlarm(context);
    }

    public static void start(Context context, ArrayList<Integer> newDelays) {
        delays = newDelays;
        // Queued delays are measured from this base, not from the previous tick. With [1000, 5000]
        // the alarms fire 1 s and 5 s after start, not 1 s and 6 s.
        lastTickTime = SystemClock.elapsedRealtime();
        scheduleNextTick(context);
    }

    private static void cancelAlarm(Context context) {
        // Uses the same request code and the same intent as scheduleNextTick, so
        // AlarmManager.cancel matches the pending tick alarm by intent equality.
        PendingIntent stopAlarmIntent = PendingIntent.getService(
                context,
                0,
                createTickIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        stopAlarmIntent.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(stopAlarmIntent);
    }

    private static Intent createTickIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TICK);
        intent.setClass(context, BridetraAdService.class);
        return intent;
    }

    private static long lastTickTime = 0L;
    public static final String ACTION_TICK = "com.bridetra.alone.ssp.BridetraAdService.tick";

    public static void scheduleNextTick(Context context) {
        // FLAG_CANCEL_CURRENT replaces any earlier tick PendingIntent, and AlarmManager.set
        // replaces an alarm with a matching intent, so repeated calls leave one tick pending.
        PendingIntent tickIntent = PendingIntent.getService(context, 0,
                createTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            long delay;
            if (delays.size() > 0) {
                delay = delays.get(0);
                delays.remove(0);
            } else {
                // With an empty queue the interval is 300000 ms (5 minutes), and the base is reset
                // to now so each further tick counts from its own scheduling call.
                delay = 1000 * 60 * 5;
                lastTickTime = SystemClock.elapsedRealtime();
            }

            // ELAPSED_REALTIME counts from boot, including deep sleep, but does not wake the
            // device; a due alarm is delivered when the device next wakes.
            am.set(AlarmManager.ELAPSED_REALTIME, lastTickTime + delay, tickIntent);
        } catch (Exception e) {
            e.printStackTrace();
            cancel(context);
        }
    }

    /**
     * True when the top activity of the most recent task belongs to this app's package; false with no task.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo task = tasks.get(0);
        ComponentName componentName = task.topActivity;
        String packageName = context.getPackageName();
        if (packageName.equals(componentName.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }
}
