/*
 * Carries ratings for eleven categories plus two count strings so that the whole set can travel
 * between Android components as a Parcelable. The private Parcel constructor, reached through
 * CREATOR, reads the fields in exactly the order writeToParcel writes them: the eleven UIRating
 * values first, then count, then reviewCount. Any field that is added, removed or reordered must
 * change both methods in the same way, or every later field is read from the wrong position.
 * Outside parceling, the object is a plain mutable holder with a getter and a setter per field and
 * no checks.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class UIRatings implements Parcelable {

    /**
     * Each rating may be left null, because the no-argument constructor sets none of them, and
     * parceling carries a null through as null.
     */
    private UIRating buildingExterior;
    private UIRating landscaping;
    private UIRating location;
    private UIRating maintenance;
    private UIRating moveInCondition;
    private UIRating officeStaff;
    private UIRating overall;
    private UIRating parkingAvailability;
    private UIRating recommendation;
    private UIRating recreationalFacilities;
    private UIRating valueForTheMoney;
    /**
     * Both counts are kept as strings, stored as given with no parsing or check, and either may be
     * null.
     */
    private String count;
    private String reviewCount;

    public UIRatings() { }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel. Each readParcelable passes the
     * class loader of UIRating so the nested objects can be recreated, and a field that was
     * written as null comes back as null.
     */
    private UIRatings(Parcel in) {
        buildingExterior = in.readParcelable(UIRating.class.getClassLoader());
        landscaping = in.readParcelable(UIRating.class.getClassLoader());
        location = in.readParcelable(UIRating.class.getClassLoader());
        maintenance = in.readParcelable(UIRating.class.getClassLoader());
        moveInCondition = in.readParcelable(UIRating.class.getClassLoader());
        officeStaff = in.readParcelable(UIRating.class.getClassLoader());
        overall = in.readParcelable(UIRating.class.getClassLoader());
        parkingAvailability = in.readParcelable(UIRating.class.getClassLoader());
        recommendation= in.readParcelable(UIRating.class.getClassLoader());
        recreationalFacilities = in.readParcelable(UIRating.class.getClassLoader());
        valueForTheMoney = in.readParcelable(UIRating.class.getClassLoader());
        count = in.readString();
        reviewCount = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays of this type; newArray returns
     * an array whose slots all start as null.
     */
    public static final Parcelable.Creator<UIRatings> CREATOR =  new Parcelable.Creator<UIRatings>() {
        public UIRatings createFromParcel(Parcel in) {
            return new UIRatings(in);
        }

        public UIRatings[] newArray(int size) {
            return new UIRatings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them back. Each nested rating
     * is written with flags 0, not with the flags passed in. writeParcelable records the object's
     * class name ahead of its data, so the reading side can find the matching CREATOR.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(buildingExterior, 0);
        out.writeParcelable(landscaping, 0);
        out.writeParcelable(location, 0);
        out.writeParcelable(maintenance, 0);
        out.writeParcelable(moveInCondition, 0);
        out.writeParcelable(officeStaff, 0);
        out.writeParcelable(overall, 0);
        out.writeParcelable(parkingAvailability, 0);
        out.writeParcelable(recommendation, 0);
        out.writeParcelable(recreationalFacilities, 0);
        out.writeParcelable(valueForTheMoney, 0);
        // The two strings go last, after all eleven ratings, to match the final two reads in the
        // constructor.
        out.writeString(count);
        out.writeString(reviewCount);
    }

    public UIRating getBuildingExterior() {
        return buildingExterior;
    }

    public void setBuildingExterior(UIRating buildingExterior) {
        this.buildingExterior = buildingExterior;
    }

    public UIRating getLandscaping() {
        return landscaping;
    }

    public void setLandscaping(UIRating landscaping) {
        this.landscaping = landscaping;
    }

    public UIRating getLocation() {
        return location;
    }

    public void setLocation(UIRating location) {
        this.location = location;
    }

    public UIRating getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(UIRating maintenance) {
        this.maintenance = maintenance;
    }

    public UIRating getMoveInCondition() {
        return moveInCondition;
    }

    public void setMoveInCondition(UIRating moveInCondition) {
        this.moveInCondition = moveInCondition;
    }

    public UIRating getOfficeStaff() {
        return officeStaff;
    }

    public void setOfficeStaff(UIRating officeStaff) {
        this.officeStaff = officeStaff;
    }

    public UIRating getOverall() {
        return overall;
    }

    public void setOverall(UIRating overall) {
        this.overall = overall;
    }

    public UIRating getParkingAvailability() {
        return parkingAvailability;
    }

    public void setParkingAvailability(UIRating parkingAvailability) {
        this.parkingAvailability = parkingAvailability;
    }

    public UIRating getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(UIRating recommendation) {
        this.recommendation = recommendation;
    }

    public UIRating getRecreationalFacilities() {
        return recreationalFacilities;
    }

    public void setRecreationalFacilities(UIRating recreationalFacilities) {
        this.recreationalFacilities = recreationalFacilities;
    }

    public UIRating getValueForTheMoney() {
        return valueForTheMoney;
    }

    public void setValueForTheMoney(UIRating valueForTheMoney) {
        this.valueForTheMoney = valueForTheMoney;
    }

    /**
     * count and reviewCount are separate fields with separate accessors, and nothing here keeps
     * them in step with each other.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(String reviewCount) {
        this.reviewCount = reviewCount;
    }

}
