/*
 * Holds a version string and a list of search options, and can be both parceled and copied. clone
 * builds a new template whose list is a fresh ArrayList filled with the clone of each option.
 * Adding options to the copy or removing them therefore leaves the original list untouched.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UISearchTemplate implements Parcelable, Cloneable {

    private String templateVersionHash;
    private ArrayList<UIOption> uiOptions;

    public UISearchTemplate() { }

    @Override
    public Object clone() {
        UISearchTemplate searchTemplate = new UISearchTemplate();
        searchTemplate.setTemplateVersionHash(getTemplateVersionHash());

        // A null option list stays null in the copy, and the loop condition checks newUIOptions so
        // the loop never runs in that case. For a source list of three options, the copy gets a
        // new list of three cloned entries in the same order.
        ArrayList<UIOption> newUIOptions = uiOptions == null ? null : new ArrayList<UIOption>();
        for (int i = 0; newUIOptions != null && i < uiOptions.size(); i++) {
            newUIOptions.add((UIOption) uiOptions.get(i).clone());
        }
        searchTemplate.setUiOptions(newUIOptions);
        return searchTemplate;
    }

    /**
     * Reads the string, then the list, in the order writeToParcel writes them; a list that was
     * written as null comes back as null.
     */
    private UISearchTemplate(Parcel in) {
        templateVersionHash = in.readString();
        uiOptions = in.readArrayList(UIOption.class.getClassLoader());
    }

    public static final Parcelable.Creator<UISearchTemplate> CREATOR =  new Parcelable.Creator<UISearchTemplate>() {
        public UISearchTemplate createFromParcel(Parcel in) {
            return new UISearchTemplate(in);
        }

        public UISearchTemplate[] newArray(int size) {
            return new UISearchTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(templateVersionHash);
        out.writeList(uiOptions);
    }

    public String getTemplateVersionHash() {
        return templateVersionHash;
    }

    public void setTemplateVersionHash(String templateVersionHash) {
        this.templateVersionHash = templateVersionHash;
    }

    public ArrayList<UIOption> getUiOptions() {
        return uiOptions;
    }

    public void setUiOptions(ArrayList<UIOption> uiOptions) {
        this.uiOptions = uiOptions;
    }
}
