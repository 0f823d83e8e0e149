package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The counts behind a listing's ratings; this brand shows no ratings, so it carries none.
 */
public class UIRatingCounts implements Parcelable {

    public UIRatingCounts() {
    }

    private UIRatingCounts(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UIRatingCounts> CREATOR = new Parcelable.Creator<UIRatingCounts>() {
        @Override
        public UIRatingCounts createFromParcel(Parcel in) {
            return new UIRatingCounts(in);
        }

        @Override
        public UIRatingCounts[] newArray(int size) {
            return new UIRatingCounts[size];
        }
    };
}
