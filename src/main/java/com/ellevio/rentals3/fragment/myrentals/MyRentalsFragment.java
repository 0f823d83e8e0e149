/*
 * Shows a tabbed pager of the user's rental lists, with one tab per MyPropertiesListType constant
 * except the last, and a PagerSlidingTabStrip bound to a ViewPager. onCreateView builds the
 * adapter over the child fragment manager, so onResume, the menu handler and the page callbacks
 * need it to have run first. Each page selection stores the tab's title under
 * "lastSelectedListType" in the "RentServicePrefs" preferences, and onResume reads it back to
 * reopen that tab. Map/list menu actions, page changes and service connection are passed on to the
 * tab fragments found through adapter.instantiateItem.
 */
package com.ellevio.rentals3.fragment.myrentals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.util.MyPropertiesListType;
import com.common.widget.pagertabstrip.PagerSlidingTabStrip;
import com.ellevio.rentals3.R;

import java.lang.reflect.Field;

public class MyRentalsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Tab order follows the enum: both the title and the tab fragment at a position come from the
     * constant with that ordinal.
     */
    public class MyFavoritesPagerAdapter extends FragmentPagerAdapter {
        public MyFavoritesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MyPropertiesListType.values()[position].getPageTitle();
        }

        @Override
        public int getCount() {
            // Leaves out the last enum constant, so it never gets a tab.
            return MyPropertiesListType.values().length - 1;
        }

        @Override
        public Fragment getItem(int position) {
            return MyRentalsTabFragment.newInstance(MyPropertiesListType.values()[position]);
        }
    }

    public static final String TAG = "favorites";
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyFavoritesPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_rentals, container, false);
        // Without this, onOptionsItemSelected would not get the map/list actions.
        setHasOptionsMenu(true);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.my_rentals_tabs);
        pager = (ViewPager) view.findViewById(R.id.my_rentals_pager);
        // The child manager nests the tab fragments inside this fragment rather than the activity.
        adapter = new MyFavoritesPagerAdapter(getChildFragmentManager());
        tabs.setTextColor(getResources().getColor(R.color.darker_gray));
        // Page events reach onPageSelected through the strip, which is bound to the pager below.
        tabs.setOnPageChangeListener(this);
        pager.setAdapter(adapter);

        // Converts 1 dp to pixels; at a density of 2.0 this gives a 2 px gap between pages, and
        // the cast truncates any fraction.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Bound after setAdapter because the strip reads its tab count and titles from the pager's
        // adapter.
        tabs.setViewPager(pager);
        return view;
    }

    @Override
    public void onDetach() {
      super.onDetach();
      try {
          // After detaching, reflection sets the support Fragment's private mChildFragmentManager
          // field to null, so the next getChildFragmentManager call starts from a new manager. If
          // the field is missing or can't be written, this throws a RuntimeException.
          Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
          childFragmentManager.setAccessible(true);
          childFragmentManager.set(this, null);

      } catch (NoSuchFieldException e) {
          throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
      }
  }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.rentals_navigation_item_my_rentals));
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(null); // clear the subtitle
        ((BaseActivity) getActivity()).invalidateOptionsMenu();

        SharedPreferences prefs = getActivity()
                .getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // Defaults to the Favorites title, so Favorites opens when no tab has been stored yet.
        String lastSelectedRentalsTab = prefs.getString("lastSelectedListType",
                MyPropertiesListType.Favorites.getPageTitle());

        // Matches on page title text; a stored title that matches none of the three lists also
        // falls back to Favorites.
        if (lastSelectedRentalsTab.equals(MyPropertiesListType.Favorites.getPageTitle())) {
            pager.setCurrentItem(MyPropertiesListType.Favorites.ordinal());
        } else if (lastSelectedRentalsTab.equals(MyPropertiesListType.Viewed.getPageTitle())) {
            pager.setCurrentItem(MyPropertiesListType.Viewed.ordinal());
        } else if (lastSelectedRentalsTab.equals(MyPropertiesListType.Contacted.getPageTitle())) {
            pager.setCurrentItem(MyPropertiesListType.Contacted.ordinal());
        } else {
            pager.setCurrentItem(MyPropertiesListType.Favorites.ordinal());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_results_map:
        case R.id.action_results_list:
            // reset the view mode of every inner tab except the current one
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (i != pager.getCurrentItem()) {
                    // instantiateItem returns the fragment already tagged for position i or
                    // creates a new one; the isAdded check skips newly created, not-yet-attached
                    // fragments. The loop index is used both as the child-view count and as the
                    // adapter position.
                    MyRentalsTabFragment fragment = (MyRentalsTabFragment) adapter.instantiateItem(pager, i);
                    if (fragment != null && fragment.isAdded()) {
                        if (item.getItemId() == R.id.action_results_list) {
                            fragment.showListAction(false);
                        } else {
                            fragment.showMapAction(false);
                        }
                    }
                }
            }
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastSelectedListType", MyPropertiesListType.values()[position].getPageTitle());
        // commit writes synchronously, so the next onResume reads the new value.
        editor.commit();

        // pager and adapter are only set once onCreateView has run.
        if(pager != null && adapter != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                MyRentalsTabFragment fragment = (MyRentalsTabFragment) adapter.instantiateItem(pager, i);
                if (fragment != null && fragment.isAdded()) {
                    fragment.notifyOnPageChanged();
                }
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRentServiceConnected() {
        // Only fragments already added receive the callback; the current page is included.
        if(pager != null && adapter != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                MyRentalsTabFragment fragment = (MyRentalsTabFragment) adapter.instantiateItem(pager, i);
                if (fragment != null && fragment.isAdded()) {
                    fragment.onRentServiceConnected();
                }
            }
        }
    }
}
