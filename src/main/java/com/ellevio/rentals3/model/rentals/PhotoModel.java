/*
 * Pairs a photo URL with its label, turning the literal text "null" into an empty label.
 */
package com.ellevio.rentals3.model.rentals;

/**
 * Contains property photo data.
 */
public class PhotoModel {
    public String url;
    public String label;

    public PhotoModel(String url, String label) {
        this.url = url;
        this.label = "null".equals(label) ? "" : label;
    }
}
