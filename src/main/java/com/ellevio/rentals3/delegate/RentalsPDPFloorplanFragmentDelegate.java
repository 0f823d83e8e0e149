/*
 * Builds the floor plan section of a listing's detail screen as a stack of rows, each with a
 * description panel that opens and closes like an accordion. onCreateView must run first: it
 * stores the listing from the fragment arguments, the row container and the two arrow drawables,
 * which createFloorplanSections and both click listeners then use. Tapping a row toggles its panel
 * and closes the others. Tapping a floor plan image opens the photo viewer at the matching photo.
 * didCollapseFragment closes every row.
 */
package com.ellevio.rentals3.delegate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.activity.PhotoViewerActivity;
import com.common.delegate.PDPFloorplanFragmentDelegate;
import com.common.model.ui.UIFloorPlan;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIPhoto;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.adapter.RentalsFloorplanAdapter;

public class RentalsPDPFloorplanFragmentDelegate extends PDPFloorplanFragmentDelegate {

    private Drawable icon_arrow_blueright;
    private Drawable icon_arrow_bluedown;
    /**
     * A panel counts as open when its laid-out height is above zero. Opening sets the height to
     * wrap content and shows the down arrow; closing sets it to zero and shows the right arrow.
     */
    View.OnClickListener rowListener = new View.OnClickListener() {
        public void onClick(View v) {

            LinearLayout floorplanDescriptionSection = (LinearLayout) v.findViewById(R.id.floorplan_description_section);
			ImageView indicatorImageView = (ImageView) v.findViewById(R.id.floorplan_indicator);
			int height = floorplanDescriptionSection.getHeight();
			if (height > 0) {
				floorplanDescriptionSection.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
				indicatorImageView.setImageDrawable(icon_arrow_blueright);
			} else {
				floorplanDescriptionSection.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				indicatorImageView.setImageDrawable(icon_arrow_bluedown);
                // The fragment is expanded only for listings with more than five floor plans, for
                // example six rows but not five.
                if (getUiListing().getFloorPlansDetails().size() > 5) {
                    expandFragment();
                }
			}

			// Every row except the tapped one is closed, so the tapped row is the only one that
			// can stay open. The identity check works because the listener is attached to the row
			// view itself.
			for (int i = 0; i < getFloorplanLayout().getChildCount(); i++) {
				if (v != getFloorplanLayout().getChildAt(i)) {
					View floorplanView  = getFloorplanLayout().getChildAt(i);
					LinearLayout section = (LinearLayout) floorplanView.findViewById(R.id.floorplan_description_section);
					ImageView imageView = (ImageView) floorplanView.findViewById(R.id.floorplan_indicator);
					imageView.setImageDrawable(icon_arrow_blueright);
					int h = section.getHeight();
					if (h != 0) {
						section.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
					}
				}
			}


		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The listing arrives under the same "selectedUIListing" key that is later passed on to
        // the photo viewer.
        setUiListing((UIListing) getFragment().getArguments().getParcelable("selectedUIListing"));

		View v = inflater.inflate(R.layout.fragment_pdp_floorplan, container,false);
		setFloorplanLayout((LinearLayout) v.findViewById(R.id.floorplan_layout));

		icon_arrow_blueright = getFragment().getResources().getDrawable(R.drawable.icon_arrow_blueright);
		icon_arrow_bluedown = getFragment().getResources().getDrawable(R.drawable.icon_arrow_bluedown);


        return v;
    }

    @Override
    public void createFloorplanSections() {
        // setup adapter
        RentalsFloorplanAdapter rentalsFloorplanAdapter = new RentalsFloorplanAdapter(getFragment().getActivity(), getUiListing());

        // create floorplan sections via adapter
        for(int i = 0; i < rentalsFloorplanAdapter.getCount(); i++) {
            // Passing a null convertView inflates a fresh view for every row; the container is
            // passed as the parent so the row gets matching layout params.
            View row = rentalsFloorplanAdapter.getView(i, null, getFloorplanLayout());
            row.setOnClickListener(rowListener);
            getFloorplanLayout().addView(row);

            // hide
            LinearLayout floorplanDescriptionSection = (LinearLayout) row.findViewById(R.id.floorplan_description_section);
            // Each row starts closed by giving its description panel zero height.
            floorplanDescriptionSection.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

            // floorplan clicks
            View floorplanImageView = floorplanDescriptionSection.findViewById(R.id.floorplan_image);
            // The captured index is later used to index getFloorPlansDetails, so adapter order
            // must match that list.
            floorplanImageView.setOnClickListener(new FloorplanImageClickListener(i));
        }

    }

    @Override
    public void didCollapseFragment() {
        // Applies the same closing steps as the row listener to all rows, with no row skipped.
        for (int i = 0; i < getFloorplanLayout().getChildCount(); i++) {
            View floorplanView  = getFloorplanLayout().getChildAt(i);
            LinearLayout section = (LinearLayout) floorplanView.findViewById(R.id.floorplan_description_section);
            ImageView imageView = (ImageView) floorplanView.findViewById(R.id.floorplan_indicator);
            imageView.setImageDrawable(icon_arrow_blueright);
            int h = section.getHeight();
            if (h != 0) {
                section.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            }
        }
    }

    @Override
    public void didExpandFragment() {
        /* no implementation */
    }

    /**
     * Floor plan image click listener
     */
    private class FloorplanImageClickListener implements View.OnClickListener {

        int position;

        public FloorplanImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // get the asset position
            int photoPosition = -1;
            // Finds the first image whose type is 2 and whose URL equals this floor plan's URL.
            // For example, if the listing's images are A (type 1) and B (type 2, URL X), and this
            // floor plan's URL is X, then photoPosition becomes 1.
            UIFloorPlan floorPlan = getUiListing().getFloorPlansDetails().get(this.position);
            for (int i = 0; i < getUiListing().getImageUrls().size(); i++) {
                UIPhoto uiPhoto = getUiListing().getImageUrls().get(i);
                if (uiPhoto.getType() == 2 && uiPhoto.getImageUrl().equals(floorPlan.getImageUrl())) {
                    photoPosition = i;
                    break;
                }

            }

            // When no image matches, the tap does nothing.
            if (photoPosition == -1) {
                return;
            }


            Intent i = new Intent(getFragment().getActivity(), PhotoViewerActivity.class);
            i.putExtra("selectedUIListing", getUiListing());
            i.putExtra("photoPosition", photoPosition);
            getFragment().getActivity().startActivity(i);
        }
    }

}
