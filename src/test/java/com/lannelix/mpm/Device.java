package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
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

    /** Runs the looper, started services and due alarms until nothing is left to do. */
    public Device run() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                start(next);
            } else if (!fireDueAlarm()) {
                return this;
            }
        }
        throw new IllegalStateException("the device never became idle");
    }

    /** Moves the clock on and runs what then falls due. */
    public Device advance(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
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
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            running.remove(type);
            controller.destroy();
        }
    }

    private boolean fireDueAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                PendingIntent operation = alarm.operation;
                ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
                try {
                    operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }
}
