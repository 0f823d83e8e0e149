/*
 * Shows one listing's floor plans as a list the user can re-sort and tap to open a photo viewer.
 * The listing arrives in the fragment arguments. The adapter keeps no sorted list; each time a row
 * binds, it re-sorts a copy of the listing's plans with the comparator of the selected sort
 * option. Choosing an option in the sort dialog updates that shared field and calls
 * notifyDataSetChanged, so the visible rows rebind in the new order. A tap maps the row back to
 * the plan's index in the listing's unsorted list before starting the viewer.
 */
package com.common.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.FloorPlanPhotoViewerActivity;
import com.common.model.ui.UIFloorPlan;
import com.common.model.ui.UIListing;
import com.common.widget.RentToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FloorPlanListFragment extends BaseFragment {

    /**
     * Read by the adapter on every row bind and by the click handler; both must see the same
     * value, or a tap would open a different plan than the row shows.
     */
    private FloorPlanSortOption selectedSortOption;
    private ListView listView;
    private UIListing uiListing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_floor_plan_list_view,
                container, false);
        setHasOptionsMenu(true);
        // Reset each time the view is created, so a recreated view starts in the listing's own
        // order.
        selectedSortOption = FloorPlanSortOption.BEST_MATCH;

        ((BaseActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        // getArguments is dereferenced without a null check, so the fragment needs arguments; the
        // value under this key must be a UIListing or null.
        uiListing = (UIListing) getArguments().get("selectedUIListing");
        listView = (ListView) v.findViewById(R.id.floor_plan_list_view);
        // Without a listing no adapter or click listener is attached, so the list stays empty.
        if (uiListing != null) {
            listView.setAdapter(new FloorPlanListAdapter(getActivity(),
                    uiListing));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A tap only starts the viewer when the listing reports floor plan photos;
                    // otherwise an info toast says none are available.
                    if (uiListing.hasFloorPlanPhotos()) {
                        // indexOf matches by equals, so if two plans are equal the first one's
                        // index is sent.
                        Intent intent = new Intent(getActivity(),
                                FloorPlanPhotoViewerActivity.class);

                        // Rows follow the sort; the viewer takes the plan's index in the listing.
                        intent.putExtra("photoPosition", uiListing.getFloorPlansDetails()
                                .indexOf(sortedFloorPlans(uiListing).get(position)));
                        intent.putExtra("selectedUIListing", uiListing);
                        startActivity(intent);
                    } else {
                        RentToast
                                .makeText(
                                        getActivity(),
                                        getString(R.string.no_floor_plan_images_available),
                                        RentToast.RentToastStyle.INFO).show();
                    }
                }
            });
        }
        return v;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.floor_plan_list_view, menu);
    }

    @Override
    public void onRentServiceConnected() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path ends in returning true below, handled item or not, so this menu event is
        // always reported as consumed.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_sort) {
                // The dialog maps a choice by position straight onto FloorPlanSortOption.values(),
                // so this array must list the options in the enum's declaration order; for
                // example, position 3 picks PRICE_HIGH_LOW.
                final String[] sortOptions = getResources().getStringArray(
                        R.array.floor_plan_sort_options);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(getString(R.string.select_sort_options));

                // The current option's ordinal preselects its radio button.
                builder.setSingleChoiceItems(sortOptions,
                        selectedSortOption.ordinal(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int position) {
                                // A single tap applies the choice at once with no confirm step;
                                // the list is told to rebind before the dialog is dismissed.
                                selectedSortOption = FloorPlanSortOption
                                        .values()[position];
                                ((FloorPlanListAdapter) listView.getAdapter()).notifyDataSetChanged();
                                RentToast.makeText(getActivity(), getResources().getString(R.string.sort_applied, sortOptions[position]), RentToast.RentToastStyle.INFO).show();
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                // Tapping outside closes the dialog without changing the sort.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back is always consumed here and handed to the activity's back handling.
            case KeyEvent.KEYCODE_BACK:
                getActivity().onBackPressed();
                result = true;
                break;
            default:
                break;
        }
        return result;

    }

    /**
     * A copy of the listing's floor plans in the current sort order; the listing keeps its own
     * order. BEST_MATCH has no comparator and keeps the listing's original order.
     */
    private ArrayList<UIFloorPlan> sortedFloorPlans(UIListing listing) {
        ArrayList<UIFloorPlan> sortedFloorPlans = new ArrayList<UIFloorPlan>(listing
                .getFloorPlansDetails());
        // Collections.sort is stable, so plans that compare equal keep their listing order; for
        // example, two plans with the same minimum rent stay as listed under PRICE_LOW_HIGH.
        if (selectedSortOption.getComparator() != null) {
            Collections.sort(sortedFloorPlans,
                    selectedSortOption.getComparator());
        }
        return sortedFloorPlans;
    }

    /**
     * Rows come from the listing's floor plan list through getCount and getView rather than from
     * items added to the ArrayAdapter.
     */
    private class FloorPlanListAdapter extends ArrayAdapter<UIListing> {
        private UIListing uiListing;
        private DisplayImageOptions mDisplayOptions;

        public FloorPlanListAdapter(Context context,
                                    UIListing listing) {

            super(context, R.layout.layout_floor_plan_list_view_element);
            this.uiListing = listing;
            // Shows a loading placeholder, falls back to the failure image, caches downloads on
            // disc and decodes as RGB_565, which takes two bytes per pixel instead of four.
            mDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_photo_loading)
                    .showImageOnFail(R.drawable.img_failed_to_receive)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        public UIListing getUiListing() {
            return uiListing;
        }

        @Override
        public int getCount() {
            // A null plan list counts as zero rows, so getView and its sort never run for it.
            return uiListing.getFloorPlansDetails() == null ? 0 : uiListing
                    .getFloorPlansDetails().size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when the list offers one and inflates only when it doesn't;
            // every field is rewritten below, so nothing from the row's previous plan survives.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_floor_plan_list_view_element,
                        null);
            }

            setupFloorplanViews(v, position);
            return v;
        }

        public void setupFloorplanViews(View v, int position) {

            final ImageView floorPlanImage = (ImageView) v
                    .findViewById(R.id.floor_plan_image);
            final TextView floorPlanName = (TextView) v
                    .findViewById(R.id.floor_plan_name);
            final TextView floorPlanDetails = (TextView) v
                    .findViewById(R.id.floor_plan_price_range);
            final TextView floorPlanSqFt = (TextView) v
                    .findViewById(R.id.floor_plan_sqft);
            final TextView floorPlanBed = (TextView) v
                    .findViewById(R.id.floor_plan_beds);
            final TextView floorPlanBath = (TextView) v
                    .findViewById(R.id.floor_plan_baths);
            final TextView floorPlanDeposit = (TextView) v
                    .findViewById(R.id.floor_plan_deposit);

            // Sorts on every row bind, so the rows always follow the current option.
            UIFloorPlan uiFloorPlan = sortedFloorPlans(getUiListing()).get(position);

            floorPlanName.setText(uiFloorPlan.getName());

            floorPlanDetails.setText(uiFloorPlan.getPrice());

            // Equal bounds show one figure, so 700 and 700 give "700 sq.ft"; when both equal
            // Integer.MAX_VALUE the text is "Please Call"; otherwise a range such as "650 - 900
            // sq.ft" is shown.
            if (uiFloorPlan.getMinArea() == uiFloorPlan.getMaxArea()) {
                if (uiFloorPlan.getMinArea() == Integer.MAX_VALUE) {
                    floorPlanSqFt.setText("Please Call");
                } else {
                    floorPlanSqFt.setText(String.valueOf(uiFloorPlan
                            .getMinArea()) + " sq.ft");
                }
            } else {
                floorPlanSqFt.setText(uiFloorPlan.getMinArea() + " - "
                        + uiFloorPlan.getMaxArea() + " sq.ft");
            }
            // Both bounds empty means only the single bathrooms value is used, giving for example
            // "2 Baths"; equal bounds show one number, and different ones a range such as "1 - 2
            // Baths".
            if (uiFloorPlan.getMinBathrooms().length() == 0
                    && uiFloorPlan.getMaxBathrooms().length() == 0) {

                floorPlanBath.setText(uiFloorPlan.getBathrooms() + " Baths");
            } else {
                if (uiFloorPlan.getMinBathrooms().equals(
                        uiFloorPlan.getMaxBathrooms())) {
                    floorPlanBath.setText(uiFloorPlan.getMinBathrooms()
                            + " Baths");
                } else {

                    floorPlanBath
                            .setText(uiFloorPlan.getMinBathrooms()
                                    + " - "
                                    + uiFloorPlan.getMaxBathrooms()
                                    + " Baths");
                }
            }

            String bedsBathSeperator = "";
            // The bed text gets a trailing comma when the bath text is non-empty, giving for
            // example "3 Beds," ahead of the baths text.
            if (floorPlanBath.getText().length() > 0) {
                bedsBathSeperator = ",";
            }

            floorPlanBed.setText(uiFloorPlan.getBedrooms() + " Beds"
                    + bedsBathSeperator);

            floorPlanDeposit.setText(uiFloorPlan.getDepositAmount()
                    + " deposit");

            // With no URL the failure image is set directly and no load is started.
            if (uiFloorPlan.getImageUrl() != null) {
                ImageLoader.getInstance().displayImage(
                        uiFloorPlan.getImageUrl(), floorPlanImage,
                        mDisplayOptions);
            } else {
                floorPlanImage
                        .setImageResource(R.drawable.img_failed_to_receive);
            }

        }

    }

    /**
     * Declaration order ties each constant to a row of the sort options string array and to the
     * dialog's checked index; reordering or inserting a constant changes which choice each dialog
     * row selects.
     */
    private enum FloorPlanSortOption {
        BEST_MATCH(null), NAME_ASC(new NameAscComparator()), NAME_DESC(
                new NameDescComparator()), PRICE_HIGH_LOW(
                new PriceHighLowComparator()), PRICE_LOW_HIGH(
                new PriceLowHighComparator()), BEDS(new BedsComparator()), BATHS(
                new BathsComparator()), SQFT(new SquareFootageComparator());

        /**
         * Raw Comparator that is null only for BEST_MATCH; sortedFloorPlans skips sorting when it
         * is null.
         */
        private final Comparator comparator;

        private FloorPlanSortOption(Comparator comparator) {

            this.comparator = comparator;
        }

        public Comparator getComparator() {
            return comparator;
        }
    }

    static class NameAscComparator implements Comparator<UIFloorPlan> {
        @Override
        public int compare(UIFloorPlan lhs, UIFloorPlan rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    static class NameDescComparator implements Comparator<UIFloorPlan> {
        @Override
        public int compare(UIFloorPlan lhs, UIFloorPlan rhs) {
            // Negates the ascending name order, so "Birch" sorts before "aspen".
            return (lhs.getName().compareToIgnoreCase(rhs.getName())) * -1;
        }
    }

    static class PriceLowHighComparator implements Comparator<UIFloorPlan> {
        @Override
        public int compare(UIFloorPlan lhs, UIFloorPlan rhs) {
            // Ascending by minimum rent; for example, a 900 plan comes before a 1200 one.
            return lhs.getMinRent() < rhs.getMinRent() ? -1
                    : lhs.getMinRent() > rhs.getMinRent() ? 1 : 0;
        }
    }

    static class PriceHighLowComparator implements Comparator<UIFloorPlan> {
        @Override
        public int compare(UIFloorPlan lhs, UIFloorPlan rhs) {
            // Descending by maximum rent, a different field from the low-to-high option; for
            // example, 1500 comes before 1100.
            return lhs.getMaxRent() < rhs.getMaxRent() ? 1 : lhs.getMaxRent() > rhs
                    .getMaxRent() ? -1 : 0;
        }
    }

    static class BedsComparator implements Comparator<UIFloorPlan> {
        @Override
        public int compare(UIFloorPlan lhs, UIFloorPlan rhs) {

            // Bedroom values are compared as text, ignoring case, character by character.
            return lhs.getBedrooms().compareToIgnoreCase(
                    rhs.getBedrooms());
        }
    }

    static class BathsComparator implements Comparator<UIFloorPlan> {
        @Override
        public int compare(UIFloorPlan lhs, UIFloorPlan rhs) {

            // Sorts by the maximum bathroom text, or the single bathrooms value when that is
            // empty, compared as strings.
            return maxBathroomsText(lhs).compareToIgnoreCase(
                    maxBathroomsText(rhs));
        }

        /**
         * Falls back to the single bathrooms value when the maximum is empty; for example, an
         * empty max with bathrooms 2 compares as "2".
         */
        private static String maxBathroomsText(UIFloorPlan plan) {
            return plan.getMaxBathrooms().length() == 0 ? String.valueOf(plan.getBathrooms())
                    : plan.getMaxBathrooms();
        }
    }

    static class SquareFootageComparator implements Comparator<UIFloorPlan> {
        @Override
        public int compare(UIFloorPlan lhs, UIFloorPlan rhs) {
            // Ascending by minimum area, so plans whose minimum area is Integer.MAX_VALUE sort
            // last.
            return lhs.getMinArea() < rhs.getMinArea() ? -1
                    : lhs.getMinArea() > rhs.getMinArea() ? 1 : 0;
        }
    }

}
