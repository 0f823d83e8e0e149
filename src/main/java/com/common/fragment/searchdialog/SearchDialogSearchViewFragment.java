/*
 * Drives a location search box (a SearchView) with a sticky-header list of suggestions from the
 * SearchManager singleton: recent locations for an empty query, stored matches otherwise. Its
 * state is the current result list, the selected SearchLocation and a few flags. setupLocationMap
 * turns these into the UI option's search-location map when a search starts, and onCreateView
 * reads that map back to restore the box. A submitted query that matches no stored location starts
 * a remote lookup behind a loading HUD. The answer arrives as a local broadcast, listened for only
 * between onResume and onPause. The query listener is detached around programmatic setQuery calls
 * so they do not trigger searches.
 */
package com.common.fragment.searchdialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.adapter.SearchLocationListAdapter;
import com.common.dialog.AlertHUDView;
import com.common.dialog.SearchLocationLookupDialog;
import com.common.model.ui.UIOption;
import com.common.model.ui.UIResponse;
import com.common.service.operation.SearchLookupOperation;
import com.common.service.search.SearchLocation;
import com.common.service.search.SearchManager;
import com.common.widget.RentToast;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchDialogSearchViewFragment extends BaseSearchDialogFragment implements SearchView.OnQueryTextListener, StickyListHeadersListView.OnHeaderClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "searchDialogSearchViewFragment";

    private SearchView searchEditText;
    /**
     * Set when a list item is picked. While it is true, the next onQueryTextChange does not force
     * the list visible and onQueryTextSubmit skips its search. onQueryTextChange then resets it.
     */
    private boolean didSelectSearchLocation;
    private StickyListHeadersListView searchLocationListView;
    private ArrayList<SearchLocation> searchLocationList;
    /**
     * The location the box stands for. setupLocationMap writes its id, hit count and type only
     * when its detail name equals the trimmed query.
     */
    private SearchLocation selectedSearchLocation;
    private AlertHUDView hud;
    private SearchManager searchManager;
    private SearchDialogSearchViewEditTextListener searchViewEditTextListener;
    /**
     * Set by setupLocationMap when the query is the current-location string.
     */
    private boolean isCurrentLocationSearch = false;
    /**
     * Set by onPause when a lookup HUD was still showing. The receiver is unregistered while
     * paused, so the result would be missed, and onResume issues the lookup again.
     */
    private boolean lookupInterrupted = false;

    /**
     * -1 means the default layout. It must be set before onCreateView to take effect.
     */
    private int customLayoutResourceId = -1;

    public void setCustomLayoutResourceId(int customLayoutResId) {
        customLayoutResourceId = customLayoutResId;
    }

    /**
     * Handles the result of a lookup started by onQueryTextSubmit or onResume. The broadcast
     * action is the SearchLookupOperation class name.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(SearchLookupOperation.class.getName())) {

                    // Any result, error or not, ends the loading HUD.
                    if ((hud != null) && hud.isShowing()) {
                        hud.dismiss();
                    }

                    final UIResponse uiResponse = intent.getParcelableExtra("response");

                    // A non-null status is shown as an error toast, and the selection is left as
                    // it was.
                    if (uiResponse.getStatus() != null) {

                        RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
                    } else {
                        if (intent.hasExtra("searchItems")) {
                            @SuppressWarnings("unchecked")
                            ArrayList<SearchLocation> searchItems = (ArrayList<SearchLocation>) intent.getExtras().getSerializable("searchItems");
                            // A missing searchType counts as 1. Only type 1 with at least one item
                            // opens the candidate dialog.
                            if (searchItems != null && searchItems.size() > 0 && intent.getIntExtra("searchType", 1) == 1) {
                                SearchLocationLookupDialog dialog = new SearchLocationLookupDialog(getActivity(), searchItems);
                                dialog.setOnSearchLocationItemClickListener(new SearchLocationLookupDialog.OnSearchLocationItemClickListener() {

                                    @Override
                                    public void onSearchLocationItemClick(SearchLocation searchLocation) {
                                        // Saves the picked candidate in the search manager,
                                        // searches again with it and selects index 0 of the new
                                        // list, so that list must not be empty.
                                        searchManager.addOrUpdateSearchLocation(searchLocation.getDetailName(), searchLocation.getType(), searchLocation.getLat(), searchLocation.getLng(), searchLocation.getZip(), searchLocation.getHitCount());
                                        searchLocationList = searchManager.searchSearchLocation(searchLocation);
                                        selectSearchLocationPosition(0);

                                    }
                                });
                                dialog.show();
                            } else {

                                // Otherwise the typed text becomes a selection with only a detail
                                // name. setupLocationMap matches it by that name later.
                                selectedSearchLocation = new SearchLocation();
                                selectedSearchLocation.setDetailName(searchEditText.getQuery().toString().trim());

                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_search_dialog_search_view;
        // A layout set through setCustomLayoutResourceId replaces the default one.
        if (customLayoutResourceId != -1) {
            layoutId = customLayoutResourceId;
        }
        View view = inflater.inflate(layoutId, container, false);

        handleArguments();

        searchManager = SearchManager.getInstance();
        searchEditText = (SearchView) view.findViewById(R.id.search_dialog_edit_text);
        searchEditText.setQueryHint(getUIOption().getPlaceholder());
        searchEditText.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning true skips the SearchView's own close handling, so the close button
                // does not collapse the box.
                return true;
            }
        });
        // Starts the box expanded, not as an icon.
        searchEditText.setIconified(false);
        searchEditText.setOnQueryTextListener(this);

        // Reaches the SearchView's inner text field and plate by id to set black text and a custom
        // field background.
        SearchView.SearchAutoComplete searchView = (SearchView.SearchAutoComplete) searchEditText
                .findViewById(R.id.search_src_text);
        searchView.setTextColor(Color.BLACK);
        View searchPlate = searchEditText.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.bg_textfield_search);

        searchLocationListView = (StickyListHeadersListView) view.findViewById(R.id.search_dialog_list);
        searchLocationListView.setOnHeaderClickListener(this);
        searchLocationListView.setOnItemClickListener(this);

        searchEditText.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus refreshes the results for the current text and shows the list.
                // Losing focus hides it. The edit-text listener is told either way.
                if (hasFocus) {
                    onQueryTextChange(searchEditText.getQuery().toString());
                    searchLocationListView.setVisibility(View.VISIBLE);
                    if (null != searchViewEditTextListener) {
                        searchViewEditTextListener.searchQueryTapped();
                    }
                } else {
                    searchLocationListView.setVisibility(View.GONE);
                    if (null != searchViewEditTextListener) {
                        searchViewEditTextListener.searchQueryEntered();
                    }
                }

            }
        });

        HashMap<String, String> searchLocationMap = getUIOption().getSearchLocationMap();
        // Restore order: a saved location map first, then a saved selected value, else an empty
        // focused box.
        if (searchLocationMap != null && searchLocationMap.size() > 0) {

            //set the search location map, search location, etc to the UI
            searchEditText.setOnQueryTextListener(null);
            // A full restore needs all four keys. Id, hit count and type go through
            // Integer.valueOf, which throws on non-numeric text.
            if (searchLocationMap.containsKey("search_location_id") && searchLocationMap.containsKey("search_location_term") && searchLocationMap.containsKey("search_location_hit_count") && searchLocationMap.containsKey("search_location_type")) {

                int id = Integer.valueOf(searchLocationMap.get("search_location_id"));
                String detailName = searchLocationMap.get("search_location_term");
                int hitCount = Integer.valueOf(searchLocationMap.get("search_location_hit_count"));
                int type = Integer.valueOf(searchLocationMap.get("search_location_type"));

                selectedSearchLocation = new SearchLocation(id, detailName, hitCount, type, 0, 0.0, 0.0);

                searchEditText.setQuery(selectedSearchLocation.getDetailName(), false);
                // Refills the result list for the restored name. No adapter is set here.
                searchLocationList = searchManager.searchSearchLocationByQuery(selectedSearchLocation.getDetailName());

            } else if (searchLocationMap.containsKey("search_location_term")) {
                //put unknown searchlocation term

                searchEditText.setQuery(searchLocationMap.get("search_location_term"), false);
            }

            // Reattached after the programmatic setQuery, which must not trigger a search.
            searchEditText.setOnQueryTextListener(this);

            // hideKeyboard also hides the suggestion list.
            hideKeyboard();

        } else if (getUIOption().getSelectedValues() != null && getUIOption().getSelectedValues().size() > 0 && getUIOption().getSelectedValues().get(0).length() > 0) {
            searchEditText.setOnQueryTextListener(null);
            // The first selected value is restored as plain query text with no SearchLocation
            // behind it.
            searchEditText.setQuery(getUIOption().getSelectedValues().get(0), false);
            searchEditText.setOnQueryTextListener(this);

            hideKeyboard();
        } else {
            //no search info, focus the search box and show the location list
            searchEditText.requestFocus();

            // An empty query lists recent locations.
            onQueryTextChange(searchEditText.getQuery().toString());
            searchLocationListView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SearchLookupOperation.class.getName());
        // Registration is paired with the unregister in onPause, so results come only while
        // resumed.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mMessageReceiver, intentFilter);

        // Reissues the interrupted lookup for the current query with search type 1 and a fresh
        // HUD.
        if (lookupInterrupted) {
            lookupInterrupted = false;
            hud = new AlertHUDView(getActivity(), "Loading...");
            hud.show();
            ((BaseActivity) getActivity()).getRentService().loadSearchLookup(searchEditText.getQuery().toString(), 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);

        // An interruption is flagged only when a lookup HUD was still up.
        if ((hud != null) && hud.isShowing()) {
            hud.dismiss();
            lookupInterrupted = true;
        }
    }

    // ===================
    // SearchView methods
    // ===================
    @Override
    public boolean onQueryTextChange(String query) {
        // The list is forced visible unless an item was just picked.
        if (searchLocationListView.getVisibility() != View.VISIBLE && !didSelectSearchLocation) {
            searchLocationListView.setVisibility(View.VISIBLE);
        }

        // An empty query shows recent locations. Otherwise stored locations are matched by the
        // trimmed query.
        if (query.length() > 0) {
            searchLocationList = searchManager.searchSearchLocationByQuery(query.trim());
        } else {
            searchLocationList = searchManager.getRecentSearchLocations();
        }
        searchLocationListView.setAdapter(new SearchLocationListAdapter(getActivity().getApplicationContext(), searchLocationList, query.trim()));

        // The flag covers only one text change after a pick.
        if (didSelectSearchLocation) {
            didSelectSearchLocation = false;
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Example: query "main st" whose first stored match is named "Main St" matches without
        // case and is selected without a remote lookup. Any other case either starts a lookup or
        // clears the selection.
        if (query.length() > 0 && !didSelectSearchLocation) {
            searchLocationList = searchManager.searchSearchLocationByQuery(query.trim());
            if (searchLocationList.size() > 0) {
                SearchLocation tempLocation = searchLocationList.get(0);

                if ((tempLocation != null && tempLocation.getDetailName() != null && query.toLowerCase().equals(tempLocation.getDetailName().toLowerCase()))) {
                    selectedSearchLocation = tempLocation;
                } else {
                    // load search lookup op
                    if (isSupportedSearchLookupOperation()) {
                        hud = new AlertHUDView(getActivity(), "Loading...");
                        hud.show();
                        ((BaseActivity) getActivity()).getRentService().loadSearchLookup(searchEditText.getQuery().toString(), 1);
                    } else {
                        selectedSearchLocation = null;
                    }
                }
            } else {
                //load search lookup
                if (isSupportedSearchLookupOperation()) {
                    hud = new AlertHUDView(getActivity(), "Loading...");
                    hud.show();
                    ((BaseActivity) getActivity()).getRentService().loadSearchLookup(searchEditText.getQuery().toString(), 1);
                } else {
                    selectedSearchLocation = null;
                }
            }
        }

        // Always runs, so a submit hides the keyboard and the list even for an empty query.
        hideKeyboard();
        return false;
    }

    // ========================
    // StickyListView methods
    // ========================

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
        // Submitting with the listener attached runs onQueryTextSubmit. setupLocationMap
        // recognises this exact text and stores an empty term.
        searchEditText.setQuery(getResources().getString(R.string.current_location), true);
        hideKeyboard();

        if (null != searchViewEditTextListener) {
            // -1 tells the listener that the header, not a list item, was tapped.
            searchViewEditTextListener.searchQueryItemSelected(-1);
        }
    }

    // ========================
    // ListView methods
    // ========================

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Set before the selection so the pick is not undone by the next text change or submit.
        didSelectSearchLocation = true;

        selectSearchLocationPosition(position);
        hideKeyboard();

        if (null != searchViewEditTextListener) {
            searchViewEditTextListener.searchQueryItemSelected(position);
        }
    }

    @Override
    public void searchInitiated(UIOption mainUIOption) {
        // Rebuilds the option's location map from the box before the base implementation runs.
        setupLocationMap();
        super.searchInitiated(mainUIOption);
    }

    // ===========================
    // Custom methods
    // ===========================

    public void selectSearchLocationPosition(int position) {
        // The position must be valid in the current list. The listener is detached so setQuery
        // with submit set to true fires neither onQueryTextChange nor onQueryTextSubmit.
        selectedSearchLocation = searchLocationList.get(position);
        searchEditText.setOnQueryTextListener(null);
        searchEditText.setQuery(selectedSearchLocation.getDetailName(), true);
        searchEditText.setOnQueryTextListener(this);
    }

    public SearchView getSearchEditText() {
        return searchEditText;
    }

    public StickyListHeadersListView getSearchLocationListView() {
        return searchLocationListView;
    }

    public boolean isCurrentLocationSearch() {
        return isCurrentLocationSearch;
    }

    public void hideKeyboard() {
        // Clearing focus runs the focus listener, which hides the list and calls
        // searchQueryEntered. The list is also hidden directly in case focus was already gone.
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchLocationListView.setVisibility(View.GONE);

    }

    /**
     * Set up the search location map that has all the search location related information
     */
    public void setupLocationMap() {
        // Both are cleared on every call, so a selected value restored earlier never survives into
        // the new map.
        getUIOption().getSearchLocationMap().clear();
        getUIOption().getSelectedValues().clear();

        // Three cases. The current-location string gives an empty term and sets the flag. A query
        // equal to the selected name writes all four keys, which onCreateView can fully restore.
        // Any other text gives a term only.
        if (searchEditText.getQuery().toString().trim().equals(getResources().getString(R.string.current_location))) {
            getUIOption().getSearchLocationMap().put("search_location_term", "");
            isCurrentLocationSearch = true;
        } else if (selectedSearchLocation != null && searchEditText.getQuery().toString().trim().equals(selectedSearchLocation.getDetailName())) {
            getUIOption().getSearchLocationMap().put("search_location_term", selectedSearchLocation.getDetailName());
            getUIOption().getSearchLocationMap().put("search_location_hit_count", String.valueOf(selectedSearchLocation.getHitCount()));
            getUIOption().getSearchLocationMap().put("search_location_id", String.valueOf(selectedSearchLocation.getId()));
            getUIOption().getSearchLocationMap().put("search_location_type", String.valueOf(selectedSearchLocation.getType()));
            isCurrentLocationSearch = false;
        } else {
            getUIOption().getSearchLocationMap().put("search_location_term", searchEditText.getQuery().toString().trim());
            isCurrentLocationSearch = false;
        }
    }

    /**
     * Set a {@link com.common.fragment.searchdialog.SearchDialogSearchViewFragment.SearchDialogSearchViewEditTextListener} in order to receive callback
     * events from the EditText.
     */
    public void setSearchViewEditTextListener(SearchDialogSearchViewEditTextListener listener) {
        // One listener at a time. Null is allowed because every caller checks for it.
        searchViewEditTextListener = listener;
    }

    /**
     * Search query listener to handle specific Search Box events
     */
    public interface SearchDialogSearchViewEditTextListener {
        /**
         * Called when the box gains focus.
         */
        void searchQueryTapped();

        /**
         * Called when the box loses focus.
         */
        void searchQueryEntered();

        /**
         * Gets the picked list position, or -1 for a header tap.
         */
        void searchQueryItemSelected(int position);

    }

}
