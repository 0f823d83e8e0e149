/*
 * Hosts a search screen that shows either a list child fragment or a map child fragment in one
 * container, and remembers the last choice in the "RentServicePrefs" shared preferences.
 * showListAction and showMapAction detach whatever fills R.id.search_content, attach or create the
 * wanted child, and store the choice. updateMenu later reads that stored value to pick which
 * action-bar items are visible. The action-bar title and subtitle come from the last search
 * location and from the search template held by the activity's RentService. Map result counts
 * arrive through onMapSearch, which can offer a save-search bar. Saving shows a progress HUD until
 * a local broadcast named after SetSavedSearchOperation arrives.
 */
package com.common.fragment.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.SearchDialogActivity;
import com.common.delegate.RentServiceDelegate;
import com.common.dialog.AlertHUDView;
import com.common.dialog.SaveSearchDialog;
import com.common.factory.DataSourceFactory;
import com.common.factory.UISearchTemplateFactory;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIResponse;
import com.common.model.ui.UISearchTemplate;
import com.common.service.RentService;
import com.common.service.operation.SetSavedSearchOperation;
import com.common.util.Features;
import com.common.util.RentToastBarController;
import com.common.util.SortOptionBuilder;
import com.common.widget.RentToast;

import java.lang.reflect.Field;

public class SearchFragment extends BaseFragment implements SearchMapFragment.MapUpdateListener, RentToastBarController.RentToastBarControllerListener, SaveSearchDialog.SaveSearchDialogListener
{
    /**
     * This is a key, not a value: it names the SharedPreferences entry that
     * saveLastSelectedFragment writes and that onCreateView and updateMenu read.
     */
    public final String lastSelectedView = "lastSelectedView"; // "list" or "map"

    /**
     * Also serves as the child-fragment-manager tag of the list fragment, so
     * findFragmentByTag(TAG) always means the list child.
     */
    public static final String TAG = "search";

    /**
     * These are only the values stored under lastSelectedView; the map child is tagged
     * "search_map", not Map_Tag.
     */
    public final String Map_Tag = "map";
    public final String List_Tag = "list";

    /**
     * Set in onCreateOptionsMenu and cleared in onDestroyView. updateMenu dereferences it without
     * a check, so it must run after the menu has been created.
     */
    private Menu searchMenu;
    /**
     * Created in onSaveAction and dismissed by mMessageReceiver once the save result broadcast
     * arrives.
     */
    private AlertHUDView hud;
    /**
     * Exists only between onCreateView and onDestroyView/onDestroy, which is why every use outside
     * onCreateView checks it for null first.
     */
    private RentToastBarController saveSearchBarController;
    private SaveSearchDialog saveSearchDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search_container, container, false);

        // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);

        SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // On maps-capable non-Kindle devices exactly one child is shown, defaulting to the map
        // when nothing has been stored yet.
        if (Features.isKindle() == false && Features.isGoogleMapsSupported(getActivity()))
        {
            if (prefs.getString(lastSelectedView, "map").equals("map"))
            {
                showMapAction(false);
            }
            else
                showListAction(false);
        }
        else
        {
            // On this path the default is "list". The stored value is read before showListAction
            // overwrites it with "list".
            String tag = prefs.getString(lastSelectedView, "list");
            String lastSelectedTab = prefs.getString("lastSelectedTab", "Search");

            // Always create the list fragment first
            showListAction(false);
            // Example: stored "map" with lastSelectedTab "Search" creates the list, then the map,
            // and the map stays in the container. Stored "map" with any other tab leaves only the
            // list.
            if (tag.equals("map") && lastSelectedTab.equals("Search")) // To display the map only if the search tab is currently the selected tab
                showMapAction(false); // To create the map fragment if the map was the last selected view
            // Puts back the value read above, because showListAction (and possibly showMapAction)
            // overwrote it. In the second example above the preference returns to "map" even
            // though the list is on screen.
            saveLastSelectedFragment(tag);
        }

       // Sets the title before the service may be connected; onRentServiceConnected and onResume
       // refresh it again.
       updateActionBarActionsAndTitleSubtitle();

       // The bar is anchored to the container view so it can draw over whichever child is showing.
       saveSearchBarController = new RentToastBarController(view.findViewById(R.id.fragment_search_container), this);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        this.searchMenu = null;
        this.hud = null;
        // Unregisters the save-result receiver in case a save is still pending, because that
        // receiver touches hud and saveSearchDialog, which are cleared here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        this.saveSearchDialog = null;
        // recycle is followed by nulling so that onDestroy's null check skips a second recycle.
        if (saveSearchBarController != null)
            saveSearchBarController.recycle();
        this.saveSearchBarController = null;
    }


    @Override
    public void onDetach()
    {
        super.onDetach();

        // Clear the child fragment manager via reflection so it is recreated on the next attach.
        try
        {
            // mChildFragmentManager is a private field of the support Fragment class. Both
            // reflection failures are rethrown unchecked, so a library without this field fails at
            // detach instead of continuing silently.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only hears "CenterMapAction" while
     * resumed. Even then it refreshes the title and subtitle only when the fragment is visible.
     */
    public BroadcastReceiver mOperationMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent.getAction() != null && intent.getAction().equals("CenterMapAction"))
            {
                if (isVisible() == true)
                    updateActionBarActionsAndTitleSubtitle();
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        if(Features.isKindle()) {
            // Explicitly invalidate the options menu on Kindle devices
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // The framework method exists from Honeycomb on; older devices use the support
                // library's FragmentActivity method instead.
                getActivity().invalidateOptionsMenu();
            } else {
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        // Pairs with the unregister in onPause; registering on each resume keeps exactly one
        // registration per resumed period.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CenterMapAction");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOperationMessageReceiver, intentFilter);

        // A result count handed over through the activity intent is shown once and then removed,
        // so a later resume does not report it again. mapPan is false here, so the save bar can be
        // offered.
        if (getActivity().getIntent().hasExtra("totalResults") == true)
        {
            onMapSearch(getActivity().getIntent().getIntExtra("totalResults", 0), false);
            getActivity().getIntent().removeExtra("totalResults");
        }

        updateActionBarActionsAndTitleSubtitle();

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregister the BroadcastReceiver before pausing,
        // to avoid receiving intents we don't care about while this fragment is not being shown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOperationMessageReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Forwards bundle state so the toast bar's contents survive recreation. The null check
        // covers calls after the view has been destroyed.
        if (saveSearchBarController != null)
            saveSearchBarController.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (saveSearchBarController != null)
            saveSearchBarController.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Also recycles here for the case where onDestroyView did not already clear the
        // controller.
        if (saveSearchBarController != null)
        {
            saveSearchBarController.recycle();
            saveSearchBarController = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false reports the key as not consumed, so handling continues elsewhere.
        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.search, menu);

        // Stored before updateMenu runs, since updateMenu looks items up on this field.
        searchMenu = menu;

        updateMenu();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        if (item.getItemId() == R.id.action_search)
        {
            Intent intent = new Intent(getActivity(), SearchDialogActivity.class);
            // REORDER_TO_FRONT brings an existing SearchDialogActivity instance forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.action_results_list)
        {
            // Every caller passes false, so no switch animation is ever set. updateMenu then swaps
            // which of the list/map/sort items is visible.
            showListAction(false);
            updateMenu();
        }
        else if (item.getItemId() == R.id.action_results_map)
        {
            showMapAction(false);
            updateMenu();
        }
        else if (item.getItemId() == R.id.action_sort)
        {

            final SortOptionBuilder builder = SortOptionBuilder.getInstance(getActivity());
            builder.displaySortOptions(getActivity(), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Sort targets the list child; the sort item is hidden while the map is
                    // selected. If no list child exists, the dialog just closes without a toast.
                    SearchListFragment listFragment = (SearchListFragment) getChildFragmentManager()
                            .findFragmentByTag(TAG);


                    if (listFragment != null)
                    {
                        // The same which index selects the sort and the label shown in the toast,
                        // so both must come from the same option array order.
                        listFragment.sortWithOption(which);
                        RentToast.makeText(getActivity(),
                                getResources().getString(R.string.sort_applied,
                                        builder.getSortOptions(getActivity())[which]),
                                RentToast.RentToastStyle.INFO).show();

                    }
                    dialog.dismiss();

                }
            });

        }


        // Handled items still fall through to the superclass, and its return value is what the
        // host receives.
        return super.onOptionsItemSelected(item);
    }

    public Menu getSearchMenu() {
        return searchMenu;
    }

    public void updateActionBarActionsAndTitleSubtitle()
    {

        // Hosts that are not a BaseActivity lack both the service and the support action bar, so
        // nothing is updated.
        if (getActivity() instanceof BaseActivity)
        {
            RentService service = ((BaseActivity) getActivity()).getRentService();
            String lastSearchLocation = RentServiceDelegate.getLastSearchLocation();

            // The filter subtitle is shown only when the service has a templates bundle holding a
            // "uiSearchTemplate". Otherwise the subtitle is cleared with null.
            if (service != null && service.getGetSearchTemplatesOperationBundle() != null && service.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate") != null) {
                UISearchTemplate uiSearchTemplate = (UISearchTemplate)
                        service.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate");

                // Both branches pick the title the same way: a non-empty last location wins,
                // otherwise the default search title is used.
                if (lastSearchLocation != null && lastSearchLocation.length() > 0) {
                    updateActionBarTitle(lastSearchLocation);
                } else {
                    updateActionBarTitle(
                            getString(R.string.search_fragment_title));
                }

                UISearchTemplateFactory factory =
                        DataSourceFactory.createUISearchTemplateFactory(uiSearchTemplate);
                updateActionBarSubtitle(factory.createFilterText(getActivity().getApplicationContext()));
            } else {

                if (lastSearchLocation != null && lastSearchLocation.length() > 0) {
                    updateActionBarTitle(lastSearchLocation);
                } else {
                    updateActionBarTitle(
                            getString(R.string.search_fragment_title));
                }
                updateActionBarSubtitle(null);
            }

        }
    }


    /**
     * The cast assumes a BaseActivity host, which holds because the only caller checks instanceof
     * first.
     */
    private void updateActionBarTitle(String title)
    {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    private void updateActionBarSubtitle(String subtitle)
    {
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(subtitle);
    }




    public void showListAction(boolean animate)
    {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Custom animations are applied only above API 15 and only when animate is true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && animate)
            ft.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left);

        SearchListFragment listFragment = (SearchListFragment) getChildFragmentManager().findFragmentByTag(TAG);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.search_content);

        // The current occupant is detached rather than removed, so it stays in the fragment
        // manager and keeps its state for a later attach.
        if (fragment != null && fragment != listFragment)
        {
            ft.detach(fragment);
        }

        // An existing list child is reattached only if detached. A missing one is created with
        // replace, which puts it into the container under TAG.
        if (listFragment != null) {
            if (listFragment.isDetached())
            {
                ft.attach(listFragment);
            }

        } else {
            listFragment = new SearchListFragment();

            ft.replace(R.id.search_content, listFragment, TAG);
        }


        // commit schedules the transaction, so the child is not yet attached when the preference
        // below is written.
        ft.commit();

        saveLastSelectedFragment(List_Tag);
    }

    public void showMapAction(boolean animate)
    {

        // Kindle shows the map in a separate activity from the factory and leaves the child
        // fragments unchanged, yet still stores "map" at the end.
        if (Features.isKindle())
        {
            Intent intent = new Intent(getActivity(), DataSourceFactory.getAmazonSearchMapActivityClass());
            getActivity().startActivity(intent);
        }
        else
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && animate)
                ft.setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_out_right);

            SearchMapFragment mapFragment = (SearchMapFragment) getChildFragmentManager().findFragmentByTag("search_map");
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.search_content);

            if (fragment != null && fragment != mapFragment)
            {
                ft.detach(fragment);
            }

            if (mapFragment != null)
            {
                // The listener is set on both paths, so map updates from a reused fragment also
                // reach this instance.
                mapFragment.setMapUpdateListener(this);
                if (mapFragment.isDetached()) {
                    ft.attach(mapFragment);
                }

            } else {

                mapFragment = new SearchMapFragment();
                mapFragment.setMapUpdateListener(this);
                // Tagged "search_map", the same tag that getMapFragment and onRentServiceConnected
                // look up.
                ft.replace(R.id.search_content, mapFragment, "search_map");
            }


            ft.commit();
            }
        saveLastSelectedFragment(Map_Tag);
    }

    public void saveLastSelectedFragment(String lastView)
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(lastSelectedView, lastView);
        // commit writes synchronously; its boolean result is ignored.
        ed.commit();
    }

    public void updateMenu()
    {
        // Skips menu work when the fragment is no longer attached, for example when called late
        // from a callback.
        if(!isAdded() || getActivity() == null)
            return;

        SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // The default depends on device: "list" on Kindle, "map" elsewhere.
        String lastSelectedView = prefs.getString(this.lastSelectedView, Features.isKindle()?"list":"map");

        // Map selected: the list item is shown while the map and sort items are hidden, because
        // sort applies only to the list.
        if (lastSelectedView.equals("map"))
        {
            searchMenu.findItem(R.id.action_results_map).setVisible(false);
            searchMenu.findItem(R.id.action_sort).setVisible(false);
            searchMenu.findItem(R.id.action_results_list).setVisible(true);

        }
        else
        {
            // Show the map action only if maps are available and haven't been set to not be displayed.
            if ((Features.isKindle() && !shouldDisplayAmazonMaps(prefs)) || !Features.isGoogleMapsSupported(getActivity()))
            {
                searchMenu.findItem(R.id.action_results_map).setVisible(false);
            } else {
                searchMenu.findItem(R.id.action_results_map).setVisible(true);
            }
            searchMenu.findItem(R.id.action_sort).setVisible(true);
            searchMenu.findItem(R.id.action_results_list).setVisible(false);
        }


    }

    //Amazon checks
    private boolean shouldDisplayAmazonMaps(SharedPreferences prefs) {
        // Defaults to false, so Amazon maps are offered only after true has been stored under this
        // key.
        return prefs.getBoolean("displayAmazonMaps", false);
    }

    @Override
    public void onMapSearch(int totalResults, boolean mapPan)
    {
        if(isAdded())
        {
            // Only a non-pan search with the save feature enabled gets the bar with a Save action.
            // A pan reports the count as a plain info toast.
            if (Features.getInstance(getActivity()).isFEATURE_SAVE_SEARCH() && mapPan == false)
            {
                saveSearchBarController.showToastBar(false, getString(R.string.properties_found, totalResults), "Save", R.drawable.icon_pdp_heart_unfav, null);
            }
            else
                RentToast.makeText(getActivity(), getString(R.string.properties_found, totalResults), RentToast.RentToastStyle.INFO).show();
        }
    }


    public SearchMapFragment getMapFragment()
    {
        // Returns null when no map child has been created.
        return (SearchMapFragment) getChildFragmentManager().findFragmentByTag("search_map");
    }

    @Override
    public void onActionClick(Parcelable token)
    {
        // Triggered by the toast bar's Save action; the token is not used. The dialog reports back
        // through onSaveAction.
        saveSearchDialog = DataSourceFactory.createSaveSearchDialog(getActivity(), ((BaseActivity) getActivity()).getRentService());
        saveSearchDialog.setSaveSearchDialogListener(this);
        saveSearchDialog.create().show();
    }

    @Override
    public void onSaveAction()
    {
        // The receiver is registered before the HUD is shown, so the result broadcast, whose
        // action is the operation class name, can be caught.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(SetSavedSearchOperation.class.getName()));

        hud = new AlertHUDView(getActivity(), "Saving search...");
        hud.show();
    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs as a one-shot: it dismisses the HUD and unregisters itself on any intent,
            // before checking the action.
            if (hud != null && hud.isShowing())
            {
                hud.dismiss();
            }

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

            if (intent.getAction() != null && intent.getAction().equals(SetSavedSearchOperation.class.getName()))
            {
                // Detaching the listener lets the dialog no longer call back into this fragment.
                if (saveSearchDialog != null)
                    saveSearchDialog.setSaveSearchDialogListener(null);
                saveSearchDialog = null;

                // Feedback appears only while visible. A non-null status is shown as an error
                // text; otherwise a success toast is shown.
                if(SearchFragment.this.isVisible())
                {

                    // Assumes the broadcast carries a "response" extra.
                    UIResponse uiResponse = (UIResponse) intent.getParcelableExtra("response");

                    if (uiResponse.getStatus() != null)
                        RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
                    else
                        RentToast.makeText(getActivity(), "Search Saved", RentToast.RentToastStyle.INFO).show();
                }
            }
        }
    };


    @Override
    public void onRentServiceConnected()
    {
        super.onRentServiceConnected();

        // Forwards the connection only to children that exist and are attached, then refreshes the
        // title now that the service can supply the template.
        if (isAdded()) {
            SearchListFragment listFragment = (SearchListFragment) getChildFragmentManager().findFragmentByTag(TAG);
            SearchMapFragment mapFragment = (SearchMapFragment) getChildFragmentManager().findFragmentByTag("search_map");

            if (listFragment != null && !listFragment.isDetached()) {
                listFragment.onRentServiceConnected();
            }
            if (mapFragment != null && !mapFragment.isDetached()) {
                mapFragment.onRentServiceConnected();
            }
            updateActionBarActionsAndTitleSubtitle();
        }
    }


}
