/*
 * Extends the shared search screen with a sort action and hides the map when Google Play services
 * are unavailable. Choosing a sort option rewrites the UISearchTemplate kept in the rent service's
 * operation bundle, reloads properties with it, clears and re-sorts the child list tagged
 * "search", and shows a toast naming the option. Map and list actions, like any other menu item,
 * go to SearchFragment.
 */
package com.ellevio.rentals3.fragment.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.common.activity.BaseActivity;
import com.common.factory.DataSourceFactory;
import com.common.fragment.search.SearchFragment;
import com.common.fragment.search.SearchListFragment;
import com.common.model.ui.UISearchTemplate;
import com.common.service.RentService;
import com.common.util.Features;
import com.common.util.SortOptionBuilder;
import com.common.util.Utils;
import com.common.widget.RentToast;
import com.ellevio.rentals3.R;

public class RentalsSearchFragment extends SearchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        if (!Features.isKindle() && !prefs.getString("lastSelectedView", "map").equals("map")) {
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without Play services the map can't be used, so the screen is switched to the list
        // action on every resume.
        if (!Utils.isPlayServicesAvailable(getActivity())) {
            showListAction(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_results_map || item.getItemId() == R.id.action_results_list) {
            /*
             * the action for the map and list options is handled in SearchFragment we only want to handle the Sort Option here
             */
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.action_sort) {
            final SortOptionBuilder sortOptionsDialog = SortOptionBuilder.getInstance(getActivity());
            sortOptionsDialog.displaySortOptions(getActivity(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The dialog callback can fire after the fragment has lost its activity, so
                    // nothing happens then, and nothing happens when no service is bound.
                    if (getActivity() != null) {
                        RentService service = ((BaseActivity) getActivity()).getRentService();
                        if (service != null) {
                            // Reads the template, applies the chosen option index, and writes it
                            // back so that later reads of the bundle see the new sort.
                            UISearchTemplate uiSearchTemplate = service.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate");
                            uiSearchTemplate = DataSourceFactory.createUISearchTemplateFactory(uiSearchTemplate).updateUISearchTemplateWithNewSortOption(item);
                            service.getGetSearchTemplatesOperationBundle().putParcelable("uiSearchTemplate", uiSearchTemplate);

                            service.loadPropertiesByUISearchTemplate(uiSearchTemplate, true);

                            // The visible list is the child fragment tagged "search"; when it
                            // isn't present, only the service reload happens.
                            SearchListFragment fragment = (SearchListFragment) getChildFragmentManager().findFragmentByTag("search");
                            if (fragment != null) {
                                fragment.clearUIListingsForNewSearch();
                                fragment.sortWithOption(item);
                            }

                            // The toast label uses the same index the dialog passed, into the
                            // builder's options array.
                            RentToast.makeText(getActivity(), getResources().getString(R.string.sorting_by, sortOptionsDialog
                                    .getSortOptions(getActivity())[item]), RentToast.RentToastStyle.INFO).show();
                        }
                    }
                }
            });
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only for the sort action, whose click is consumed here.
        return true;
    }

    @Override
    public void updateMenu() {
        super.updateMenu();
        // Runs after the parent has built the menu, so the map item exists to be hidden.
        if (getActivity() != null && getSearchMenu() != null && !Utils.isPlayServicesAvailable(getActivity())) {
            getSearchMenu().findItem(R.id.action_results_map).setVisible(false);
        }
    }
}
