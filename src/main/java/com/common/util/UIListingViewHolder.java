/*
 * Holds references to the child views of one listing row, looked up once by id when the holder is
 * built. Later binding reuses them without searching the view tree again. A separate tag slot
 * carries any caller-chosen object alongside the views.
 */
package com.common.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.R;

public class UIListingViewHolder {
    private ImageView imageView;
    private ImageView rewardIV;
    private ImageView ratingIV;
    private ImageView favoriteIV;
    private ImageView contactedIV;
    private ImageView viewedIV;
    private ImageView notesPhotosIV;
    private TextView priceTV;
    private TextView nameTV;
    private TextView cityStateTV;
    private TextView bedTV;
    private TextView bathTV;
    private TextView bedBathSeparator;
    private TextView distanceTV;
    private TextView loadFailureTV;
    private Button favoriteButton;
    /**
     * Free slot for caller data; nothing in this class reads it.
     */
    private Object tag;
    
    /**
     * v must be the inflated listing row. Any id absent from its layout leaves the matching field
     * null, and its getter then returns null.
     */
    public UIListingViewHolder(View v) {
        imageView = (ImageView) v.findViewById(R.id.listing_image);
        rewardIV = (ImageView) v.findViewById(R.id.listing_reward);
        ratingIV = (ImageView) v.findViewById(R.id.listing_rating);
        favoriteIV = (ImageView) v.findViewById(R.id.listing_favorite);
        contactedIV = (ImageView) v.findViewById(R.id.listing_contacted);
        viewedIV = (ImageView) v.findViewById(R.id.listing_viewed);
        notesPhotosIV = (ImageView) v.findViewById(R.id.listing_notesphotos);
        priceTV = (TextView) v.findViewById(R.id.listing_price);
        nameTV = (TextView) v.findViewById(R.id.listing_name);
        cityStateTV = (TextView) v.findViewById(R.id.listing_citystate);
        bedTV = (TextView) v.findViewById(R.id.listing_bed);
        bathTV = (TextView) v.findViewById(R.id.listing_bath);
        bedBathSeparator = (TextView) v.findViewById(R.id.listing_bedBathSeparator);
        distanceTV = (TextView) v.findViewById(R.id.listing_distance);
        loadFailureTV = (TextView) v.findViewById(R.id.load_failure);
        favoriteButton = (Button) v.findViewById(R.id.listing_favorite_button);
    }
    
    /**
     * This tag is separate from View.setTag on the row itself.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }
    
    public Object getTag() {
        return tag;
    }
    
    /**
     * Getters return the cached views themselves, so changes made through them show in the row.
     */
    public ImageView getImageView() {
        return imageView;
    }
    /**
     * Setters only swap the cached reference; the row's view tree is not changed.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
    public ImageView getRewardIV() {
        return rewardIV;
    }
    public void setRewardIV(ImageView rewardIV) {
        this.rewardIV = rewardIV;
    }
    public ImageView getRatingIV() {
        return ratingIV;
    }
    public void setRatingIV(ImageView ratingIV) {
        this.ratingIV = ratingIV;
    }
    public TextView getPriceTV() {
        return priceTV;
    }
    public void setPriceTV(TextView priceTV) {
        this.priceTV = priceTV;
    }
    public TextView getNameTV() {
        return nameTV;
    }
    public void setNameTV(TextView nameTV) {
        this.nameTV = nameTV;
    }
    public TextView getCityStateTV() {
        return cityStateTV;
    }
    public void setCityStateTV(TextView cityStateTV) {
        this.cityStateTV = cityStateTV;
    }
    public TextView getBedTV() {
        return bedTV;
    }
    public void setBedTV(TextView bedTV) {
        this.bedTV = bedTV;
    }
    public TextView getBathTV() {
        return bathTV;
    }
    public void setBathTV(TextView bathTV) {
        this.bathTV = bathTV;
    }
    public TextView getBedBathSeparator() {
        return bedBathSeparator;
    }
    public void setBedBathSeparator(TextView bedBathSeparator) {
        this.bedBathSeparator = bedBathSeparator;
    }
    /**
     * loadFailureTV, distanceTV and favoriteButton have getters only, so they always hold the
     * views found in the constructor.
     */
    public TextView getLoadFailureTV() {
        return loadFailureTV;
    }

    public TextView getDistanceTV() {
        return distanceTV;
    }

    public Button getFavoriteButton() {
        return favoriteButton;
    }

    public ImageView getFavoriteIV() {
        return favoriteIV;
    }

    public void setFavoriteIV(ImageView favoriteIV) {
        this.favoriteIV = favoriteIV;
    }

    public ImageView getContactedIV() {
        return contactedIV;
    }

    public void setContactedIV(ImageView contactedIV) {
        this.contactedIV = contactedIV;
    }

    public ImageView getViewedIV() {
        return viewedIV;
    }

    public void setViewedIV(ImageView viewedIV) {
        this.viewedIV = viewedIV;
    }

    public ImageView getNotesPhotosIV() {
        return notesPhotosIV;
    }

    public void setNotesPhotosIV(ImageView notesPhotosIV) {
        this.notesPhotosIV = notesPhotosIV;
    }
}
