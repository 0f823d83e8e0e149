package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of an operation: a null status means success, otherwise it holds the error shown to the user.
 */
public class UIResponse implements Parcelable {
    private String status;

    public UIResponse() {
    }

    private UIResponse(Parcel in) {
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UIResponse> CREATOR = new Parcelable.Creator<UIResponse>() {
        @Override
        public UIResponse createFromParcel(Parcel in) {
            return new UIResponse(in);
        }

        @Override
        public UIResponse[] newArray(int size) {
            return new UIResponse[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
