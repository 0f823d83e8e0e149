/*
 * Holds one photo's media id, description, image URL and numeric kind, and moves them across
 * Android parcels in a fixed order. Two URL helpers rewrite a trailing size segment of the stored
 * URL: one sizes it from the screen, the other takes the size from DataSourceFactory.
 */
package com.common.model.ui;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.common.factory.DataSourceFactory;

public class UIPhoto implements Parcelable {
	/**
	 * Each PHOTO_TYPE_* code pairs an int with a display string. setType stores only the int, and
	 * nothing here maps between the two.
	 */
	public final static int PHOTO_TYPE_PROPERTY = 1;
	public final static String PHOTO_TYPE_PROPERTY_STRING = "Photos";
	public final static int PHOTO_TYPE_FLOOR_PLAN = 2;
	public final static String PHOTO_TYPE_FLOOR_PLAN_STRING = "Floor Plans";
	public final static int PHOTO_TYPE_CUSTOM_PHOTO = 3;
	public final static String PHOTO_TYPE_CUSTOM_PHOTO_STRING = "My Photos";
	
	private long mediaId;
	private String description;
	private String imageUrl;
	private int type;
	
	public UIPhoto() {
		
	}
    
	private UIPhoto(Parcel in) {
    	mediaId = in.readLong();
    	description = in.readString();
    	imageUrl = in.readString();
    	type = in.readInt();
    }
    
    @Override
	public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(mediaId);
    	out.writeString(description);
    	out.writeString(imageUrl);
    	out.writeInt(type);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<UIPhoto> CREATOR = new Parcelable.Creator<UIPhoto>() {
		@Override
		public UIPhoto createFromParcel(Parcel in) {
		    return new UIPhoto(in);
		}
		
		@Override
		public UIPhoto[] newArray(int size) {
		    return new UIPhoto[size];
		}
	};

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	/**
	 * Doubles the smaller screen dimension and uses it for both parts of the segment. It replaces
	 * a trailing three digits, hyphen, three digits, so on a 720x1280 screen "img/300-200" becomes
	 * "img/1440-1440". A URL without such an ending comes back unchanged, and a null imageUrl
	 * throws.
	 */
	public String getImageUrlBigFromScreenSize(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		String imageScaleStr = "";
		if (displaymetrics.widthPixels <= displaymetrics.heightPixels) {
			imageScaleStr = (displaymetrics.widthPixels * 2) + "-" + (displaymetrics.widthPixels * 2);
		} else {
			imageScaleStr = (displaymetrics.heightPixels * 2) + "-" + (displaymetrics.heightPixels * 2);
		}
		return this.imageUrl.replaceAll("\\d{3}-\\d{3}+$", imageScaleStr);
	}
	
	/**
	 * Applies the same trailing-segment replacement, with a scale string taken from
	 * DataSourceFactory instead of the screen.
	 */
	public String getImageUrlLowResForOldImageManager() {
		return this.imageUrl.replaceAll("\\d{3}-\\d{3}+$", DataSourceFactory.getImageLowResScaleForOldImageManager());
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Compares all four fields. The argument, and this photo's description and imageUrl, must be
	 * non-null, or a NullPointerException is thrown.
	 */
	public boolean equals(UIPhoto photo) {
		return this.mediaId == photo.mediaId && 
			   this.description.equals(photo.description) && 
			   this.imageUrl.equals(photo.imageUrl) && 
			   this.type == photo.type;
	}
}
