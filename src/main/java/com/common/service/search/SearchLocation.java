package com.common.service.search;

import java.io.Serializable;

/**
 * A place the user can search for: a city, a zip code or a query typed before. External places
 * come from the lookup service rather than from the local location database.
 */
public class SearchLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String detailName;
    private int hitCount;
    private int type;
    private int zip;
    private double lat;
    private double lng;
    private boolean external;

    public SearchLocation() {
    }

    public SearchLocation(long id, String detailName, int hitCount, int type, int zip, double lat, double lng) {
        this.id = id;
        this.detailName = detailName;
        this.hitCount = hitCount;
        this.type = type;
        this.zip = zip;
        this.lat = lat;
        this.lng = lng;
    }

    /** Equal when every value is. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchLocation)) {
            return false;
        }
        SearchLocation other = (SearchLocation) o;
        return id == other.id && hitCount == other.hitCount && type == other.type && zip == other.zip
                && lat == other.lat && lng == other.lng && external == other.external
                && (detailName == null ? other.detailName == null : detailName.equals(other.detailName));
    }

    @Override
    public int hashCode() {
        return (int) id * 31 + (detailName == null ? 0 : detailName.hashCode());
    }

    public long getId() {
        return id;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getType() {
        return type;
    }

    public int getZip() {
        return zip;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }
}
