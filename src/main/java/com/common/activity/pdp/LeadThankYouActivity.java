/*
 * Shows a thank-you screen: the layout is set in onCreate, and once the rent service connects, a
 * LeadThankYouFragment carrying the listing from the launching intent fills its container. A close
 * menu item leaves the screen through the normal back path.
 */
package com.common.activity.pdp;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.pdp.LeadThankYouFragment;

public class LeadThankYouActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_thank_you);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onRentServiceConnected() {
        // The fragment is built only after the service connects, and its arguments pass on the
        // launching intent's "selectedUIListing" parcelable unchanged.
        LeadThankYouFragment leadThankYouFragment = new LeadThankYouFragment();
        Bundle args = new Bundle();
        args.putParcelable("selectedUIListing", getIntent().getParcelableExtra("selectedUIListing"));
        leadThankYouFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment already sits in the container, so a repeated
        // connection does not stack copies.
        ft.replace(R.id.thank_you_fragment, leadThankYouFragment, leadThankYouFragment.getTag());
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_thank_you_close) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lead_thank_you, menu);
        return true;
    }

}
