/*
 * Read-only floor plan record that travels between Android components as a Parcel. writeToParcel
 * sends eight strings and then four ints, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Nothing here assigns the fields outside that
 * constructor, so an instance from the no-argument constructor keeps null strings and zero ints.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One floor plan of a listing. Areas are Integer.MAX_VALUE while unknown.
 */
public class UIFloorPlan implements Parcelable {
    private String name;
    private String price;
    private String bedrooms;
    private String bathrooms;
    private String minBathrooms;
    private String maxBathrooms;
    private String depositAmount;
    /**
     * UIListing.hasFloorPlanPhotos treats any non-null value here as a photo, empty strings
     * included.
     */
    private String imageUrl;
    private int minArea;
    private int maxArea;
    private int minRent;
    private int maxRent;

    public UIFloorPlan() {
    }

    /**
     * Field order must match writeToParcel exactly. Parcel values carry no names, so a swap would
     * silently put, say, the price into name.
     */
    private UIFloorPlan(Parcel in) {
        name = in.readString();
        price = in.readString();
        bedrooms = in.readString();
        bathrooms = in.readString();
        minBathrooms = in.readString();
        maxBathrooms = in.readString();
        depositAmount = in.readString();
        imageUrl = in.readString();
        // The ints come after all eight strings, just as they are written on the other side.
        minArea = in.readInt();
        maxArea = in.readInt();
        minRent = in.readInt();
        maxRent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(price);
        out.writeString(bedrooms);
        out.writeString(bathrooms);
        out.writeString(minBathrooms);
        out.writeString(maxBathrooms);
        out.writeString(depositAmount);
        out.writeString(imageUrl);
        out.writeInt(minArea);
        out.writeInt(maxArea);
        out.writeInt(minRent);
        out.writeInt(maxRent);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The framework looks up this public static CREATOR field to rebuild a UIFloorPlan, and arrays
     * of them through newArray.
     */
    public static final Parcelable.Creator<UIFloorPlan> CREATOR = new Parcelable.Creator<UIFloorPlan>() {
        @Override
        public UIFloorPlan createFromParcel(Parcel in) {
            return new UIFloorPlan(in);
        }

        @Override
        public UIFloorPlan[] newArray(int size) {
            return new UIFloorPlan[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getBedrooms() {
        return bedrooms;
    }

    public String getBathrooms() {
        return bathrooms;
    }

    public String getMinBathrooms() {
        return minBathrooms;
    }

    public String getMaxBathrooms() {
        return maxBathrooms;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMinArea() {
        return minArea;
    }

    public int getMaxArea() {
        return maxArea;
    }

    public int getMinRent() {
        return minRent;
    }

    public int getMaxRent() {
        return maxRent;
    }
}
