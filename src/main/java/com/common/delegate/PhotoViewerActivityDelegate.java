/*
 * Shows a listing's photos in a full-screen swipeable pager on behalf of a BaseActivity, which
 * must forward its lifecycle, menu and back-press callbacks here. onCreate reads the listing from
 * the launching intent, then wires the pager, adapter, action bar, detail caption and thumbnail
 * fragment; without the listing it finishes the activity. Whether the thumbnail overlay is showing
 * is kept in thumbnailFragmentPresent, which is saved across recreation and re-applied by an
 * orientation listener. Thumbnail picks arrive as local broadcasts, received only between onResume
 * and onPause.
 */
package com.common.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.pdp.PhotoThumbnailViewerFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIPhoto;
import com.common.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Holds the photo pager state for one activity; every method reads the activity's views, so
 * onCreate must run first.
 */
public class PhotoViewerActivityDelegate {


    private static final String IMAGE_CACHE_DIR = "images";
    /**
     * Intent extra with a page index; when present and not -1 it overrides the photoPosition start
     * page.
     */
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * Local broadcast action a thumbnail selection is sent with; the receiver registered in
     * onResume filters on it.
     */
    public static final String PhotoThumbnailSelectedEvent = "PhotoThumbnailSelectedEvent";
    /**
     * Int extra on that broadcast naming the pager index to jump to.
     */
    public static final String PhotoViewerSelectedPhoto = "selected_photo";

    /**
     * True while the thumbnail container is visible; written to the saved state bundle and read
     * back in onCreate.
     */
    protected boolean thumbnailFragmentPresent;


    protected BaseActivity activity;
    protected UIListing mUIListing;
    protected DisplayImageOptions mDisplayOptions;
    protected ImagePagerAdapter mAdapter;
    protected ViewPager mPager;
    protected TextView photoDetailsTextView;
    protected PhotoViewerOrientationEventListener orientationEventListener;


    /**
     * Toggles low-profile system UI on Honeycomb and later; the visibility listener set in
     * onCreate then hides or shows the action bar to match. On older versions a tap does nothing.
     */
    protected void imageViewOnClick() {
        if (Utils.hasHoneycomb()) {
            final int vis = mPager.getSystemUiVisibility();
            if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                mPager.setSystemUiVisibility(0);
            } else {
                mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }


    /**
     * Builds each page on demand from the listing's photos; pages are inflated fresh and removed
     * on destroy, with no view reuse.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<UIPhoto> uiPhotos;
        private LayoutInflater inflater;

        public ImagePagerAdapter(ArrayList<UIPhoto> photos) {
            uiPhotos = photos;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem, so the container only holds pages the
            // pager keeps alive.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return uiPhotos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // Not attached here because the layout is added to the container explicitly further
            // down.
            View imageLayout = inflater.inflate(R.layout.fragment_photo_detail, view, false);
            assert imageLayout != null;
            ImageView currentImageView = (ImageView) imageLayout.findViewById(R.id.imageView);


            // Loads asynchronously with the shared options: the loading placeholder shows first,
            // and a failure shows the failure image plus a toast.
            ImageLoader.getInstance().displayImage(uiPhotos.get(position).getImageUrl(), currentImageView, mDisplayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            });

            // Each tap on a photo flips low-profile mode for the whole pager.
            currentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageViewOnClick();
                }
            });

            currentImageView.setContentDescription(uiPhotos.get(position).getDescription());
            // Falls back to a generic accessibility string when the photo has no description or an
            // empty one.
            if (currentImageView.getContentDescription() == null || currentImageView.getContentDescription().length() == 0){
                currentImageView.setContentDescription(getActivity().getString((R.string.accessibility_photo)));
            }



            view.addView(imageLayout, 0);
            // The returned layout is the key object the pager later passes to isViewFromObject and
            // destroyItem.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key only when it is that same layout object.
            return view.equals(object);
        }

        /**
         * Nothing is saved or restored, so the pager rebuilds pages from the listing after
         * recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public PhotoViewerActivityDelegate(BaseActivity activity) {
        this.activity = activity;
    }


    public void onCreate(Bundle savedInstanceState) {
        // Must come first; every findViewById below depends on this layout.
        activity.setContentView(R.layout.activity_photo_viewer);
        photoDetailsTextView = (TextView) activity.findViewById(R.id.photo_viewer_details_tv);


        // The listing extra is required; without it the activity is finished.
        if (activity.getIntent().hasExtra("selectedUIListing")) {
            mUIListing = activity.getIntent().getExtras().getParcelable("selectedUIListing");

            // Restores the overlay flag only; the orientation listener re-shows the overlay from
            // it.
            if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                thumbnailFragmentPresent = savedInstanceState.getBoolean("thumbnailFragmentPresent", false);
            }

            // Defaults to the first photo when the caller gives no position.
            int startingPosition = activity.getIntent().getIntExtra("photoPosition", 0);

            // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory, and disk
            // caching avoids refetching when pages are recreated.
            mDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_photo_loading)
                    .
                                    showImageOnFail(R.drawable.img_failed_to_receive)
                    .
                                    cacheOnDisc(true)
                    .
                                    bitmapConfig(Bitmap.Config.RGB_565).
                                    build();

            // The adapter and updateDetailTextAtPosition index the same list, so page numbers and
            // captions line up.
            mAdapter = new ImagePagerAdapter(mUIListing.getImageUrls());
            mPager = (ViewPager) activity.findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            mPager.setPageMargin((int) activity.getResources().getDimension(R.dimen.image_detail_pager_margin));
            // Keeps two pages either side alive on Honeycomb and later, one on older versions.
            if (Utils.hasHoneycomb()) {
                mPager.setOffscreenPageLimit(2);
            } else {
                mPager.setOffscreenPageLimit(1);
            }
            // Set before the page change listener exists, so onPageSelected does not fire for this
            // jump.
            mPager.setCurrentItem(startingPosition);

            activity.getSupportActionBar().setTitle(mUIListing.getName());
            // With a zip the subtitle reads like "City, ST 12345", otherwise "City, ST".
            if (mUIListing.getZip() != null) {
                activity.getSupportActionBar().setSubtitle(mUIListing.getCity() + ", " + mUIListing.getState() + " " + mUIListing.getZip());
            } else {
                activity.getSupportActionBar().setSubtitle(mUIListing.getCity() + ", " + mUIListing.getState());
            }

            final ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Utils.hasHoneycomb()) {
                // Keeps the action bar in step with the low-profile flag that a photo tap toggles.
                mPager.setOnSystemUiVisibilityChangeListener(new ViewPager.OnSystemUiVisibilityChangeListener() {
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

            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Refreshes the caption for every page change, whether from a swipe, the menu
                    // arrows or a thumbnail broadcast.
                    updateDetailTextAtPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Set the current item based on the extra passed in to this activity
            final int extraCurrentItem = activity.getIntent().getIntExtra(EXTRA_IMAGE, -1);
            // -1 is the marker for an absent extra.
            if (extraCurrentItem != -1) {
                mPager.setCurrentItem(extraCurrentItem);
            }

            // Sets the first caption directly, since the start-page jumps above may not trigger
            // onPageSelected.
            updateDetailTextAtPosition(mPager.getCurrentItem());

            setupThumbnailViewer();

            // Created here but only listening between onResume and onPause.
            orientationEventListener = new PhotoViewerOrientationEventListener(getActivity());
        } else {
            activity.finish();
        }
    }


    /**
     * Re-shows the thumbnail overlay on each orientation reading while the flag is set, so it
     * stays up after rotation.
     */
    public class PhotoViewerOrientationEventListener extends OrientationEventListener {
        public PhotoViewerOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientationDegree) {
            if (thumbnailFragmentPresent) {
                displayThumbnailView();
            }
        }
    }


    public void onResume() {
        // Paired with the unregister in onPause, so thumbnail picks are only handled while the
        // activity is in front.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                PhotoThumbnailSelectedBroadcastListener, new IntentFilter(
                        PhotoThumbnailSelectedEvent));

        orientationEventListener.enable();
    }

    public void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(PhotoThumbnailSelectedBroadcastListener);
        orientationEventListener.disable();
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle bundle) {
        // Same key read back in onCreate.
        bundle.putBoolean("thumbnailFragmentPresent", this.thumbnailFragmentPresent);
    }

    public void onRentServiceConnected() {
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up first closes an open overlay, and finishes the activity only when no overlay was
        // showing.
        if (menuItem.getItemId() == android.R.id.home) {
            if (onBackPressed()) {
                activity.finish();
            }
        } else if (menuItem.getItemId() == R.id.action_thumbnail_view) {
            displayThumbnailView();
        } else if (menuItem.getItemId() == R.id.action_photo_prev) {
            prevPhotoAction();
        } else if (menuItem.getItemId() == R.id.action_photo_next) {
            nextPhotoAction();
        }
        // Reports every item as handled, including ones not matched above.
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.photo_viewer, menu);
        return true;
    }


    /**
     * Returns true when the caller should go on with its normal back behaviour, and false when
     * this call used the press to hide the overlay.
     */
    public boolean onBackPressed() {
        boolean superResult = false;
        if (activity.findViewById(R.id.thumbnail_container).getVisibility() != View.GONE) {
            activity.getSupportActionBar().show();
            activity.findViewById(R.id.thumbnail_container).setVisibility(View.GONE);
            thumbnailFragmentPresent = false;
        } else {
            superResult = true;
        }

        return superResult;
    }

    /**
     * Reuses a fragment already registered under the thumbnail tag if one exists, hands it the
     * listing and places it in the thumbnail container.
     */
    public void setupThumbnailViewer() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putParcelable("selectedUIListing", mUIListing);

        PhotoThumbnailViewerFragment thumbnailPhotoViewerFragment = (PhotoThumbnailViewerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("pdp_thumbnail_viewer");
        if (thumbnailPhotoViewerFragment == null) {
            thumbnailPhotoViewerFragment = new PhotoThumbnailViewerFragment();
        }
        thumbnailPhotoViewerFragment.setArguments(arguments);

        fragmentTransaction.replace(R.id.thumbnail_container, thumbnailPhotoViewerFragment);
        fragmentTransaction.commit();
    }


    /**
     * Reverse of the hide in onBackPressed: the action bar goes away while thumbnails cover the
     * screen.
     */
    public void displayThumbnailView() {
        activity.getSupportActionBar().hide();
        activity.findViewById(R.id.thumbnail_container).setVisibility(View.VISIBLE);
        thumbnailFragmentPresent = true;
    }


    /**
     * Wraps around: with 5 photos, going back from index 0 lands on index 4.
     */
    public void prevPhotoAction() {
        if (mPager.getCurrentItem() == 0) {
            mPager.setCurrentItem(mPager.getAdapter().getCount() - 1);
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Wraps around: with 5 photos, going forward from index 4 lands on index 0.
     */
    public void nextPhotoAction() {
        if (mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1) {
            mPager.setCurrentItem(0);
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);

        }
    }

    public void updateDetailTextAtPosition(int selectedPosition) {
        UIPhoto photo = mUIListing.getImageUrls().get(selectedPosition);

        // Position is zero-based, so index 2 of 5 reads "Photo 3 of 5", with the description on a
        // second line when it is non-empty.
        String detailText = "Photo " + (selectedPosition + 1) + " of " + mAdapter.getCount();
        if (photo.getDescription() != null && photo.getDescription().length() > 0) {
            detailText += "\n" + photo.getDescription();
        }

        photoDetailsTextView.setText(detailText);
    }


    public BaseActivity getActivity() {
        return activity;
    }

    public UIListing getUiListing() {
        return mUIListing;
    }

    public ViewPager getPhotoViewer() {
        return mPager;
    }

    public ImagePagerAdapter getPhotoViewerAdapter() {
        return mAdapter;
    }


    /**
     * Jumps the pager to the index from a thumbnail broadcast; a broadcast without the extra is
     * ignored.
     */
    public BroadcastReceiver PhotoThumbnailSelectedBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(PhotoViewerSelectedPhoto)) {
                mPager.setCurrentItem(intent.getIntExtra(PhotoViewerSelectedPhoto, mPager.getCurrentItem()));
            }
        }
    };


}
