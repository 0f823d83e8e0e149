/*
 * Bean for one amenity that can cross Android component boundaries as a Parcel. writeToParcel and
 * the private Parcel constructor move the three strings in a fixed order, and CREATOR rebuilds
 * instances from them.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One feature of a listing, with the category it is listed under.
 */
public class UIAmenity implements Parcelable, Comparable<UIAmenity> {
    private String name;
    private String type;
    private String category;

    public UIAmenity() {
    }

    /** Amenities sort by name, ignoring case. */
    @Override
    public int compareTo(UIAmenity other) {
        // String.valueOf turns a null name into the text "null", and it sorts as that text: a null
        // name lands after "Laundry" and before "Pool".
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }

    /**
     * Reads name, type and category in exactly the order writeToParcel writes them; changing one
     * side alone would mix the fields up.
     */
    private UIAmenity(Parcel in) {
        name = in.readString();
        type = in.readString();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(type);
        out.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UIAmenity> CREATOR = new Parcelable.Creator<UIAmenity>() {
        @Override
        public UIAmenity createFromParcel(Parcel in) {
            return new UIAmenity(in);
        }

        @Override
        public UIAmenity[] newArray(int size) {
            return new UIAmenity[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
