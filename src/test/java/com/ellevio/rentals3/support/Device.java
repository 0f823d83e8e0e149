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

    /**
     * Starts the stand-in of the servers the app calls (stubs/standin/lettings), once for the JVM:
     * it is loaded outside Robolectric's sandboxes so that every test reaches the same one.
     */
    public static void startServer() throws Exception {
        server().getMethod("start").invoke(null);
    }

    /** What the stand-in server was sent for a host, oldest first. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> received(String host) throws Exception {
        return (java.util.List<String>) server().getMethod("received", String.class).invoke(null, host);
    }

    private static Class<?> server() throws ClassNotFoundException {
        return ClassLoader.getSystemClassLoader().loadClass("standin.lettings.ListingsServer");
    }

    /**
     * Draws the activity's window into target/screenshots/NAME.png (under @GraphicsMode(NATIVE))
     * and returns the texts it shows, one a line.
     */
    public static String screenshot(android.app.Activity activity, String name) throws java.io.IOException {
        android.view.View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        return texts.toString();
    }

    private static void collectTexts(android.view.View view, StringBuilder texts) {
        if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().length() > 0) {
            texts.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the main thread run what is queued on it, as it would between frames. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
