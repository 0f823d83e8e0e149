package com.common.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.common.application.RentApplication;
import com.common.model.data.CacheManager;
import com.common.model.data.DataManager;
import com.common.model.data.NetworkManager;
import com.common.model.ui.UIDialog;
import com.common.service.RentService;
import com.common.service.search.SearchManager;
import com.common.util.Features;
import com.common.util.analytic.PRMAnalyticsManager;
import com.common.util.analytic.TagManager;
import com.common.widget.RentToast;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base for the app's activities. It binds RentService from the first resume until destroy, reports
 * analytics, and broadcasts inactivity and return-from-background events. While resumed, it shows
 * dialogs requested through a local SHOW_DIALOG broadcast.
 */
public abstract class BaseActivity extends ActionBarActivity {

	private static final String TAG = "BaseActivity";
	public static final String SHOW_DIALOG = "showDialog";
	private boolean isRentServiceBound;
	private RentService rentService;
	private Fragment lastKnownFragment;

    private PRMAnalyticsManager analyticsManager;

    /** Intent action, sign-in forced by invalid credentials */
    public static final String ACTION_FORCE_SIGN_IN = "action.force.sign.in";
    public static final String APPLICATION_INACTIVE_FOR_LONG_PERIOD_OF_TIME = "application.inactive.for.long.period.of.time";
    /**
     * Static, so it is shared by every BaseActivity in the process. It holds the time of the most
     * recent onResume or onPause of any of them, and stays 0 until the first resume.
     */
    private static long LAST_TIME_ON_RESUME_OR_PAUSE_WAS_CALLED = 0;
    public static final String APPLICATION_DID_RETURN_FROM_BACKGROUND = "application.did.return.from.background";

    private ServiceConnection mRentServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast assumes the service hands back a RentService.RentServiceBinder.
			// loadConfiguration is called before the subclass callback runs.
			rentService = ((RentService.RentServiceBinder) service).getService();
			if (rentService != null) {
				rentService.loadConfiguration();
			}
			onRentServiceConnected();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Cleared so getRentService returns null while the service is gone; callers must check
			// for null.
			rentService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The returned tracker is not kept. Kindle builds skip the call.
        if (!Features.isKindle()) {
            ((RentApplication)getApplication()).getTracker(RentApplication.TrackerName.APP_TRACKER); // Get tracker.
        }
	}

	/**
	 * Binds the activity to the {@link RentService}
	 */
	void doBindServices() {
		// The flag is set right after bindService without waiting for the connection, so
		// rentService can still be null after this returns.
		if (!isRentServiceBound) {
			bindService(new Intent(this, RentService.class), mRentServiceConnection, BIND_AUTO_CREATE);
			isRentServiceBound = true;
		}
	}

	/**
	 * Unbinds the activity from the {@link RentService}
	 */
	void doUnbindServices() {
		// Guarded so unbindService runs only for a binding made by doBindServices.
		if (isRentServiceBound) {
			unbindService(mRentServiceConnection);
			isRentServiceBound = false;
		}
	}

	/**
	 * To be implemented by subclasses
	 */
	abstract public void onRentServiceConnected();

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, but the flag makes only the first call bind. Unbinding waits for
		// onDestroy, so the binding lasts through pauses.
		doBindServices();

        long now = System.currentTimeMillis();
        // The first resume in the process seeds the time with now, so the gap is 0 and nothing is
        // broadcast.
        if(LAST_TIME_ON_RESUME_OR_PAUSE_WAS_CALLED == 0) {
            LAST_TIME_ON_RESUME_OR_PAUSE_WAS_CALLED = now;
        }
        Log.d(BaseActivity.class.getName(), "Inactive for " + (now - LAST_TIME_ON_RESUME_OR_PAUSE_WAS_CALLED) / 1000.0);
        // If last onPause was called more than 10 minutes ago(600,000 milliseconds) and app is in foreground
        if(now - LAST_TIME_ON_RESUME_OR_PAUSE_WAS_CALLED > 600000) {
            Intent intent = new Intent(APPLICATION_INACTIVE_FOR_LONG_PERIOD_OF_TIME);
            LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(intent);
        }
        // Updated after the check; onPause updates it again, so the next resume measures from the last pause.
        LAST_TIME_ON_RESUME_OR_PAUSE_WAS_CALLED = now;

        // Assigned here and used in onPause, which relies on onResume having run first.
        analyticsManager = PRMAnalyticsManager.getInstance(this);
        analyticsManager.startAnalyticsThread();

		// Reloads the configuration on later resumes. On the first resume the service is not
		// connected yet, so onServiceConnected does the load instead.
		if (rentService != null) {
			rentService.loadConfiguration();
		}

        // If we just came back from background, broadcast it so listeners know
        // an activity is resuming after being backgrounded.
        RentApplication application = (RentApplication) getApplication();
        // Read before the transition timer started in onPause is stopped below.
        if(application.wasInBackground) {
            Intent applicationReturningFromBackground = new Intent(APPLICATION_DID_RETURN_FROM_BACKGROUND);
            LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(applicationReturningFromBackground);
        }
        application.stopActivityTransitionTimer();

        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        intentFilter.addAction(SHOW_DIALOG);

        // Registered only while resumed and removed in onPause, so only the foreground activity
        // shows requested dialogs.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();

        // Every pause closes these database instances, including a pause caused by switching
        // between activities.
        NetworkManager.getInstance().closeDatabaseInstance();
        SearchManager.getInstance().closeDatabaseInstance();
        CacheManager.getInstance().closeDatabaseInstance();
        DataManager.getInstance().closeDatabaseInstance();
        TagManager.getInstance().closeDatabaseInstance();

        analyticsManager.markTimePaused();
        LAST_TIME_ON_RESUME_OR_PAUSE_WAS_CALLED = System.currentTimeMillis();

        RentToast.dismissCurrentToast();

        // We should start the timer to know if app should be stuck into background.
        ((RentApplication) getApplication()).startActivityTransitionTimer();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindServices();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    /**
     * Calls the correct method to invalidate the options menu
     */
    public void invalidateOptionsMenu() {
        // API 11 and up use the framework call; older versions use the support library equivalent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            super.invalidateOptionsMenu();
        }
        else {
            supportInvalidateOptionsMenu();
        }
    }

	/**
	 * Accessor for the rent service
	 */
	public RentService getRentService() {
		return rentService;
	}

    /**
     * Keeps action bar tabs off the main bar. On API 15 and up, it reaches the wrapped bar through
     * the private mActionBar field by reflection. Failures are only logged, and the tabs stay as
     * they were.
     */
    public void forceStackedTabs() {

        ActionBar actionBar = getSupportActionBar();

        // Force stacked tabs for ICS+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            try {

                // Depends on the field name "mActionBar" in the runtime class of the support
                // action bar; a different name ends in NoSuchFieldException.
                Field abField = actionBar.getClass().getDeclaredField("mActionBar");
                abField.setAccessible(true);
                Object action = abField.get(actionBar);

                disableEmbeddedTabs(action);

            } catch (NoSuchFieldException nsfe) {
                Log.e(TAG, "Error disabling actionbar embedded", nsfe);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error disabling actionbar embedded", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error disabling actionbar embedded", e);
            }

        } else {
            // On older versions the support bar object itself is passed.
            disableEmbeddedTabs(actionBar);
        }

    }

    /**
     * Calls setHasEmbeddedTabs(false) by reflection. getDeclaredMethod finds only methods declared
     * on the exact runtime class, not inherited ones. Any exception is logged and ignored.
     */
    private void disableEmbeddedTabs(Object actionBar) {

        // Handle gingerbread
        try {

            Method setHasEmbeddedTabsMethod = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(actionBar, false);
        } catch (Exception e) {
            Log.e(TAG, "Error disabling actionbar embedded", e);
        }

    }

    /**
     * Used by base fragment for keeping track of the last known fragment
     */
    public Fragment getLastKnownFragment() {
        return lastKnownFragment;
    }

    /**
     * Used by base fragment for keeping track of the last known fragment
     * without specifying the name
     *
     * @param fragment
     */
    public void setLastKnownFragment(final Fragment fragment) {
    	this.lastKnownFragment = fragment;
    }

    /**
     * Used by base fragment for keeping track of the last known fragment
     *
     * @param fragment
     */
    public void setLastKnownFragment(final Fragment fragment, final String tab) {
    	this.lastKnownFragment = fragment;

    	// Stores the tab under "lastSelectedTab" in RentServicePrefs; commit writes synchronously
    	// on the calling thread.
    	SharedPreferences prefs = getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("lastSelectedTab", tab);

		editor.commit();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null) {

                if (intent.getAction().equals(SHOW_DIALOG)) {

                    showDialog(intent.getExtras());
                }
            }
        }
    };

    /**
     * Expects a Serializable UIDialog under "uiDialog"; a null bundle shows nothing. Each option's
     * label becomes a list item.
     */
    private void showDialog(Bundle bundle) {
        if(bundle != null) {
            final UIDialog uiDialog = (UIDialog) bundle.getSerializable("uiDialog");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(uiDialog.getTitle());

            String[] options = new String[uiDialog.getOptions().size()];
            for(int i = 0; i < uiDialog.getOptions().size(); i++) {
                options[i] = uiDialog.getOptions().get(i).getLabel();
            }

            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item

                    LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(BaseActivity.this);
                    Intent i = new Intent();
                    i.setAction(uiDialog.getOptions().get(which).getIntentName());
                    // Picking an item sends that option's intent name synchronously, delivering it
                    // to receivers before returning.
                    lbc.sendBroadcastSync(i);

                }
            });

            AlertDialog ad = builder.create();
            ad.setCancelable(uiDialog.isCancelable());

            ad.show();
        }

    }

    /**
     * Does nothing in this class.
     */
    public void sendZoomAnalytics(Float zoom) {
    }
}
