/*
 * Shows only the floor-plan photos of a listing in a swipeable pager, opening on the photo that
 * belongs to the floor plan chosen by index, and labels each page with that plan's name and a
 * "Photo n of m" subtitle. onCreate filters the listing's photos into floorPlanPhotos; the
 * adapter, the page-change listener and updateDetailTextAtPosition all index that same list by
 * pager position. After the pager is set up, a thumbnail strip fragment is installed in floor-plan
 * mode. The pager, adapter, listing and text view fields are shared with the superclass.
 */
package com.common.delegate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.pdp.PhotoThumbnailViewerFragment;
import com.common.model.ui.UIFloorPlan;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIPhoto;
import com.common.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class FloorPlanPhotoViewerActivityDelegate extends PhotoViewerActivityDelegate {

    /**
     * Intent extra key for the index of the chosen plan in the listing's floor plan details list,
     * not a photo index; onCreate converts it into a pager position.
     */
    public static final String SelectedFloorPlanIndex = "photoPosition";
    /**
     * Argument key set to true when the thumbnail fragment is created here.
     */
    public static final String FloorPlanMode = "floorPlanMode";

    /**
     * Photos of type 2 in the listing's own order; every pager position is an index into this
     * list.
     */
    private ArrayList<UIPhoto> floorPlanPhotos;

    public FloorPlanPhotoViewerActivityDelegate(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this extra the whole setup is skipped, so the pager, adapter and floorPlanPhotos
        // stay unset.
        if (activity.getIntent().hasExtra("selectedUIListing")) {

            activity.setContentView(R.layout.activity_photo_viewer);
            photoDetailsTextView = (TextView) activity.findViewById(R.id.photo_viewer_details_tv);
            mUIListing = (UIListing) activity.getIntent().getExtras().getParcelable("selectedUIListing");
            // Restores whether the thumbnail fragment was showing, defaulting to false when the
            // key is absent.
            if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                thumbnailFragmentPresent = savedInstanceState.getBoolean("thumbnailFragmentPresent", false);
            }
            // Holds a floor-plan index at first and is reused below as a photo position.
            int startingPosition = activity.getIntent().getIntExtra(SelectedFloorPlanIndex, 0);

            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
            // of each decoded photo.
            mDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_photo_loading)
                    .showImageOnFail(R.drawable.img_failed_to_receive)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The extra must be a valid index into the floor plan list; ArrayList.get throws
            // otherwise.
            UIFloorPlan selectedFloorPlan = getUiListing().getFloorPlansDetails().get(startingPosition);

            ArrayList<UIPhoto> photos = mUIListing.getImageUrls();
            floorPlanPhotos = new ArrayList<UIPhoto>();
            for (UIPhoto photo : photos) {
                // type 2 marks floor plan photos
                if (photo.getType() == 2) {
                    floorPlanPhotos.add(photo);
                    //when the image URLs match we want to update the starting position
                    if (selectedFloorPlan.getImageUrl() != null && photo.getImageUrl().contains(selectedFloorPlan.getImageUrl())) {
                        startingPosition = floorPlanPhotos.size() - 1;
                    }
                }
            }

            mAdapter = new ImagePagerAdapter(floorPlanPhotos);

            mPager = (ViewPager) activity.findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            mPager.setPageMargin((int) activity.getResources().getDimension(R.dimen.image_detail_pager_margin));
            // Honeycomb and later keep two pages on each side of the current one loaded; older
            // versions keep one.
            if (Utils.hasHoneycomb()) {
                mPager.setOffscreenPageLimit(2);
            } else {
                mPager.setOffscreenPageLimit(1);
            }
            // Set before the subtitle is built, so the subtitle reads the chosen page; position 0
            // of 3 photos gives "Photo 1 of 3".
            mPager.setCurrentItem(startingPosition);
            activity.getSupportActionBar().setTitle(mUIListing.getName());
            activity.getSupportActionBar().
                    setSubtitle("Photo " + (mPager.getCurrentItem() + 1) + " of " + mAdapter.getCount());
            final ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Utils.hasHoneycomb()) {
                // Hides the action bar while the low-profile system UI flag is set and shows it
                // again when the flag clears.
                mPager.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int vis) {
                        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                            actionBar.hide();
                        } else {
                            actionBar.show();
                        }
                    }
                });
            }

            // Each swipe refreshes the plan name and the subtitle through
            // updateDetailTextAtPosition.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateDetailTextAtPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Check if we were passed an extra image to look at
            int extraCurrentItem = activity.getIntent().getIntExtra("extra_image", -1);
            // A valid extra_image value overrides the position worked out from the floor plan
            // match.
            if (extraCurrentItem != -1) {
                // Set the current position to what they want
                mPager.setCurrentItem(extraCurrentItem);
            }

            // Guarded because updateDetailTextAtPosition indexes floorPlanPhotos and would throw
            // on an empty list.
            if (!floorPlanPhotos.isEmpty()) {
                updateDetailTextAtPosition(mPager.getCurrentItem());
            }
            setupThumbnailViewer();

            orientationEventListener = new PhotoViewerOrientationEventListener(getActivity());
        }
    }

    @Override
    public void updateDetailTextAtPosition(int selectedPosition) {
        // Finds the first plan, in the listing's plan order, whose image URL is a substring of
        // this photo's URL. With no match the name stays empty and the text view is made
        // INVISIBLE, so it keeps its layout space.
        UIPhoto photo = floorPlanPhotos.get(selectedPosition);
        ArrayList<UIFloorPlan> floorPlanDetails = getUiListing().getFloorPlansDetails();
        String floorPlanName = "";
        for (UIFloorPlan floorPlan : floorPlanDetails) {
            if (floorPlan.getImageUrl() != null && photo.getImageUrl().contains(floorPlan.getImageUrl())) {
                floorPlanName = floorPlan.getName();
                break;
            }
        }

        if (floorPlanName.isEmpty()) {
            photoDetailsTextView.setVisibility(View.INVISIBLE);
        } else {
            photoDetailsTextView.setVisibility(View.VISIBLE);
            photoDetailsTextView.setText(floorPlanName);
        }

        // The subtitle reads mPager.getCurrentItem() rather than selectedPosition, so it reflects
        // the pager itself.
        activity.getSupportActionBar().setSubtitle(
                "Photo " + (mPager.getCurrentItem() + 1) + " of " + mAdapter.getCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds nothing of its own to the superclass menu.
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public void setupThumbnailViewer() {
        // Reuses the fragment found under the tag "pdp_thumbnail_viewer" or creates one, gives it
        // fresh arguments, and puts it into the thumbnail container. commit() schedules the
        // change, which runs later on the main thread.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putParcelable("selectedUIListing", mUIListing);
        arguments.putBoolean(FloorPlanMode, true);

        PhotoThumbnailViewerFragment thumbnailPhotoViewerFragment = (PhotoThumbnailViewerFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag("pdp_thumbnail_viewer");

        if (thumbnailPhotoViewerFragment == null) {
            thumbnailPhotoViewerFragment = new PhotoThumbnailViewerFragment();
        }

        thumbnailPhotoViewerFragment.setArguments(arguments);

        fragmentTransaction.replace(R.id.thumbnail_container, thumbnailPhotoViewerFragment);

        fragmentTransaction.commit();

    }
}
