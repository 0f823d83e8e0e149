package com.ellevio.rentals3.support;

import android.app.Application;
import android.content.ComponentName;

import com.common.service.RentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device does for the app under Robolectric: it runs the app's RentService and hands its
 * binder to the activities that bind to it.
 */
public final class Device {
    private Device() {
    }

    public static RentService startRentService() {
        RentService service = Robolectric.buildService(RentService.class).create().get();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RentService.class), service.onBind(null));
        return service;
    }

    /** Runs the main thread until the condition holds, for up to ten seconds of background work. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Lets the main thread run what is queued on it, as it would between frames. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
