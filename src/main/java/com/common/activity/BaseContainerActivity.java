/*
 * Hosts one fragment in a content frame. The fragment's class is named by the launching intent's
 * "resource" extra, and all of the intent's extras become its arguments. While the activity is
 * resumed, it listens for a local broadcast whose action is its own class name. A matching
 * broadcast that carries the same extra swaps in a new fragment the same way, with the previous
 * one pushed on the back stack. Key presses and the rent-service connection callback are passed on
 * to the current fragment when it is a BaseFragment.
 */
package com.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Window;

import com.common.R;
import com.common.fragment.BaseFragment;
import com.common.util.Features;
import com.common.util.Utils;

public class BaseContainerActivity extends BaseActivity {

    /**
     * Extra holding the fully qualified class name of the fragment to create. It is read from the
     * launching intent and from switch broadcasts.
     */
    public static final String BASE_FRAGMENT_KEY = "resource";
    /**
     * Boolean extra. The overlay is requested only when it is true, the device is Honeycomb or
     * later, and the fading action bar feature flag is on.
     */
    public static final String BASE_FRAGMENT_FADING_ACTION_BAR_KEY = "enable_fading_action_bar";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before content is added, which is why this runs
		// ahead of setContentView.
		if (Utils.hasHoneycomb() && getIntent().getBooleanExtra(BASE_FRAGMENT_FADING_ACTION_BAR_KEY, false)) {

            if (Features.getInstance(this).isFEATURE_FADING_ACTION_BAR()) {
                this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            }
		}

		setContentView(R.layout.activity_base_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after setContentView, so the content frame exists before the fragment transaction
        // targets it.
        setupFromLayoutResource();

	}

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        // This receiver is separate from the one BaseActivity registers for SHOW_DIALOG in
        // super.onResume, so both are active while resumed.
        intentFilter.addAction(getIntentAction());

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so broadcasts sent while paused do not switch
        // fragments.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean rtnValue = false;

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.base_container_content_frame);
        // A BaseFragment sees every key first; a key it does not consume gets the activity's
        // default key handling.
        if (f instanceof BaseFragment) {
            rtnValue = ((BaseFragment) f).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } else {
            rtnValue = super.onKeyDown(keyCode, event);
        }

        return rtnValue;
    }

	public void setupFromLayoutResource() {

		// After the activity is recreated, the fragment manager has already restored the previous
		// fragment, so the frame is filled and the intent's class is not instantiated a second
		// time.
		boolean browseChange = getSupportFragmentManager().findFragmentById(R.id.base_container_content_frame) == null;

		if (browseChange) {
			Fragment f;
            String fragmentStringName = getIntent().getStringExtra(BASE_FRAGMENT_KEY);
            try {

                // The named class must be a Fragment with a public no-argument constructor. Any
                // failure, including a missing extra, is printed and leaves the frame empty.
                f = (Fragment) Class.forName(fragmentStringName).newInstance();
                f.setArguments(getIntent().getExtras());
                this.switchFragment(f);

            } catch (Throwable t) {
                t.printStackTrace();
            }

		}

	}

	private void switchFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The transaction is not committed yet, so the lookup below still sees the fragment
		// currently in the frame. The first fragment, placed into an empty frame, is therefore not
		// stacked.
		ft.replace(R.id.base_container_content_frame, fragment);
		// Every switch after the first goes on the back stack, so back reverses it.
		if (getSupportFragmentManager().findFragmentById(R.id.base_container_content_frame) != null) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

    @Override
    public void onRentServiceConnected() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.base_container_content_frame);
        if (f instanceof BaseFragment) {
            ((BaseFragment) f).onRentServiceConnected();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // Both conditions must hold: the action must match, and the fragment class extra
                // must be present. Otherwise the broadcast is ignored.
                if (intent.getAction().equals(getIntentAction()) && intent.hasExtra(BaseContainerActivity.BASE_FRAGMENT_KEY)) {

                    try {
                        String fragmentStringName = intent.getStringExtra(BaseContainerActivity.BASE_FRAGMENT_KEY);
                        Fragment f = (Fragment) Class.forName(fragmentStringName).newInstance();
                        f.setArguments(intent.getExtras());
                        switchFragment(f);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The action is the fully qualified class name, so senders can build the switch intent from
     * this static method without an instance.
     */
    public static String getIntentAction() {
        return com.common.activity.BaseContainerActivity.class.getName();
    }

}
