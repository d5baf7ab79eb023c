/*
 * Supplies the parts of a device that Robolectric's paused main looper leaves to the test. Waiting
 * is done in steps: each step moves the looper clock on 20 ms and sleeps 20 ms of real time, so
 * delayed main-thread posts and background threads make progress together. Robolectric only
 * records started services and scheduled alarms, so startServices and fireAlarms run them.
 * refuseNetworkOnMainThread installs a selector for the whole JVM.
 */
package com.ralvitix.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the device's part that Robolectric leaves to the test: it runs the main looper while
 * background work goes on, starts the services the app asked for and fires its alarms.
 */
public class Host {

    /**
     * Runs the main looper, its clock moving in steps of 20 ms while background work goes on in
     * real time, until done holds or the real time runs out.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        // Real time, not looper time, bounds the wait. A 10000 ms timeout ends after about 500
        // steps.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            step();
        }
    }

    /**
     * Moves the main looper's clock on by ms, so posts delayed that long come due.
     */
    public static void idle(long ms) {
        // ms is rounded up to whole steps. For example, 50 gives three steps and 60 ms of looper
        // time.
        for (long passed = 0; passed < ms; passed += 20) step();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts each service that the app started since the last call, as Android would.
     */
    @SuppressWarnings("unchecked")
    public static void startServices(Application app) {
        Intent intent;
        // Loops until none are left, so services started by the ones being run are run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                // Every service gets flags 0 and startId 1.
                controller.get().onStartCommand(intent, 0, 1);
                // An IntentService stops itself once its work is done; Android then destroys it.
                if (controller.get() instanceof IntentService) {
                    // Waits up to 60 s of real time for the service to call stopSelf.
                    idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf(), 60000);
                    controller.destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }


    /**
     * Refuses a socket opened on the main thread, as Android does, from now on. Plain sockets,
     * such as the FTP client's, ask the proxy selector for a socket: address when they connect.
     */
    public static void refuseNetworkOnMainThread() {
        ProxySelector system = ProxySelector.getDefault();
        // The installed selector is an anonymous class enclosed by Host, so a second call finds it
        // and does not wrap it again.
        if (system.getClass().getEnclosingClass() == Host.class) return;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Other schemes, and sockets on other threads, go on to the selector that was
                // there before.
                if (uri.getScheme().equals("socket") && Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
    }

    /**
     * Fires the alarms due by this time, as the alarm manager would.
     */
    public static void fireAlarms(Application app, long upTo) throws PendingIntent.CanceledException {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Only alarms due at upTo or earlier are fired; later ones stay scheduled.
            if (alarm.getTriggerAtMs() <= upTo) {
                // Cancelled before sending, so a later call does not fire the same alarm again.
                alarmManager.cancel(alarm.operation);
                alarm.operation.send();
            }
        }
        // Delivers the broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
