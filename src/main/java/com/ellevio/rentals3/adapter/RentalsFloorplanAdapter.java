package com.ellevio.rentals3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.model.ui.UIFloorPlan;
import com.common.model.ui.UIListing;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ellevio.rentals3.R;

/**
 * @name        RentalsFloorplanAdapter
 *
 * @description This class extends the ArrayAdapter to provide the layout, binding and data required
 * for each floor plan of a listing. Each item shows information
 * related to Rent Price, footage, # of bedrooms/bathrooms, etc.
 */
public class RentalsFloorplanAdapter extends ArrayAdapter<UIListing>{

    /** The image display options. */
    private DisplayImageOptions mDisplayOptions;

    /**
     * Constructor
     * @param context   the Context to be used for the adapter.
     * @param uiListing the listing whose floor plans are shown.
     */
    public RentalsFloorplanAdapter(Context context, UIListing uiListing) {
        // The layout id only satisfies the constructor. Rows are inflated from
        // layout_pdp_floorplan_item, and the data comes from the listing, not from the adapter's
        // own list.
        super(context, android.R.layout.simple_list_item_1);
        this.uiListing = uiListing;

        // Image Download
        this.mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_photoload_small)
                .showImageOnFail(R.drawable.img_photo_not_avail_small)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /** Ui Listing */
    private UIListing uiListing;

    public UIListing getUiListing() {
        return uiListing;
    }

    /***
     * Returns the number of floor plans of the listing.
     *
     * @return      the number of floor plans, or 0 if there are none.
     */
    @Override
    public int getCount() {
        // A null floor plan list counts as zero rows.
        return uiListing.getFloorPlansDetails() == null ? 0 : uiListing.getFloorPlansDetails().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewParent) {
        //Note: Incorporate new custom cell if customization needed for list item
        View v = convertView;

        // Recycled rows are safe to reuse because setupFloorplanViews resets every text and the
        // image on each call.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_pdp_floorplan_item, null);
        }

        setupFloorplanViews(v, position);

        return v;
    }

    /****
     * This Method is to set up the Views for each UI item on the List. It fetches the information
     * from the floor plan at the given position.
     *
     * @param v                 Parent view of the list item
     * @param position          Actual UI position of the component on the list.
     */
    public void setupFloorplanViews(View v, final int position) {
        //Set the view for the Name
        final TextView floorplan = (TextView) v.findViewById(R.id.floorplan_type);
        final TextView floorplanDetails = (TextView) v.findViewById(R.id.floorplan_price);
        final TextView floorplanSqFt = (TextView) v.findViewById(R.id.floorplan_sq_foot);
        final TextView floorplanBed = (TextView) v.findViewById(R.id.floorplan_bed);
        final TextView floorplanBath = (TextView) v.findViewById(R.id.floorplan_bath);
        final TextView floorplanDeposit = (TextView) v.findViewById(R.id.floorplan_deposit);
        final ImageView floorPlanImage = (ImageView) v.findViewById(R.id.floorplan_image);

        // Get the current floor plan on the list.
        final UIFloorPlan uiFloorPlan = getUiListing().getFloorPlansDetails().get(position);

        floorplan.setText(uiFloorPlan.getName());
        floorplanDetails.setText(uiFloorPlan.getPrice());
        // When min and max are equal, one number is shown. If both are Integer.MAX_VALUE, "Please
        // Call" is shown instead.
        if( uiFloorPlan.getMinArea() == uiFloorPlan.getMaxArea()) {
            if( uiFloorPlan.getMinArea() == Integer.MAX_VALUE) {
                floorplanSqFt.setText("Please Call");
            } else {
                floorplanSqFt.setText(String.valueOf(uiFloorPlan.getMinArea()));
            }
        } else {
            // When min and max differ, a range is shown, for example 650 and 900 give "650 - 900".
            floorplanSqFt.setText(String.valueOf(uiFloorPlan.getMinArea()+ " - "+uiFloorPlan.getMaxArea()));
        }
        floorplanBed.setText(uiFloorPlan.getBedrooms());

        // Both bathroom strings must be non-null. If both are empty, the general bathrooms text is
        // used. If they are equal, one value is shown. Otherwise a range such as "1 - 2" is shown.
        if(uiFloorPlan.getMinBathrooms().length() == 0 && uiFloorPlan.getMaxBathrooms().length() == 0){
            floorplanBath.setText(uiFloorPlan.getBathrooms());
        } else if (uiFloorPlan.getMinBathrooms().equals(uiFloorPlan.getMaxBathrooms())){
            floorplanBath.setText(uiFloorPlan.getMinBathrooms());
        } else {
            floorplanBath.setText(uiFloorPlan.getMinBathrooms() + " - " + uiFloorPlan.getMaxBathrooms());
        }

        floorplanDeposit.setText(uiFloorPlan.getDepositAmount());
        // A null or empty URL shows the not-available image directly and skips the loader.
        if (uiFloorPlan.getImageUrl() != null && uiFloorPlan.getImageUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(uiFloorPlan.getImageUrl(), floorPlanImage, this.mDisplayOptions);
        } else {
            floorPlanImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_photo_not_avail_small));
        }
    }
}
