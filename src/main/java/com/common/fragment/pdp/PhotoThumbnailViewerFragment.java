/*
 * Shows a listing's thumbnail photos split into three expandable grids, and turns a tapped
 * thumbnail into an index across one combined photo sequence. onCreateView reads the listing and a
 * floor-plan flag from the arguments and builds the image-loading options, then calls setupGrids,
 * which needs uiListing already set. setupGrids sorts the listing's photos by type into property,
 * floorplan and custom lists, gives each non-empty list an adapter and hides each empty grid. On a
 * tap the adapter converts its grid-local position into a combined offset, leaves the screen
 * through the activity's back handling and broadcasts the offset locally.
 */
package com.common.fragment.pdp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIPhoto;
import com.common.widget.ExpandableHeightGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class PhotoThumbnailViewerFragment extends BaseFragment {
    public final static String TAG = "pdp_thumbnail_viewer";

    private UIListing uiListing;

    private ExpandableHeightGridView gridViewProperty;
    private ExpandableHeightGridView gridViewFloorplans;
    private ExpandableHeightGridView gridViewMyPhotos;

    /**
     * Grid identifiers passed to each adapter; they pick the fallback description text and decide
     * how selectedPhoto offsets a position.
     */
    private final int PropertyPhotoGridTag = 0;
    private final int FloorplanPhotoGridTag = 1;
    private final int MyPhotoPhotoGridTag = 2;

    /**
     * Shared by every adapter's getView: a placeholder while loading, a failure image on error,
     * disc caching, RGB_565 decoding and a 300 ms fade-in.
     */
    private DisplayImageOptions mDisplayOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_thumbnail_viewer, container, false);
        // So this fragment can receive onCreateOptionsMenu
        setHasOptionsMenu(true);

        // Stays false when there are no arguments or no floorPlanMode key.
        boolean floorPlanMode = false;

        if ((getArguments() != null) && (getArguments().containsKey("floorPlanMode"))) {
            floorPlanMode = getArguments().getBoolean("floorPlanMode");
        }

        this.gridViewFloorplans = (ExpandableHeightGridView) view.findViewById(R.id.photo_thumbnail_viewer_floorplan_grid);
        this.gridViewProperty = (ExpandableHeightGridView) view.findViewById(R.id.photo_thumbnail_viewer_property_photos_grid);
        this.gridViewMyPhotos = (ExpandableHeightGridView) view.findViewById(R.id.photo_thumbnail_viewer_myphotos_grid);
        this.gridViewFloorplans.setExpanded(true);
        this.gridViewProperty.setExpanded(true);
        this.gridViewMyPhotos.setExpanded(true);

        // Must be assigned before setupGrids runs, because setupGrids reads this listing's
        // thumbnail list.
        this.uiListing = getArguments().getParcelable("selectedUIListing");

        mDisplayOptions =
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_photoload_small)
                        .showImageOnFail(R.drawable.img_failed_to_receive_small).cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();

        setupGrids();

        // Applied after setupGrids, so in floor-plan mode these two grids are hidden even when
        // they have photos, and only the floorplan grid can show.
        if (floorPlanMode){
            gridViewProperty.setVisibility(View.GONE);
            gridViewMyPhotos.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response = false;
        // The back key is consumed and handed to the activity; any other key returns false so it
        // is handled elsewhere.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            getActivity().onBackPressed();
            response = true;
        }
        return response;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;

        switch (item.getItemId()) {
            // The action-bar home button acts as back; any other item falls through to the
            // superclass.
            case android.R.id.home:
                getActivity().onBackPressed();
                response = true;
                break;
        }
        if (!response) {
            response = super.onOptionsItemSelected(item);
        }

        return response;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment becomes visible again, the options menu is rebuilt, but only if the
        // host is a BaseActivity.
        if (!hidden) {
            if (this.getActivity() instanceof BaseActivity) {
                final BaseActivity activity = (BaseActivity) this.getActivity();
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Scans the listing's thumbnails three times, once each for types 1, 2 and 3. It keeps URLs
     * and descriptions in parallel lists, so index i in one matches index i in the other, and
     * order within a grid follows the listing's order. A grid whose list ends up empty gets no
     * adapter and is set to GONE.
     */
    public void setupGrids(){
        ArrayList<String> photoURLs = new ArrayList<>();
        ArrayList<String> photoDescriptions = new ArrayList<>();

        for (UIPhoto photo : uiListing.getThumbnailImageUrls()){
            if (photo.getType() == 1){
                photoURLs.add(photo.getImageUrl());
                photoDescriptions.add(photo.getDescription());
            }
        }

        PhotoThumbnailImageAdapter photoAdapter = null;
        if (photoURLs.size() > 0) {
            photoAdapter = new PhotoThumbnailImageAdapter(PropertyPhotoGridTag, photoURLs, photoDescriptions);
            gridViewProperty.setAdapter(photoAdapter);
        } else {
            gridViewProperty.setVisibility(View.GONE);
        }

        ArrayList<String> floorplanPhotoURLs = new ArrayList<>();
        ArrayList<String> floorplanDescriptions = new ArrayList<>();

        for (UIPhoto photo : uiListing.getThumbnailImageUrls()){
            if (photo.getType() == 2){
                floorplanPhotoURLs.add(photo.getImageUrl());
                floorplanDescriptions.add(photo.getDescription());
            }
        }

        PhotoThumbnailImageAdapter floorplanAdapter = null;
        if (floorplanPhotoURLs.size() > 0) {
            floorplanAdapter = new PhotoThumbnailImageAdapter(FloorplanPhotoGridTag, floorplanPhotoURLs, floorplanDescriptions);
            gridViewFloorplans.setAdapter(floorplanAdapter);
        } else {
            gridViewFloorplans.setVisibility(View.GONE);
        }

        ArrayList<String> customPhotoURLs = new ArrayList<>();
        ArrayList<String> customPhotoDescriptions = new ArrayList<>();

        for (UIPhoto photo : uiListing.getThumbnailImageUrls()){
            if (photo.getType() == 3){
                customPhotoURLs.add(photo.getImageUrl());
                customPhotoDescriptions.add(photo.getDescription());
            }
        }

        PhotoThumbnailImageAdapter customAdapter = null;
        if (customPhotoURLs.size() > 0) {
            customAdapter = new PhotoThumbnailImageAdapter(MyPhotoPhotoGridTag, customPhotoURLs, customPhotoDescriptions);
            gridViewMyPhotos.setAdapter(customAdapter);
        } else {
            gridViewMyPhotos.setVisibility(View.GONE);
        }
    }

    /**
     * Backs one grid with a parallel pair of URL and description lists; gridTag records which grid
     * it serves.
     */
    public class PhotoThumbnailImageAdapter extends BaseAdapter {

        private int gridTag;
        private ArrayList<String> imageURLs;
        private ArrayList<String> imageDescriptions;

        public PhotoThumbnailImageAdapter(int gridTag, ArrayList<String> imageURLs, ArrayList<String> imageDescriptions){
            this.gridTag = gridTag;
            this.imageURLs = imageURLs;
            this.imageDescriptions = imageDescriptions;
        }

        @Override
        public int getCount() {
            return this.imageURLs.size();
        }

        @Override
        public String getItem(int position) {
            return this.imageURLs.get(position);
        }

        /**
         * When the stored description is null or empty, it falls back to a label naming the grid
         * plus the position; for example an empty description at position 3 in the floorplan grid
         * becomes "Floorplan Photo 3".
         */
        private String getDescription(int position){
            String imageDescription = this.imageDescriptions.get(position);
            if (imageDescription == null || imageDescription.isEmpty()){
                String defaultImageDescription;
                switch (gridTag){
                    case PropertyPhotoGridTag:
                        defaultImageDescription = "Property Photo ";
                        break;
                    case FloorplanPhotoGridTag:
                        defaultImageDescription = "Floorplan Photo ";
                        break;
                    case MyPhotoPhotoGridTag:
                        defaultImageDescription = "Custom Photo ";
                        break;
                    default:
                        defaultImageDescription = imageDescription;
                        break;
                }
                imageDescription = defaultImageDescription + position;
            }

            return imageDescription;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SquareImageView imageView = null;
            // A recycled cell is reused as it is, and only new cells get the crop scale, shadow
            // background and 1-pixel padding. The image, description and click listener are set
            // again on every call, so a reused cell never keeps an earlier position.
            if (convertView != null) {
                imageView = (SquareImageView) convertView;
            } else {
                Context context = parent.getContext();

                imageView = new SquareImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundResource(R.drawable.shadow_thumb);
                imageView.setPadding(1,1,1,1);
            }

            ImageLoader.getInstance().displayImage(getItem(position), imageView, mDisplayOptions);

            imageView.setContentDescription(getDescription(position));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPhoto(position);
                }
            });
            return imageView;
        }

        /**
         * Converts a grid-local position into an index across all photos ordered property, then
         * floorplan, then custom. For example with 5 property and 2 floorplan photos, floorplan
         * position 0 gives 5 and custom position 1 gives 1 + 5 + 2 = 8; with only the 2
         * floorplans, custom position 1 gives 3.
         */
        public void selectedPhoto(int position){
            // Position selected from the gridSPecific view, calculate offset to get postion right on combined PhotoFragment
            int selectedPhoto = 0;
            switch (this.gridTag) {
                case PropertyPhotoGridTag:
                    selectedPhoto = position;
                    break;
                case FloorplanPhotoGridTag:
                    selectedPhoto = position + gridViewProperty.getCount();
                    break;
                case MyPhotoPhotoGridTag:
                    // A grid's adapter is read only after its count shows it has items, because an
                    // empty grid was given no adapter in setupGrids.
                    if (gridViewFloorplans.getCount() > 0 && gridViewProperty.getCount() > 0){
                        selectedPhoto = position
                                + gridViewProperty.getAdapter().getCount()
                                + gridViewFloorplans.getAdapter().getCount();
                    } else if (gridViewFloorplans.getCount() > 0){
                        selectedPhoto = position + gridViewFloorplans.getAdapter().getCount();
                    } else if (gridViewProperty.getCount() > 0){
                        selectedPhoto = position + gridViewProperty.getAdapter().getCount();
                    } else {
                        selectedPhoto = position;
                    }
                    break;
                default:
                    selectedPhoto = position;
                    break;
            }


            // The viewer is left through the activity's back handling first, and then the index is
            // broadcast under the action PhotoThumbnailSelectedEvent.
            getActivity().onBackPressed();
            // Send this position to PhotoFragment to launch gallery view and scroll to selected photo
            final Intent intent = new Intent("PhotoThumbnailSelectedEvent");
            intent.putExtra("selected_photo", selectedPhoto);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        /**
         * Image cell whose height is forced to its own measured width, so every thumbnail is
         * square whatever height the grid offers.
         */
        public class SquareImageView extends ImageView {

            public SquareImageView(Context context) {
                super(context);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width
            }
        }
    }
}
