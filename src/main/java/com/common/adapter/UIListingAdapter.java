/*
 * Base adapter for listing results shown in sticky-header lists or grids. It keeps its own copy of
 * the listings, and getCount and getItem read that copy rather than ArrayAdapter's internal list.
 * setupCommonViews fills the parts of a row shared by subclasses: photo, price, name, bedrooms,
 * and badge flags taken from an optional bundle. The filter searches the name, price label and
 * city/state/zip of the full set and swaps the visible list for the matches, while
 * originalListings keeps the full set so an empty query restores it. Header grouping depends on
 * two Features flags: headers on or off, and grid or list layout.
 */
package com.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.common.R;
import com.common.model.ui.UIListing;
import com.common.util.Features;
import com.common.util.UIListingViewHolder;
import com.common.widget.stickyheader.stickygridview.StickyGridHeadersSimpleAdapter;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public abstract class UIListingAdapter extends ArrayAdapter<UIListing> implements StickyListHeadersAdapter,StickyGridHeadersSimpleAdapter {
    /**
     * Listings currently shown; replaced by each filter result.
     */
    private ArrayList<UIListing> uiListings;
    /**
     * Full listing set that filtering searches and that an empty query restores; it starts as the
     * same list object as uiListings.
     */
    private ArrayList<UIListing> originalListings;
    private UIListingItemFilter filter;
    protected boolean enableDistance;
    /**
     * Optional bundle whose "uiListings" parcelable list supplies badge state to setupCommonViews;
     * while it is null, listing flags are left untouched.
     */
    protected Bundle getListingBadgesOperationBundle;
    protected DisplayImageOptions mDisplayOptions;
    private AdapterView.OnItemClickListener mOnItemClickListenerDelegate;

    public UIListingAdapter(final Context context, final ArrayList<UIListing> uiListings, final Boolean enableDistance) {
        super(context, android.R.layout.simple_list_item_1);
        this.enableDistance= enableDistance;
        // The incoming list is copied, so later changes to the caller's list do not change what
        // the adapter shows.
        this.uiListings = new ArrayList<UIListing>(uiListings);
        this.originalListings = this.uiListings;

        int onLoadingImage = R.drawable.img_loading_gallerysrl;
        int onFailImage = R.drawable.img_loading_gallerysrl;
        this.mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(onLoadingImage).showImageOnFail(onFailImage)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setOnItemClickListenerDelegate(AdapterView.OnItemClickListener mOnItemClickListenerDelegate) {
        this.mOnItemClickListenerDelegate = mOnItemClickListenerDelegate;
    }

    public AdapterView.OnItemClickListener getOnItemClickListenerDelegate() {
        return mOnItemClickListenerDelegate;
    }

    public boolean isEnableDistance() {
        return enableDistance;
    }

    /**
     * Replaces both the visible and the full set with a fresh copy, which also drops any active
     * filter result.
     */
    public void setUIListings(final ArrayList<UIListing> uiListings) {
        this.uiListings = new ArrayList<UIListing>(uiListings);
        this.originalListings = this.uiListings;
        notifyDataSetChanged();
    }

    public Bundle getGetListingBadgesOperationBundle() {
        return getListingBadgesOperationBundle;
    }

    public void setGetListingBadgesOperationBundle(final Bundle getListingBadgesOperationBundle) {
        this.getListingBadgesOperationBundle = getListingBadgesOperationBundle;
        // Badge flags are applied while rows are bound, so the rows are redrawn to pick up the new
        // bundle.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return uiListings.size();
    }

    @Override
    public UIListing getItem(final int position) {
        return uiListings.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Groups of 26 items in grid mode, 25 in list mode; a single group when headers are off
        return Features.getInstance(this.getContext()).isFEATURE_LIST_HEADERS()? (Features.getInstance(this.getContext()).isFEATURE_RESULTS_GRID())? (position/26):(position/25):0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent){
        View v;
        if (Features.getInstance(this.getContext()).isFEATURE_LIST_HEADERS()) {
            int div = 25;
            if (Features.getInstance(this.getContext()).isFEATURE_RESULTS_GRID())
                div++;
            if (convertView == null) {
                convertView=v= LayoutInflater.from(this.getContext()).inflate(R.layout.layout_list_item_header, null);
            } else {
                v=convertView;
            }
            TextView tv = ((TextView) v.findViewById(R.id.layout_list_item_header_title));
            // Upper bound of the group, clipped to the item count; in grid mode with 40 listings,
            // position 30 gives group 1, b = 52 clipped to 40, and the title "27 to 40".
            int b = (1+(position/div))*div;
            if(b >uiListings.size())
                b = uiListings.size();
            tv.setText((((position/div)*div)+1)+" to "+b);
        }
        else {
            // With headers off, a new empty wrap-content View is returned each time, so nothing
            // visible is drawn.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView = new View(getContext());
            convertView.setLayoutParams(params);
        }
        return convertView;
    }

    public void setupCommonViews(final UIListingViewHolder vh, final UIListing uiListing) {
        // The holder's tag keeps the property id of the listing it shows; the image
        // is only loaded again when the ids differ (compared with equals())
        String theURL = uiListing.getImageUrl();
        if (theURL != null) {
            // The load is skipped when the holder's tag already equals this property id, so
            // rebinding the same listing does not start another load.
            if( false == uiListing.getPropertyId().equals(vh.getTag())) {
                ImageLoader.getInstance().displayImage(uiListing.getImageUrl(), vh.getImageView(), mDisplayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view,    FailReason failReason) {
                        // The failure label may be absent from the holder, so it is null-checked;
                        // it is shown on failure and hidden once an image arrives.
                        if (vh.getLoadFailureTV() != null)
                            vh.getLoadFailureTV().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (vh.getLoadFailureTV() != null)
                            vh.getLoadFailureTV().setVisibility(View.INVISIBLE);
                    }
                });
            }

        } else {
            // With no URL, the placeholder drawable is set directly; the tag is still updated
            // below, so the next listing with a URL will load.
            vh.getImageView().setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_photoload_small));
        }
        
        vh.setTag(uiListing.getPropertyId());

        vh.getPriceTV().setText(uiListing.getPriceLabel());
        vh.getNameTV().setText(uiListing.getName());
        if (uiListing.getBedrooms() != null) {
            vh.getBedTV().setText(uiListing.getBedroomsLabel());
            vh.getBedTV().setVisibility(View.VISIBLE);
            if (vh.getBedBathSeparator() != null)
                vh.getBedBathSeparator().setVisibility(View.VISIBLE);
        } else {
            vh.getBedTV().setVisibility(View.GONE);
            if (vh.getBedBathSeparator() != null)
                vh.getBedBathSeparator().setVisibility(View.GONE);
        }

        if (getListingBadgesOperationBundle != null) {
            // Entries are found with indexOf, so a listing matches when UIListing.equals accepts
            // it; a match copies all six badge flags onto the listing being shown.
            ArrayList<UIListing> uiListings = getListingBadgesOperationBundle.getParcelableArrayList("uiListings");

            if (uiListings != null && uiListings.indexOf(uiListing) != -1) {
                UIListing existingUIListing = uiListings.get(uiListings.indexOf(uiListing));
                uiListing.setFavorite(existingUIListing.isFavorite());
                uiListing.setHasNotes(existingUIListing.isHasNotes());
                uiListing.setViewed(existingUIListing.isViewed());
                uiListing.setCalled(existingUIListing.isCalled());
                uiListing.setEmailed(existingUIListing.isEmailed());
                uiListing.setContacted(existingUIListing.isContacted());
            } else {
                // Listings absent from the bundle have every badge cleared, so flags from an
                // earlier bundle do not persist.
                uiListing.setFavorite(false);
                uiListing.setHasNotes(false);
                uiListing.setViewed(false);
                uiListing.setCalled(false);
                uiListing.setEmailed(false);
                uiListing.setContacted(false);
            }
        }
    }

    @Override
    public Filter getFilter() {
        if(filter==null) {
            filter = new UIListingItemFilter();
        }
        return filter;
    }

    private class UIListingItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Runs on the Filter's worker thread; matching is a case-insensitive substring test
            // against three fields.
            FilterResults results = new FilterResults();
            // A null or empty prefix returns the full, unfiltered listings.
            if(prefix!=null && prefix.length()!=0){  
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<UIListing> filteredItems = new ArrayList<UIListing>();
                ArrayList<UIListing> localItems = new ArrayList<UIListing>();
                localItems.addAll(uiListings);
                // Iterate over a copy of the full listings
                for (UIListing listing : new ArrayList<UIListing>(originalListings)) {
                    String itemName = listing.getName().toString().toLowerCase();
                    String itemPrice = listing.getPriceLabel();
                    String itemAddress;
                    if (listing.getZip() != null) {
                        // The address is built as "City, State Zip", or "City, State" when the zip
                        // is null; for example, the prefix "aus" matches a listing in Austin.
                        itemAddress = listing.getCity() + ", " + listing.getState() + " " + listing.getZip();
                    } else {
                        itemAddress = listing.getCity() + ", " + listing.getState();
                    }

                    if(itemName.toLowerCase().contains(prefixString.toLowerCase()) ||
                            itemPrice.toLowerCase().contains(prefixString.toLowerCase()) ||
                            itemAddress.toLowerCase().contains(prefixString.toLowerCase())) {
                        filteredItems.add(listing);
                    }
                }
                results.values = filteredItems;
                results.count = filteredItems.size();
            }else{
                // An empty query hands back the full set itself rather than a copy, so uiListings
                // and originalListings become the same list again.
                ArrayList<UIListing> allItems = originalListings;
                results.values = allItems;
                results.count = allItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread; uiListings, which getCount reads, takes the result list, and
            // ArrayAdapter's own list is refilled with the same items, with clear and add
            // notifying observers by default.
            uiListings = (ArrayList<UIListing>)results.values;
            clear();
            for( UIListing uiListing : uiListings){
                add(uiListing);
            }
        }         
    }
}
