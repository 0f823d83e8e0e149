/*
 * Backs a thank-you screen that shows listings in either a list or a grid, depending on a feature
 * flag. loadListings is empty here; subclasses fill it, use getListings to pick exactly two other
 * listings or none, and can open one with navigateToPDP. The current listing comes from the
 * fragment's arguments.
 */
package com.common.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.common.R;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.fragment.BaseFragmentDelegate;
import com.common.model.ui.UIListing;
import com.common.util.Features;

import java.util.ArrayList;
import java.util.Random;

public class LeadThankYouFragmentDelegate extends BaseFragmentDelegate {

    protected ListView listView;
    protected GridView gridView;

	public LeadThankYouFragmentDelegate() {
		super();
	}

    public void onAttach(Activity activity) {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lead_thank_you, container, false);
        listView = (ListView) view.findViewById(R.id.property_list);
        gridView = (GridView) view.findViewById(R.id.property_grid);
        // Only one of the two views is ever visible, chosen by the results-grid feature flag.
        if (Features.getInstance(getFragment().getActivity()).isFEATURE_RESULTS_GRID()) {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
		
		return view;
	}

    /**
     * Reloads the listings on every start, not only the first.
     */
    public void onStart() {
        loadListings();
    }

    protected void loadListings() {

    }

    /**
     * Removes the current listing from both lists, mutating the caller's lists. It picks one
     * random preferred listing, then one basic listing if a preferred one was picked, or otherwise
     * two distinct basic ones. For example, empty preferred and one basic gives nothing, so an
     * empty list is returned. Any result short of two is cleared.
     */
    protected ArrayList<UIListing> getListings(ArrayList<UIListing> basic, ArrayList<UIListing> preferred) {
        ArrayList<UIListing> returnList = new ArrayList<UIListing>(2);

        if (preferred != null && preferred.size() > 0) {
            filterSelf(preferred);
            if (preferred.size() > 0) {
                returnList.add(getOneRandom(preferred));
            }
        }
        if (basic != null) {
            filterSelf(basic);
            if (basic.size() > 0) {
                if (returnList.size() == 1) {
                    returnList.add(getOneRandom(basic));
                } else if (basic.size() > 1) {
                    getTwoRandom(basic, returnList);
                }
            }
        }

        // unfortunately we could not generate 2 listings, so let's not display any
        if (returnList.size() < 2) {
            returnList.clear();
        }
        return returnList;
    }

    private void filterSelf(ArrayList<UIListing> list) {
        UIListing uiListing = getUiListing();
        // Uses equals and removes only the first occurrence; a null current listing removes a null
        // entry if present.
        if (list.contains(uiListing))
                list.remove(uiListing);
    }

    private UIListing getOneRandom(ArrayList<UIListing> list) {
        int i = new Random().nextInt(list.size());
        return list.get(i);
    }

    /**
     * Needs at least two entries, or the loop never ends; it redraws j until it differs from i.
     */
    private void getTwoRandom(ArrayList<UIListing> list, ArrayList<UIListing> ret) {
        int i = new Random().nextInt(list.size());
        int j = i;
        while(j == i) {
            j = (new Random()).nextInt(list.size());
        }

        ret.add(list.get(i));
        ret.add(list.get(j));
    }

    protected UIListing getUiListing() {
        Bundle b = getFragment().getArguments();
        // Returns null when the fragment has no arguments or no listing in them.
        return ((b != null) && (b.getParcelable("selectedUIListing") != null)) ?
                (UIListing) b.getParcelable("selectedUIListing")  : null;
    }

    protected void navigateToPDP(UIListing listing) {
        Intent intent = new Intent(getFragment().getActivity(), PropertyDetailsContainerActivity.class);
        intent.putExtra("selectedUIListing", listing);
        // Marks the details screen as opened from the thank-you screen.
        intent.putExtra("selectedThankYouListing", true);
        getFragment().getActivity().startActivity(intent);
    }

}
