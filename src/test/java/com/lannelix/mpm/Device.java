package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the phone's part under Robolectric: runs the main looper, the services that were started
 * and the alarms that are due, and moves the clock on. It adds no app behaviour.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<Class<?>, ServiceController<? extends Service>>();
    private int startId = 0;

    /** The device's time when the last test left it: its clock never goes back. */
    private static long sLastTime = 0;

    /** Sets the device's clock to the wall clock and gives it an Android id, as a phone has. */
    public Device() {
        SystemClock.setCurrentTimeMillis(Math.max(Instant.now().toEpochMilli(), sLastTime + 60000));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        battery(80, 0);
    }

    /** The battery's state changes, as the phone broadcasts it (sticky); plugged 0 is on battery. */
    @SuppressWarnings("deprecation")
    public Device battery(int level, int plugged) {
        Intent state = new Intent(Intent.ACTION_BATTERY_CHANGED);
        state.putExtra(BatteryManager.EXTRA_PRESENT, true);
        state.putExtra(BatteryManager.EXTRA_LEVEL, level);
        state.putExtra(BatteryManager.EXTRA_SCALE, 100);
        state.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        state.putExtra(BatteryManager.EXTRA_STATUS, level == 100 ? BatteryManager.BATTERY_STATUS_FULL
                : plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING);
        state.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        state.putExtra(BatteryManager.EXTRA_TEMPERATURE, 310);
        app.sendStickyBroadcast(state);
        return this;
    }

    /**
     * Runs the looper, started services, due alarms and the app's worker threads until nothing is
     * left to do.
     */
    public Device run() {
        long deadline = System.nanoTime() + 30_000_000_000L;
        for (int quiet = 0; quiet < 3; ) {
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("the device never became idle");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                start(next);
                quiet = 0;
            } else if (reapStopped() || fireDueAlarm()) {
                quiet = 0;
            } else {
                quiet = workersBusy() ? 0 : quiet + 1;
                sleep(5);
            }
        }
        return this;
    }

    /** Whether a worker thread of the app's (an unnamed thread) is still running. */
    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Thread.State state = t.getState();
            if (t.getName().startsWith("Thread-") && state != Thread.State.WAITING && state != Thread.State.TERMINATED) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is pending, moves the clock on and runs what then falls due. */
    public Device advance(Duration duration) {
        run();
        ShadowSystemClock.advanceBy(duration);
        sLastTime = ShadowSystem.currentTimeMillis();
        return run();
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type);
        return controller == null ? null : type.cast(controller.get());
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Service> type;
        try {
            type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (IntentService.class.isAssignableFrom(type)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            try {
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
            }
            controller.destroy();
            return;
        }
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            running.put(type, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Destroys the services that stopped themselves. */
    private boolean reapStopped() {
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : running.entrySet()) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                running.remove(e.getKey()).destroy();
                return true;
            }
        }
        return false;
    }

    private boolean fireDueAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                PendingIntent operation = alarm.operation;
                ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
                try {
                    operation.send();
                } catch (PendingIntent.CanceledException e) {
                    // Android drops an alarm whose PendingIntent was canceled, silently.
                }
                return true;
            }
        }
        return false;
    }
}
