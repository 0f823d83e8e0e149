/*
 * Holds three strings, type, label and special, with plain getters and setters. It writes and
 * reads them through an Android Parcel in that order.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class UIPropertySpecial implements Parcelable {
	private String type;
	private String label;
	private String special;
	
	public UIPropertySpecial() {
		
	}
    
	/**
	 * The read order must match writeToParcel, or the values land in the wrong fields.
	 */
	private UIPropertySpecial(Parcel in) {
    	type = in.readString();
    	label = in.readString();
    	special = in.readString();
    }
    
    @Override
	public void writeToParcel(Parcel out, int flags) {
    	out.writeString(type);
    	out.writeString(label);
    	out.writeString(special);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android finds this field by name to rebuild instances. It reaches the private Parcel
	 * constructor for them.
	 */
	public static final Parcelable.Creator<UIPropertySpecial> CREATOR = new Parcelable.Creator<UIPropertySpecial>() {
		@Override
		public UIPropertySpecial createFromParcel(Parcel in) {
		    return new UIPropertySpecial(in);
		}
		
		@Override
		public UIPropertySpecial[] newArray(int size) {
		    return new UIPropertySpecial[size];
		}
	};

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}
}
