/*
 * Photo viewer delegate that lets the parent build the options menu, then always returns true,
 * whatever the parent's call returned.
 */
package com.ellevio.rentals3.delegate;

import android.view.Menu;

import com.common.activity.BaseActivity;
import com.common.delegate.PhotoViewerActivityDelegate;

public class RentalsPhotoViewerActivityDelegate extends PhotoViewerActivityDelegate {

    public RentalsPhotoViewerActivityDelegate(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        return true;
    }

}
