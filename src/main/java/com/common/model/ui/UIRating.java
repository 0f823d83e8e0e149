/*
 * Holds a rating string, a rounded numeric rating, a description and a nested UIRatingCounts, and
 * parcels them in the order counts, description, rating, roundedRating. The two rating fields are
 * set independently, and nothing here derives one from the other.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class UIRating implements Parcelable {
	private UIRatingCounts counts;
	private String description;
	private String rating;
	private double roundedRating;
	
	public UIRating() {
		
	}
	
	private UIRating(Parcel in) {
		// Reads the nested counts with UIRatingCounts' own class loader so its CREATOR can be
		// found. The read order must match writeToParcel.
		counts = (UIRatingCounts)in.readParcelable(UIRatingCounts.class.getClassLoader());
		description = in.readString();
		rating = in.readString();
		roundedRating = in.readDouble();
    }
	
    @Override
	public void writeToParcel(Parcel out, int flags) {
    	// Passes flags 0 to the nested parcelable instead of forwarding the caller's flags.
    	out.writeParcelable(counts, 0);
    	out.writeString(description);
    	out.writeString(rating);
    	out.writeDouble(roundedRating);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<UIRating> CREATOR = new Parcelable.Creator<UIRating>() {
		@Override
		public UIRating createFromParcel(Parcel in) {
		    return new UIRating(in);
		}
		
		@Override
		public UIRating[] newArray(int size) {
		    return new UIRating[size];
		}
	};

	public UIRatingCounts getCounts() {
		return counts;
	}

	public void setCounts(UIRatingCounts counts) {
		this.counts = counts;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public double getRoundedRating() {
		return roundedRating;
	}

	public void setRoundedRating(double roundedRating) {
		this.roundedRating = roundedRating;
	}
}
