/*
 * Passes its launching intent to IntentDataHelper and then finishes at once, so it shows no screen
 * of its own. Its service-connected callback does nothing.
 */
package com.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.common.util.IntentDataHelper;

public class DeepLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntentData(getIntent());
    }

    @Override
    public void onRentServiceConnected() {

    }

    protected void handleIntentData(Intent intent) {

        IntentDataHelper idh = IntentDataHelper.getInstance();
        idh.handleIntentData(this, intent);
        this.finish();
    }
}
