/*
 * Robolectric tests that initialising the SDK starts BridetraAdService and that the service
 * schedules its tick alarm at the expected times. A second test checks that the foreground check
 * is false when no task is running. Ticks are delivered by starting the service with an
 * ACTION_TICK intent. Each check reads the next scheduled alarm from the shadow AlarmManager.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bridetra.alone.ssp.ad.AdAlarmScheduler;
import com.bridetra.alone.ssp.ad.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

public class BridetraAdServiceTest extends SdkTestBase {

    @Test
    public void keepTimesFromInitScheduleTheTicks() {
        initSdk();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BridetraAdService.class.getName(), started.getComponent().getClassName());
        long start = SystemClock.elapsedRealtime();
        // Starting the service with the intent init produced is what schedules the first alarm.
        Robolectric.buildService(BridetraAdService.class, started).create().startCommand(0, 1);
        assertEquals(start + 15000, nextTickAt());

        tick();
        // The second alarm is expected at start + 30000 even though no time passed before this
        // tick.
        assertEquals(start + 30000, nextTickAt());

        // Advancing the main looper 30 s moves the clock, so the third tick runs at a later
        // elapsedRealtime and its alarm is measured from that moment.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        long lastTick = SystemClock.elapsedRealtime();
        tick();
        assertEquals(lastTick + 5 * 60 * 1000, nextTickAt());
    }

    @Test
    public void theForegroundCheckIsFalseWithNoRunningTask() {
        assertFalse(AdAlarmScheduler.isAppInForeground(app));
    }

    private void tick() {
        Intent tick = new Intent(AdAlarmScheduler.ACTION_TICK).setClass(app, BridetraAdService.class);
        Robolectric.buildService(BridetraAdService.class, tick).create().startCommand(0, 2);
    }

    private long nextTickAt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Checks that the pending alarm is the tick intent before its trigger time is used.
        assertEquals(AdAlarmScheduler.ACTION_TICK, shadowOf(alarm.operation).getSavedIntent().getAction());
        return alarm.getTriggerAtMs();
    }
}
