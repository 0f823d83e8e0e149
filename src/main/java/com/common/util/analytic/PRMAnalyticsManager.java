package com.common.util.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.common.util.Features;
import com.common.util.UtilityManager;
import com.common.util.Utils;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Uses a simple queue system for tracking events. Each fired event is turned into a tracking
 * string and saved to a database; a worker thread then picks the next tag and sends it while
 * a network is available.
 */
public class PRMAnalyticsManager {
  /**
   * Priorities are numeric strings parsed with Integer.parseInt in fire. A tag with a higher value
   * is sent before one with a lower value.
   */
  public static final String PRIORITY_KEY = "_PRIORITY_";
  public static final String PRIORITY_LOW = "10";
  public static final String PRIORITY_MEDIUM = "20";
  public static final String PRIORITY_HIGH = "30";
  public static final String PRIORITY_CRITICAL = "40";

  /**
   * Read on every build, after the template is copied, so it replaces any "site" entry in the
   * template.
   */
  public static String SITE;



  private long timeWhenPaused;
  private String currentAppVersion;
  private long userID;
  private long sessStartTime;

  private Boolean includeFirstVisit;
  private String lastUsedVersion;
  private SharedPreferences standardUserDefaults;

  // Change the WH URL Here
  private String analyticsURL;

  private HashMap<String, String> template;
  private Boolean autoTaggingLoggingEnabled;

  private static PRMAnalyticsManager instance;

  private Context context;
  private Thread analyticsManagerThread;
  /**
   * Only set or cleared while holding the instance monitor. The worker reads it before it picks
   * the next tag.
   */
  private volatile boolean resetTagPriorities;

  private TagManager tagManager;

  private PRMAnalyticsManager(Context context) {
    init(context);
  }

  /**
   * The session is processed only when the singleton is first created, and later calls ignore the
   * context they pass. Construction reaches TagManager.getInstance, which throws until
   * TagManager.initializeInstance has run.
   */
  public static PRMAnalyticsManager getInstance(Context context) {
    if (instance == null) {
      instance = new PRMAnalyticsManager(context);
      instance.processSession();
    }

    return instance;
  }

  public void init(Context context) {
    this.context = context;
    this.resetTagPriorities = false;
    this.tagManager = TagManager.getInstance();

    try {
      currentAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // This won't happen.. Just print the stack trace
      e.printStackTrace();
    }

    // Logging
    autoTaggingLoggingEnabled = Features.getInstance(context).isFEATURE_AUTOTAGGING();

    standardUserDefaults = context.getSharedPreferences("standardUserDefaults", 0);
    initTemplate();

    // Loaded once here. isFirstLaunchOfThisVersion compares against this in-memory copy, not
    // against the stored value.
    lastUsedVersion = standardUserDefaults.getString("lastUsedVersion", null);
    includeFirstVisit = false;

    // Change the WH URL Here
    analyticsURL = "http://wh.tracking.example/wtd.gif?";
    
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Every connectivity change wakes the worker, which checks the network itself before sending.
    context.registerReceiver(mMessageReceiver, filter);
  }
  
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        // Start sending tags

        synchronized (instance) {
          instance.notifyAll();
        }
      }
    }
  };

  /**
   * The stored version is overwritten before the compare, but the compare uses the copy loaded in
   * init. So the first call in a process on a new version returns true, and a null stored version
   * counts as new. Updating the copy afterwards makes later calls in the same process return
   * false. The next process reads the stored value and also returns false.
   */
  public Boolean isFirstLaunchOfThisVersion() {
    // See if we are first launch of this version
    // Once it is set, otherwise returns what was set from before
    // Will return TRUE once for the launch of a module
    setLastUsedVersion();
    Boolean isFirstLaunchOfVersion = (lastUsedVersion == null || !lastUsedVersion.equalsIgnoreCase(currentAppVersion)) ? true : false;
    if (isFirstLaunchOfVersion == true) {
      lastUsedVersion = currentAppVersion;
    }
    return isFirstLaunchOfVersion;
  }

  public void setLastUsedVersion() {
    SharedPreferences.Editor ed = standardUserDefaults.edit();
    ed.putString("lastUsedVersion", currentAppVersion);
    ed.commit();
  }

  public void createUserIDIfNeeded() {
    userID = standardUserDefaults.getLong("userIdLong", 0);
    // 0 means no ID was ever stored. The current time in ms then becomes the permanent ID and also
    // the first session start.
    if (0 == userID) {
      // Never been used before, we need a new ID for this app instance.
      userID = System.currentTimeMillis();
      sessStartTime = userID;
      Log.i("PRMAnalyticsManager", "Generated a new userID of: " + String.valueOf(userID));

      // It was not stored yet and it makes no sense to set it to 0 or below
      SharedPreferences.Editor ed = standardUserDefaults.edit();
      ed.putLong("userIdLong", userID);
      ed.commit();
    } else {
      Log.i("PRMAnalyticsManager", "Reusing a userID of: " + String.valueOf(userID));
    }
  }

  public void processSession() {
    createUserIDIfNeeded();
    refreshSessStartTimeIfNeeded();
  }

  private String timeToString(long time) {
    return String.valueOf(time);
  }

  public void refreshSessStartTimeIfNeeded() {
    // A start time of 0 or below means no session exists yet.
    if (0 >= sessStartTime) {
      // We need to generate a new session Id
      generateNewSession();
    } else {
      // Do we have a current timeWhenPaused?
      if (0 < timeWhenPaused) {
        // We have a value in here. We need to check by time.
        long now = System.currentTimeMillis();
        Log.i("PRMAnalyticsManager", "Inactive for " + ((now - timeWhenPaused) / 1000L) + " seconds.");

        // 30min, 1800 seconds or 1800000 ms
        if (now >= (timeWhenPaused + 1800000)) {
          generateNewSession();
          // Reset back a zero value until we run again
          timeWhenPaused = 0L;
        }
      }

      Log.i("PRMAnalyticsManager", "Using this session ID: " + sessStartTime);
    }
  }

  /**
   * Besides the new start time, the next built tag gets critical priority and a firstVisit field,
   * and queued tags get their original priorities back.
   */
  public void generateNewSession() {
    sessStartTime = System.currentTimeMillis();
    includeFirstVisit = true;
    Log.i("PRMAnalyticsManager", "Generated new session of: " + sessStartTime);

    resetTagPriorities();
  }

  public String createEventTime() {
    return String.valueOf(System.currentTimeMillis());
  }

  public void markTimePaused() {
    timeWhenPaused = System.currentTimeMillis();
    Log.i("PRMAnalyticsManager", "Going away from the app and marking the time as: " + timeWhenPaused);
  }

  /**
   * Builds a tracking url from the given tag, stores it in the tag queue and wakes the
   * sending thread.
   * 
   * @param firedTag
   *          the event parameters; an optional PRIORITY_KEY entry sets the tag priority
   * @param additional
   *          extra parameters, may be null
   */
  public void fire(HashMap<String, String> firedTag, HashMap<String, String> additional) {

    // A null tag is ignored and nothing is queued.
    if (null != firedTag) {

      // Default no priority
      int originalPriority = 0;

      // If the _priority_ key was found, we'll remove it and use its priority.
      // This will enable firing events of a higher priority than default tags. You know,
      // as in those Page-Load tags you want to fire first, before everything else.
      if (firedTag.containsKey(PRIORITY_KEY)) {
        // A non-numeric value throws NumberFormatException. The key is removed from the caller's
        // map so it is not sent as a url parameter. An explicit priority takes precedence over the
        // first-visit rule.
        originalPriority = Integer.parseInt(firedTag.get(PRIORITY_KEY));
        firedTag.remove(PRIORITY_KEY);
      } else if (includeFirstVisit) {
        // First tag of a new session. Always critical priority.
        originalPriority = Integer.parseInt(PRIORITY_CRITICAL);
      }

      // Priority must be decided above this point. build clears includeFirstVisit, so reading the
      // flag afterwards would never give the first tag of a session critical priority.
      long firedTagTime = System.currentTimeMillis();

      // Process our WH Analytics tag and build the tracking string
      String fullTrackingString = build(firedTag, additional, firedTagTime);

      if (autoTaggingLoggingEnabled) {
        Log.i("PRMAnalyticsManager", "tag type: " + firedTag.get("value"));
        Log.i("PRMAnalyticsManager", "sending this tag: @@@@@" + fullTrackingString);
      }

      // Create a new tag and set the tracking url string
      Tag tag = new Tag();
      tag.setTrackingUrl(fullTrackingString);
      // Both times start out equal. getNextTag breaks priority ties on the first fired time.
      tag.setFirstTimeFired(firedTagTime);
      tag.setLastTimeFired(firedTagTime);
      tag.setRetries(0);
      tag.setError("");
      tag.setOriginalPriority(originalPriority);
      tag.setPriority(originalPriority);

      // The tag is stored before the wake-up so the worker's hasNextTag check sees it.
      tagManager.addTag(tag);

      // Notify the tag manager that we have a new tag in the database which should be
      // processed.
      synchronized (instance) {
        instance.notifyAll();
      }
    }
  }

  /**
   * Stores the tag unchanged; its own priority decides when it is sent.
   */
  public void fire(Tag tag) {
    tagManager.addTag(tag);

    // Notify the tag manager that we have a new tag in the database which should be
    // processed.
    synchronized (instance) {
      instance.notifyAll();
    }
  }

  /**
   * Only flags the reset. The database update runs on the worker thread before its next pick.
   */
  public void resetTagPriorities() {
    synchronized (instance) {
      resetTagPriorities = true;
      instance.notifyAll();
    }
  }

  /**
   * Returns true when a tag was taken and handed to AnalyticOperation. Returns false when no tag
   * with priority 0 or above remains.
   */
  private boolean processNextPendingTag() {
    // If we need to reset priorities, do so now before getting the next tag
    synchronized (instance) {
      // Checked and cleared under the monitor, so a reset requested meanwhile is not lost.
      if (resetTagPriorities) {
        resetTagPriorities = false;
        tagManager.resetTagPriorities();
      }
    }

    // retrieve the tag with the highest priority and latest fired time
    Tag tag = tagManager.getNextTag();

    boolean returnValue = false;

    if (tag != null) {
      // Runs on the calling thread. getNextTag has already deleted the tag from the queue.
      AnalyticOperation requestOperation = new AnalyticOperation(context);
      requestOperation.setTag(tag);

      requestOperation.run();
      returnValue = true;
    }

    return returnValue;
  }

  /**
   * Returns a random number between 9 and 444443 as a string. Used w/ Analytics for Random String Generation
   * 
   * @return {String} Returns a randomized String.
   */
  public String generateRandomNumberString() {

    // Math.random() * 444436 lies in [0, 444436). The modulo only folds [444435, 444436) down to
    // [0, 1), so after adding 9 and truncating, the result is 9 to 444443.
    return String.format("%d", ((int) (Math.random() * 444436 % 444435 + 9)));
  }

  /**
   * A method that builds an HTTP URL Request and returns it as a string.
   * 
   * @param eventTag
   *          The hashmap which defines the event.
   * @return A full HTTP URL request to be used with WH Analytics
   */
  public String build(HashMap<String, String> eventTag, HashMap<String, String> additional, long fireTime) {
    // Later puts override earlier ones, in this order: template, site, eventTag, additional, then
    // the per-fire fields below. No caller can override the per-fire fields.
    HashMap<String, String> myMap = new HashMap<String, String>();

    // Copy the guts of THIS INSTANCES template and work with it.
    myMap.putAll(template);

    // Insert site in here (allows override in template)
    myMap.put("site", SITE);

    // Now overwrite it with the parameters I have
    myMap.putAll(eventTag);

    // Add additional information, if provided
    if (null != additional) {
      myMap.putAll(additional);
    }

    // Non-static items we gotta insert
    myMap.put("ft", timeToString(fireTime));
    myMap.put("cb", generateRandomNumberString());
    myMap.put("sess", getSessionId());
    myMap.put("fpc", timeToString(userID));

    // Cleared after the first build, so only one tag per session carries firstVisit.
    if (includeFirstVisit) {
      // Only use this once per session
      myMap.put("firstVisit", timeToString(sessStartTime));

      // Reset
      includeFirstVisit = false;
    }

    // Get an encoded string now that we have all the proper attributes
    return buildUrlWithMap(myMap);
  }

  /**
   * For example, userID 1000 and session start 2500 give "1000.2500".
   */
  public String getSessionId() {
    return timeToString(userID) + "." + timeToString(sessStartTime);
  }

  /**
   * Method that builds a URL using the input Hashmap
   * 
   * @param map
   *          The hashmap which defines the url
   * @return a string in the format of an http request for WH Analytics
   */
  public String buildUrlWithMap(HashMap<String, String> map) {

    // analyticsURL already ends with "?", so the first pair is appended with no separator.
    String retVal = analyticsURL;
    boolean first = true;

    // uses a TreeSet to iterate through map with keys sorted.
    SortedSet<String> sortedKeySet = new TreeSet<String>(map.keySet());

    // Keys are sorted, so the output order is fixed: {b=2, a=1} gives "...?a=1&b=2".
    for (String key : sortedKeySet) {

      if (!first) {
        retVal += "&";
      }

      // encoding the key as well as value
      retVal += UtilityManager.encode(key) + "=" + Uri.encode(map.get(key));

      first = false;
    }
    return retVal;
  }

  /**
   * Initiates the template containing common Analytics fields
   */
  private void initTemplate() {
    // Values are fixed at init. cb, sess and fpc are placeholders that build always overwrites.
    template = new HashMap<String, String>();

    template.put("cg", "Home");
    template.put("item", "0");
    template.put("lfpos", "0");
    template.put("type", "click"); // This is always a click for right now
    template.put("cb", "0");
    template.put("sess", "req");
    template.put("fpc", "req");
    template.put("title", "Android");
    template.put("bs", "Android");
    template.put("sr", "Android");
    template.put("os", Build.VERSION.RELEASE);
    template.put("browser", "Android");
    // Use the App Version Name
    template.put("appver", Utils.getAppVersion(context));
    template.put("hw", Utils.getDeviceName());
  }
  
  public void startAnalyticsThread() {
    // Called on each start, so a pause of 30 minutes or more begins a new session.
    processSession();

    // A live worker is reused; only a missing or finished thread is replaced.
    if (analyticsManagerThread == null || !analyticsManagerThread.isAlive()) {
      // The thread worker for the tag queue
      analyticsManagerThread = new Thread(new Runnable() {
        @Override
        public void run() {
          while (true) {

            // Wait on the monitor until a network is available and a tag is queued.
            synchronized (instance) {

              // Both checks run while holding the monitor, and every notifyAll also needs that
              // monitor. A tag added after the check therefore wakes this wait instead of being
              // missed.
              ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

              NetworkInfo wifi = connec.getActiveNetworkInfo();
              boolean isConnected = (wifi != null && wifi.isConnected());

              if (!isConnected || !tagManager.hasNextTag()) {
                try {

                  instance.wait();
                  // After any wake-up both conditions are checked again, so notifies that arrive
                  // while offline only cause a re-check.
                  continue;

                } catch (InterruptedException e) {
                  // An interrupt skips the wait and falls through to draining the queue.
                  Log.e("PRMAnalyticsManager", e.getLocalizedMessage());
                }
              }
            }

            boolean processedATag;
            do {
              // Drains outside the monitor, so fire and the receiver are not blocked while tags
              // are sent. Stops once getNextTag returns null.
              processedATag = processNextPendingTag();
            } while (processedATag);
          }
        }
      });

      analyticsManagerThread.setName("Analytics Manager");
      analyticsManagerThread.start();
    }
  }
}
