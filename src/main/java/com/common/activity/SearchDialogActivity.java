/*
 * Hosts the search dialog screen by handing every lifecycle, menu, key and service callback, plus
 * a set of analytics calls, to a delegate that DataSourceFactory builds in onCreate. The delegate
 * must exist before any forwarded call arrives, so it is created right after super.onCreate and
 * released in onDestroy.
 */
package com.common.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.common.delegate.SearchDialogActivityDelegate;
import com.common.factory.DataSourceFactory;

import java.util.ArrayList;

public class SearchDialogActivity extends BaseActivity {

    private SearchDialogActivityDelegate delegate;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before delegate.onCreate so the delegate can set itself up with the same saved
        // state the activity received.
        delegate = DataSourceFactory.createSearchDialogActivityDelegate(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return delegate.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return delegate.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate sees every key first; only a back press it reports as handled is consumed
        // here, while any other key, handled or not, still reaches the default handling.
        boolean rtn = delegate.onKeyDown(keyCode, event);
        if (rtn && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRentServiceConnected() {
        delegate.onRentServiceConnected();
    }

    public void priceTagAnalytics(String min, String max) {
        delegate.priceTagAnalytics(min, max);
    }

    public void sendTagSearch(String transactionType) {
        delegate.sendTagSearch(transactionType);
    }

    public void sendBedsTagAnalytics(String beds) {
        delegate.sendBedsTagAnalytics(beds);
    }

    public void sendBathsTagAnalytics(String baths) {
        delegate.sendBathsTagAnalytics(baths);
    }

    public void sendPetsTagAnalytics(String typeOfPet) {
        delegate.sendPetsTagAnalytics(typeOfPet);
    }

    public void amenitiesAnalyticsTag(ArrayList values) {
        delegate.sendAmenitiesTagAnalytics(values);
    }
}
