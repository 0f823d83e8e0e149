package com.common.fragment.myproperties;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.service.RentService;
import com.common.util.Features;
import com.common.util.MyPropertiesListType;

import java.lang.reflect.Field;

/**
 * Implement the tabs for the Favorite, Viewed  and Contacted tabs in My Properties.
 */
public class MyPropertiesTabFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    public final static String TAG = "my_properties";

    protected final static String LIST_TYPE = "listType";
    protected final static String LAYOUT_ID = "layoutId";

    /**
     * The preference file and key are shared by every tab instance. The map/list choice is
     * therefore stored once, and every tab opens in the last chosen view.
     */
    private final String lastSelectedMyPropertiesView = "lastSelectedMyPropertiesView";

    private final String MAP_TAG = "map";

    private final String LIST_TAG = "list";

    protected Menu myPropertiesMenu;

    /**
     * Get the properties list selected at this time
     * @return the list fragment, or null if it hasn't been added
     */
    public MyPropertiesListFragment getListFragment() {
        return (MyPropertiesListFragment) getChildFragmentManager().findFragmentByTag(MyPropertiesListFragment.TAG);
    }

    /**
     * Get the map selected at this time
     * @return the map fragment, or null if it hasn't been added
     */
    public MyPropertiesMapFragment getMapFragment() {
        return (MyPropertiesMapFragment) getChildFragmentManager().findFragmentByTag(MyPropertiesMapFragment.TAG);
    }

    /**
     * On resume, load the last map/list (depending on which was set in SavedPreferences at a previous
     * execution of showMapAction or showListAction)
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // Falls back to the list when nothing has been saved.
        String lastView = prefs.getString(lastSelectedMyPropertiesView, LIST_TAG);
        if (lastView.equals(MAP_TAG)) {
            showMapAction(false);
        }
        else {
            showListAction(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the list type into the saved state alongside the arguments.
        outState.putInt(LIST_TYPE, getArguments().getInt(LIST_TYPE));
    }


    /**
     * Inflate the menu specific to the My Properties selection, with the list or map icon
     * only. Then updates the menu to represent the last selected view (map/list) for this
     * fragment.
     * @param menu - a place holder to paste your inflated menu on top.
     * @param inflater - the class that translates each menu section in XML into code for display
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_properties, menu);
        // The menu must be stored before updateMenu runs, because updateMenu does nothing while it
        // is null.
        myPropertiesMenu = menu;
        updateMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This method is triggered when the user clicks a button for map or list view.
     * @param item - the item being clicked (map either list icon)
     * @return the result of the superclass handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_results_list) {
            // showListAction and showMapAction save the choice first, so updateMenu then reads the
            // new view.
            showListAction(false);
            updateMenu();
        }
        else if (item.getItemId() == R.id.action_results_map) {
            showMapAction(false);
            updateMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nullifies the child fragment manager reference when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * What happens when we flip a tab for our properties listview/mapview
     * @param radioGroup - the radio button group for the selection
     * @param id - the id of the option selected
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Changing the radio selection clears saved camera positions. Only visible children
        // reload, and the map clears its own position before any reload.
        clearSavedMapPosition();
        if (getListFragment() != null && getListFragment().isVisible()) {
            getListFragment().refreshListings();
        }

        if (getMapFragment() != null) {
            getMapFragment().clearSavedMapPosition();
            if (getMapFragment().isVisible()) {
                getMapFragment().refreshListings();
            }
        }
    }

    /**
     * Set listview as the list fragment for a My Properties tab, or resumes the last one
     * displayed for it.
     * @param animateTransition- true if an animation of the transition between views has to take place,
     *                         and use that specific type of animation.
     */
    public void showListAction(boolean animateTransition) {
        int fragmentLayoutId = getArguments().getInt(LAYOUT_ID);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Custom animations apply only on API 16 and above, and only when requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && animateTransition) {
            ft.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }

        MyPropertiesListFragment listFragment = (MyPropertiesListFragment) getChildFragmentManager().findFragmentByTag(MyPropertiesListFragment.TAG);

        // Whatever fills the container, unless it is the list itself, is detached so that only one
        // view shows.
        Fragment fragment = getChildFragmentManager().findFragmentById(fragmentLayoutId);
        if (fragment != null && fragment != listFragment) {
            ft.detach(fragment);
        }

        if (listFragment != null) {
            // A detached list is reattached, and an attached but hidden one is shown. Otherwise a
            // new one replaces the container's contents.
            if (listFragment.isDetached()) {
                ft.attach(listFragment);
            } else if (!listFragment.isVisible()) {
                ft.show(listFragment);
            }
        } else {
            listFragment = MyPropertiesListFragment.newInstance(MyPropertiesListType.values()[getArguments().getInt(LIST_TYPE)]);
            ft.replace(fragmentLayoutId, listFragment, MyPropertiesListFragment.TAG);
        }

        ft.commit();
        saveLastSelectedFragment(LIST_TAG);
    }

    public void clearSavedMapPosition() {
        RentService rentService = ((BaseActivity)getActivity()).getRentService();
        if (rentService != null && rentService.getGetListingBadgesOperationBundle() != null) {
            rentService.getGetListingBadgesOperationBundle().remove("lat");
            rentService.getGetListingBadgesOperationBundle().remove("lon");
            rentService.getGetListingBadgesOperationBundle().remove("zoom");
        }
    }

    /**
     * Set mapview as the map fragment for a My Properties tab, or resumes the last one
     * displayed for it.
     * @param animateTransition- true if an animation of the transition between views has to take place,
     *                         and use that specific type of animation.
     */
    public void showMapAction(boolean animateTransition) {
        int fragmentLayoutId = getArguments().getInt(LAYOUT_ID);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && animateTransition) {
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }

        MyPropertiesMapFragment mapFragment = (MyPropertiesMapFragment) getChildFragmentManager().findFragmentByTag(MyPropertiesMapFragment.TAG);
        Fragment fragment = getChildFragmentManager().findFragmentById(fragmentLayoutId);
        if (fragment != null && fragment != mapFragment) {
            ft.detach(fragment);
        }

        // Unlike the list, an attached map is left as it is. A new map is added, since the
        // previous occupant was detached above.
        if (mapFragment != null) {
            if (mapFragment.isDetached()) {
                ft.attach(mapFragment);
            }
        } else {
            mapFragment = MyPropertiesMapFragment.newInstance(MyPropertiesListType.values()[getArguments().getInt(LIST_TYPE)]);
            ft.add(fragmentLayoutId, mapFragment, MyPropertiesMapFragment.TAG);
        }

        ft.commit();
        saveLastSelectedFragment(MAP_TAG);
    }

    /**
     * Saves in the preferences the last view we selected to swap on the fragment.
     * Options are map or list.
     * @param lastView - string with the identifier for the last view selected, map/list.
     */
    public void saveLastSelectedFragment(String lastView) {
        SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(lastSelectedMyPropertiesView, lastView);
        // commit() writes synchronously, so onResume and updateMenu see the new value straight
        // away.
        ed.commit();
    }

    /**
     * Load the last map/List view used from the saved preferences, to set the menu item for
     * switching to the other view. Doesn't do anything if the menu was never loaded.
     */
    public void updateMenu() {
        if (myPropertiesMenu != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
            String lastView = prefs.getString(lastSelectedMyPropertiesView, LIST_TAG);
            // The menu shows only the icon for the view not currently shown. The map icon is also
            // hidden on Kindle or when Google Maps isn't supported.
            if (lastView.equals(MAP_TAG)) {
                myPropertiesMenu.findItem(R.id.action_results_map).setVisible(false);
                myPropertiesMenu.findItem(R.id.action_results_list).setVisible(true);
            } else {
                myPropertiesMenu.findItem(R.id.action_results_map).setVisible(!Features.isKindle() && Features.isGoogleMapsSupported(getActivity()));
                myPropertiesMenu.findItem(R.id.action_results_list).setVisible(false);
            }
        }
    }

    /**
     * Refreshes the listings of the list and map fragments that are currently added.
     */
    public void notifyOnPageChanged() {
        MyPropertiesListFragment listFragment = getListFragment();
        // Each child refreshes whenever it is added, even if it is hidden or not the current view.
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.refreshListings();
        }

        MyPropertiesMapFragment mapFragment = getMapFragment();
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.refreshListings();
        }
    }

    @Override
    public void onRentServiceConnected() {
        // Forwards the event to each existing child; each child checks isAdded again itself.
        if (isAdded()) {
            BaseFragment myPropertiesListFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(MyPropertiesListFragment.TAG);
            if (myPropertiesListFragment != null) {
                myPropertiesListFragment.onRentServiceConnected();
            }
            BaseFragment myPropertiesMapFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(MyPropertiesMapFragment.TAG);
            if (myPropertiesMapFragment != null) {
                myPropertiesMapFragment.onRentServiceConnected();
            }
        }
    }

}
