/*
 * Sets up process-wide state when the app starts. It reads a development-mode flag, starts a
 * background service, turns on crash reporting, imports the search database, initialises the data,
 * network, cache and tag singletons, configures the image loader and, except on Kindle, creates an
 * analytics tracker. It also offers static screen-size checks and a tracker cache keyed by
 * TrackerName that is filled on first request. Other code calls the timer pair around activity
 * changes: starting the timer sets wasInBackground after two seconds, unless a stop call cancels
 * it first.
 */
package com.common.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.common.R;
import com.common.model.data.CacheManager;
import com.common.model.data.DataManager;
import com.common.model.data.NetworkManager;
import com.common.service.RentService;
import com.common.service.search.SearchManager;
import com.common.util.Features;
import com.common.util.analytic.TagManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class helps you to setup application level stuff (Database, Singleton classes, etc).
 */
public class RentApplication extends Application {
    /**
     * Preference key that setValues reads from the "RentServicePrefs" file.
     */
    public static final String DEVELOPMENT_MODE_KEY = "devModeEnabled";

    /**
     * Set once by setValues at the very start of onCreate; static so any code can read it without
     * a reference to the application.
     */
    public static boolean DEVELOPMENT_MODE;

    // track app open / close
    private Timer activityTransitionTimer;
    private TimerTask activityTransitionTimerTask;
    /**
     * Set to true on the Timer's own thread once the delay passes, and set back to false by
     * stopActivityTransitionTimer.
     */
    public boolean wasInBackground;
    /**
     * An activity change whose stop call arrives within 2000 ms never marks the app as having been
     * in the background.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    public static enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }
    /**
     * Holds Tracker instances typed as Object and cast back in getTracker; entries are only ever
     * added, never removed.
     */
    private HashMap<TrackerName, Object> mTrackers = new HashMap<TrackerName, Object>();

    @Override
    public void onCreate() {
        // Set up global application parameters.
        setValues();

        // Start the RentService service
        Intent intent = new Intent(this, RentService.class);
        startService(intent);

        // Initialize the Fabric Crashlytics SDK with the Crashlytics Kit
        Fabric.with(this, new Crashlytics());

        // Import the search database if it does not exist yet
        try {
            // A failed import is logged and startup goes on, so SearchManager is still initialised
            // below.
            SearchManager.importIfNotExist(getApplicationContext());
        } catch (Throwable throwable) {
            Log.e(RentApplication.class.getName(), "Error importing database", throwable);
        }
        // Initialize SearchManager
        SearchManager.initializeInstance(getApplicationContext());

        // Initialize NetworkManager
        NetworkManager.initializeInstance(getApplicationContext());

        // Initialize CacheManager
        CacheManager.initializeInstance(getApplicationContext());

        // Initialize DataManager
        DataManager.initializeInstance(getApplicationContext());

        // Initialize TagManager
        TagManager.initializeInstance(getApplicationContext());

        super.onCreate();
        // Configures the ImageLoader singleton here, so the loader is ready before any view asks
        // it to display an image.
        initImageLoader(getApplicationContext());
        // Kindle builds skip creating the app tracker here, though a later getTracker call still
        // creates it on demand.
        if (!Features.isKindle()) {
            getTracker(TrackerName.APP_TRACKER);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Use this method to setup global parameters.
     * Development mode is on when enabled in the preferences, for UAT packages or for debuggable builds.
     */
    private void setValues() {
        // The flag is set to false before the lookups, so an exception anywhere in the try block
        // leaves it false, even when the preference itself read as true.
        boolean devModeEnabledFromPrefs = false;
        DEVELOPMENT_MODE = devModeEnabledFromPrefs;
        try {
            devModeEnabledFromPrefs = getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE)
                    .getBoolean(DEVELOPMENT_MODE_KEY, false);
            // Any one source turns the mode on; for example, a package named "com.example.uat" or
            // any debuggable build gives true whatever the preference holds.
            DEVELOPMENT_MODE = devModeEnabledFromPrefs
                    || getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).packageName
                    .toLowerCase().contains("uat")
                    || (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable throwable) {
        }
    }

    public static boolean isTablet(Context context) {
        // The size constants rise from small to xlarge, so both LARGE and XLARGE screens count as
        // tablets here.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeDevice(Context context) {
        // Unlike isTablet, only the LARGE bucket matches; XLARGE screens return false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLargeDevice(Context context) {
        boolean xlarge;
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        // On Froyo, or when the configuration reports no size bucket, the size is worked out from
        // the display metrics instead.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO && screenSize != Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
            xlarge = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Each side is scaled to 160 dpi units and the area is compared with 960 × 720 =
            // 691200; for example, 1280 × 800 pixels at 160 dpi gives 1,024,000, which counts as
            // xlarge.
            xlarge = (dm.widthPixels * 160 / dm.xdpi) * (dm.heightPixels * 160 / dm.ydpi) >= 691200;
        }
        return xlarge;
    }

    public static void initImageLoader(Context context) {
        // Runs loads at priority 3, keeps one size per image URI in memory, names disc cache files
        // by the MD5 of the URI, and serves the most recently queued request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Marks the app as being in background unless the timer is stopped within the transition time.
     */
    public void startActivityTransitionTimer() {
        // Each call replaces both fields with a new timer and task, so a later stop call cancels
        // only the most recent pair.
        this.activityTransitionTimer = new Timer();
        this.activityTransitionTimerTask = new TimerTask() {
            public void run() {
                RentApplication.this.wasInBackground = true;
            }
        };

        this.activityTransitionTimer.schedule(this.activityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);

    }

    /**
     * Cancels the pending background mark and resets wasInBackground.
     */
    public void stopActivityTransitionTimer() {
        // These null checks let stop run even if start was never called.
        if (this.activityTransitionTimerTask != null) {
            this.activityTransitionTimerTask.cancel();
        }

        if (this.activityTransitionTimer != null) {
            this.activityTransitionTimer.cancel();
        }
        // The flag is reset even when the task had already fired, which is how callers read and
        // then clear a background period.
        this.wasInBackground = false;
    }

    /**
     * Synchronized so that concurrent callers get one shared tracker per name rather than racing
     * to create two.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                // The app tracker's XML is looked up by name at run time, so each package can
                // provide its own app_tracker resource.
                int resid = getResources().getIdentifier("app_tracker", "xml", getPackageName());
                t = analytics.newTracker(resid);
            } else {
                // Every name other than APP_TRACKER, that is GLOBAL_TRACKER, uses the library's
                // global_tracker configuration.
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);
        }
        return (Tracker)mTrackers.get(trackerId);
    }
}
