/*
 * A UIListingAdapter that also keeps the ResultsListHybridDialog it is shown in, handed over at
 * construction, so subclasses can reach that dialog through getDialog.
 */
package com.common.adapter;

import android.content.Context;

import com.common.dialog.ResultsListHybridDialog;
import com.common.model.ui.UIListing;

import java.util.ArrayList;

public abstract class HybridUIListingAdapter extends UIListingAdapter {


    private ResultsListHybridDialog dialog;

    public HybridUIListingAdapter(Context context, ArrayList<UIListing> uiListings, boolean enableDistance, ResultsListHybridDialog dialog) {
        super(context, uiListings, enableDistance);
        this.dialog = dialog;
    }

    public ResultsListHybridDialog getDialog() {
        return dialog;
    }
}
