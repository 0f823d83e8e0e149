/*
 * Pages through a listing's photos in a ViewPager, one full-size ImageView per page, loaded
 * asynchronously with Universal Image Loader. The constructor checks whether the listing has any
 * image URLs; if it has none, the pager shows a single placeholder page instead. The constructor
 * also starts preloading every URL at 800x800, so pages can be drawn from the disc cache when the
 * user swipes to them. Each page's ImageView is itself the page key returned by instantiateItem,
 * which isViewFromObject and destroyItem rely on. Taps on a photo are forwarded, with the page
 * position, to an optional OnItemClickListener.
 */
package com.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.common.R;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIPhoto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

public class PhotoViewerAdapter extends PagerAdapter {
	private static final String TAG = "PhotoViewerAdapter";
	private Context context;
	private ImageView imageView;
	private DisplayImageOptions mDisplayOptions;
	private ImageSize mImageSize;
	private UIListing uiListing;
	private OnItemClickListener mItemClickListener;
	/**
	 * True when the listing had no image URLs at construction and never changed afterwards; it
	 * switches getCount and instantiateItem to the single placeholder page.
	 */
	private boolean loadDefaultImageIfEmpty;
	/**
	 * Guards cacheItems so the preload runs at most once per adapter.
	 */
	private boolean cachingItems = false;

	public PhotoViewerAdapter(UIListing uiListing) {
		this.uiListing = uiListing;
		if (uiListing.getImageUrls() == null || uiListing.getImageUrls().size() == 0)
			loadDefaultImageIfEmpty = true;
		this.mImageSize = new ImageSize(800, 800);
		// Shared by the preload and the visible pages; RGB_565 uses half the bitmap memory of
		// ARGB_8888, and disc caching lets preloaded images be reused when a page is shown.
		this.mDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_photoload_small)
				.showImageOnFail(R.drawable.img_failed_to_receive_small).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		cacheItems();


	}

	public void cacheItems() {
		if (!cachingItems && uiListing != null && uiListing.getImageUrls() != null) {
			cachingItems = true;
			Log.i("Caching", "Started");
			ImageSize targetSize = new ImageSize(800, 800);
			// NonViewAware is a target with no view, so displayImage only downloads and caches;
			// the same target object is reused for every URL.
			ImageAware imageAware = new NonViewAware(targetSize, ViewScaleType.FIT_INSIDE);
			for (int i = 0; i < uiListing.getImageUrls().size(); i++) {
				ImageLoader.getInstance().displayImage(uiListing.getImageUrls().get(i).getImageUrl(), imageAware, mDisplayOptions);
			}
		}
	}

	public boolean isLoadDefaultImageIfEmpty() {
		return loadDefaultImageIfEmpty;
	}

	public OnItemClickListener getmItemClickListener() {
		return mItemClickListener;
	}

	@Override
	public int getCount() {
		// One placeholder page when there are no URLs, otherwise one page per URL; for example,
		// three URLs give three pages.
		return loadDefaultImageIfEmpty ? 1 : uiListing.getImageUrls().size();
	}

	public Object getItem(int position) {
		return uiListing.getImageUrls().get(position);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		String propertyDescription = "";
		// The context is taken from the pager container, and the imageView field holds only the
		// most recently created page.
		context = container.getContext();
		imageView = new ImageView(context);

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);

		if (loadDefaultImageIfEmpty) {
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_failed_to_receive));
			imageView.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
			propertyDescription = context.getString(R.string.accessibility_no_photo);
			imageView.setContentDescription(propertyDescription);
		} else {
			// Only reached when URLs exist, so the list is non-null here.
			final UIPhoto uiPhoto = (UIPhoto) getItem(position);
			if (uiPhoto.getDescription() != null) {
				propertyDescription = uiPhoto.getDescription() + " ";
			}
			// Type 1 is a photo cropped to fill, 2 a floorplan fitted on white, and 3 a custom
			// photo fitted; any other type keeps default scaling, and its description is only the
			// photo's own text.
			switch (uiPhoto.getType()) {
				case 1:
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					propertyDescription += context.getString(R.string.accessibility_photo);
					break;
				case 2:
					imageView.setBackgroundColor(Color.WHITE);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					propertyDescription += context.getString(R.string.accessibility_floorplan);
					break;
				case 3:
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					propertyDescription += context.getString(R.string.accessibility_custom_photo);
					break;
			}
			imageView.setContentDescription(propertyDescription);

			ImageLoader.getInstance().displayImage(uiPhoto.getImageUrl(), imageView, mDisplayOptions);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so a listener set after the pages exist
					// still receives taps.
					if (mItemClickListener != null)
						mItemClickListener.onItemClick(v, position);
				}
			});
		}

		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object view) {
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// Identity comparison works because instantiateItem returns the ImageView itself as the
		// page key.
		return view == (ImageView) object;
	}

	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no pager state, matching restoreState, which ignores what it is
		// given.
		return null;
	}

	@Override
	public void startUpdate(final ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public void finishUpdate(final ViewGroup container) {
		super.finishUpdate(container);
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		mItemClickListener = clickListener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
}
