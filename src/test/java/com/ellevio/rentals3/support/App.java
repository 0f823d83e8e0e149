package com.ellevio.rentals3.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.activity.PropertyDetailsContainerActivity;
import com.common.activity.SearchDialogActivity;
import com.common.service.operation.SearchOperation;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.fragment.search.RentalsSearchFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, from its start, against the stand-in server.
 */
public final class App {
    private App() {
    }

    public static RentalsNavigationActivity start() throws Exception {
        Device.startServer();
        Device.startRentService();
        return reopen();
    }

    /** Opens the app's launcher activity again, with the service already running. */
    public static RentalsNavigationActivity reopen() {
        RentalsNavigationActivity activity = Robolectric.buildActivity(RentalsNavigationActivity.class).setup().get();
        Device.idle();
        return activity;
    }

    /** Taps Search in the action bar and waits for the form to be built. */
    public static SearchDialogActivity openSearchForm(RentalsNavigationActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final SearchDialogActivity form = Robolectric.buildActivity(SearchDialogActivity.class, intent).setup().get();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) form.findViewById(R.id.search_dialog_uioptions_container)).getChildCount() > 0;
            }
        });
        return form;
    }

    public static SearchView locationBox(SearchDialogActivity form) {
        return (SearchView) form.findViewById(R.id.search_dialog_edit_text);
    }

    public static StickyListHeadersListView suggestions(SearchDialogActivity form) {
        return (StickyListHeadersListView) form.findViewById(R.id.search_dialog_list);
    }

    /** The text of a suggestion row. */
    public static String suggestion(SearchDialogActivity form, int position) {
        StickyListHeadersListView list = suggestions(form);
        LinearLayout row = (LinearLayout) list.getAdapter().getView(position, null, list);
        return ((TextView) row.getChildAt(row.getChildCount() - 1).findViewById(android.R.id.text1)).getText().toString();
    }

    /** Taps Search on the form and waits until the search is done and the form is gone. */
    public static void submit(final SearchDialogActivity form) throws Exception {
        form.getSupportActionBar().getCustomView().findViewById(R.id.search_dialog_action_search).performClick();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
    }

    /** Opens the form, types the place, picks the first suggestion when there is one, and searches. */
    public static void search(RentalsNavigationActivity activity, String place) throws Exception {
        Bundle before = activity.getRentService() == null ? null : activity.getRentService().getSearchOperationBundle();
        SearchDialogActivity form = openSearchForm(activity);
        locationBox(form).setQuery(place, false);
        Device.idle();
        locationBox(form).setQuery(place, true);
        Device.idle();
        submit(form);
        awaitSearchDone(activity, before);
    }

    /** Waits until the service holds the results of a search finished after the one given. */
    public static void awaitSearchDone(final RentalsNavigationActivity activity, final Bundle before) throws Exception {
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Bundle results = activity.getRentService().getSearchOperationBundle();
                return results != null && results != before && results.getBoolean("finished")
                        && !activity.getRentService().isOperationExecuting(SearchOperation.class.getName());
            }
        });
    }

    public static RentalsSearchFragment searchFragment(RentalsNavigationActivity activity) {
        return (RentalsSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
    }

    public static GoogleMap map(RentalsNavigationActivity activity) {
        return ((SupportMapFragment) searchFragment(activity).getMapFragment().getChildFragmentManager()
                .findFragmentById(R.id.results_mapview)).getMap();
    }

    /** Shows the results as a list and taps the row at position; returns the details screen. */
    public static PropertyDetailsContainerActivity openResult(RentalsNavigationActivity activity, int position) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_results_list);
        Device.idle();
        StickyListHeadersListView list = (StickyListHeadersListView) searchFragment(activity).getView().findViewById(R.id.results_list);
        list.performItemClick(null, position, position);
        return openDetails(shadowOf(activity).getNextStartedActivity());
    }

    /** Starts the details screen with the intent and waits for the listing's details. */
    public static PropertyDetailsContainerActivity openDetails(Intent intent) throws Exception {
        final PropertyDetailsContainerActivity details = Robolectric.buildActivity(PropertyDetailsContainerActivity.class, intent).setup().get();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.isFinishing() || details.findViewById(R.id.pdp_leasinginfo_deposit) != null
                        && ((TextView) details.findViewById(R.id.pdp_leasinginfo_deposit)).getText().length() > 0;
            }
        });
        return details;
    }

    /** The text of the RentToast shown last. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.rent_toast_text)).getText().toString();
    }
}
