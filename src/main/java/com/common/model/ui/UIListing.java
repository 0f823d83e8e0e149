/*
 * Rental listing model behind the listing screens. It travels between components as a Parcel, with
 * writeToParcel and the private Parcel constructor keeping one fixed field order, and it serves as
 * a map marker through ClusterItem.getPosition. mergeUIListing folds another copy's known values
 * into this one. The label methods turn the raw prices, bedrooms, address and refresh date into
 * display text.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * One rental listing as the screens show it. Two listings are equal when their property ids are,
 * so a listing found again in a later page or in My Rentals matches the one already shown.
 * minPrice is Integer.MAX_VALUE and maxPrice -1 while unset; a maxPrice of Integer.MAX_VALUE means
 * "and up".
 */
public class UIListing implements Parcelable, ClusterItem {
    private String propertyId;
    private String name;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phone;
    private String bedrooms;
    private String bathrooms;
    private String imageUrl;
    private String endecaId;
    private String telcoAdCode;
    private String targetCode;
    private String dma;
    private String listingSource;
    private String listingType;
    private String leasingTerms;
    private String description;
    private String petPolicy;
    private String partner;
    private String propertyUrl;
    private String deposit;
    private String availability;
    private String applicationFee;
    private String sqft;
    private String utils;
    private String smoke;
    private String distance;
    private String officeHours;
    private String company;
    private String notes;
    private String reward;
    private double latitude;
    private double longitude;
    private int minPrice = Integer.MAX_VALUE;
    private int maxPrice = -1;
    private int source;
    private int totalUnits;
    /**
     * Null when the refresh date is unknown. In that case getDaysSinceRefreshLabel returns an
     * empty string.
     */
    private Date dateRefreshed;
    /**
     * mergeUIListing does not touch this field, so each instance keeps its own.
     */
    private long timestamp;
    private ArrayList<UIPhoto> imageUrls;
    private ArrayList<UIPhoto> thumbnailImageUrls;
    private ArrayList<UIAmenity> amenities;
    private ArrayList<UIFloorPlan> floorPlansDetails;
    private ArrayList<UIPropertySpecial> specials;
    /**
     * These seven flags travel in the Parcel as one boolean array, indexed 0 to 6 in this
     * declaration order.
     */
    private boolean viewed;
    private boolean favorite;
    private boolean called;
    private boolean emailed;
    private boolean contacted;
    private boolean hasNotes;
    private boolean isSpotlight;

    public UIListing() {
    }

    /**
     * Reads every field back in exactly the order writeToParcel wrote it: 32 strings, two doubles,
     * four ints, two longs, five typed lists and the flag array. Parcel values have no names, so
     * any field added, removed or moved on one side must change on the other too, or the later
     * fields are read into the wrong places.
     */
    private UIListing(Parcel in) {
        propertyId = in.readString();
        name = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        bedrooms = in.readString();
        bathrooms = in.readString();
        imageUrl = in.readString();
        endecaId = in.readString();
        telcoAdCode = in.readString();
        targetCode = in.readString();
        dma = in.readString();
        listingSource = in.readString();
        listingType = in.readString();
        leasingTerms = in.readString();
        description = in.readString();
        petPolicy = in.readString();
        partner = in.readString();
        propertyUrl = in.readString();
        deposit = in.readString();
        availability = in.readString();
        applicationFee = in.readString();
        sqft = in.readString();
        utils = in.readString();
        smoke = in.readString();
        distance = in.readString();
        officeHours = in.readString();
        company = in.readString();
        notes = in.readString();
        reward = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        minPrice = in.readInt();
        maxPrice = in.readInt();
        source = in.readInt();
        totalUnits = in.readInt();
        long refreshed = in.readLong();
        // Long.MIN_VALUE is the marker writeToParcel uses for a missing date, and it is turned
        // back into null here.
        dateRefreshed = refreshed == Long.MIN_VALUE ? null : new Date(refreshed);
        timestamp = in.readLong();
        // A list written as null comes back as null, and an empty list comes back as an empty
        // ArrayList.
        imageUrls = in.createTypedArrayList(UIPhoto.CREATOR);
        thumbnailImageUrls = in.createTypedArrayList(UIPhoto.CREATOR);
        amenities = in.createTypedArrayList(UIAmenity.CREATOR);
        floorPlansDetails = in.createTypedArrayList(UIFloorPlan.CREATOR);
        specials = in.createTypedArrayList(UIPropertySpecial.CREATOR);
        // The index order matches the array built at the end of writeToParcel, and the array must
        // hold all seven entries.
        boolean[] flags = in.createBooleanArray();
        viewed = flags[0];
        favorite = flags[1];
        called = flags[2];
        emailed = flags[3];
        contacted = flags[4];
        hasNotes = flags[5];
        isSpotlight = flags[6];
    }

    /**
     * The flags argument is not consulted. Each list is written with writeTypedList, which records
     * a null list so the reader can rebuild it as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(propertyId);
        out.writeString(name);
        out.writeString(address);
        out.writeString(city);
        out.writeString(state);
        out.writeString(zip);
        out.writeString(phone);
        out.writeString(bedrooms);
        out.writeString(bathrooms);
        out.writeString(imageUrl);
        out.writeString(endecaId);
        out.writeString(telcoAdCode);
        out.writeString(targetCode);
        out.writeString(dma);
        out.writeString(listingSource);
        out.writeString(listingType);
        out.writeString(leasingTerms);
        out.writeString(description);
        out.writeString(petPolicy);
        out.writeString(partner);
        out.writeString(propertyUrl);
        out.writeString(deposit);
        out.writeString(availability);
        out.writeString(applicationFee);
        out.writeString(sqft);
        out.writeString(utils);
        out.writeString(smoke);
        out.writeString(distance);
        out.writeString(officeHours);
        out.writeString(company);
        out.writeString(notes);
        out.writeString(reward);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(minPrice);
        out.writeInt(maxPrice);
        out.writeInt(source);
        out.writeInt(totalUnits);
        // Parcel has no null for a long, so a missing date is written as Long.MIN_VALUE.
        out.writeLong(dateRefreshed == null ? Long.MIN_VALUE : dateRefreshed.getTime());
        out.writeLong(timestamp);
        out.writeTypedList(imageUrls);
        out.writeTypedList(thumbnailImageUrls);
        out.writeTypedList(amenities);
        out.writeTypedList(floorPlansDetails);
        out.writeTypedList(specials);
        out.writeBooleanArray(new boolean[] {viewed, favorite, called, emailed, contacted, hasNotes, isSpotlight});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this public static CREATOR to rebuild listings from a Parcel, including
     * when a listing sits inside another Parcelable or a typed list.
     */
    public static final Parcelable.Creator<UIListing> CREATOR = new Parcelable.Creator<UIListing>() {
        @Override
        public UIListing createFromParcel(Parcel in) {
            return new UIListing(in);
        }

        @Override
        public UIListing[] newArray(int size) {
            return new UIListing[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Only the property id counts, so two instances with different names or prices but the
        // same id are equal. When this listing's propertyId is null, the result is false for every
        // argument.
        return o instanceof UIListing && propertyId != null && propertyId.equals(((UIListing) o).propertyId);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal ids give equal hashes and a null id hashes to 0, so
        // listings behave as HashMap keys and HashSet members by id.
        return propertyId == null ? 0 : propertyId.hashCode();
    }

    /**
     * True when both lists hold the same listings in the same order; a null list only equals
     * another null list.
     */
    public static boolean isEqualArrayList(ArrayList<UIListing> a, ArrayList<UIListing> b) {
        // ArrayList.equals checks the size and then each pair with UIListing.equals, so "same"
        // means same property ids. [A, B] against [B, A] is false, and [A] against a separate copy
        // of A is true.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Copies what the other listing knows (its non-null values, its position and its prices) over
     * this one's; the user's flags stay as they are.
     */
    public void mergeUIListing(UIListing other) {
        // A null field in other leaves this one's value, while a non-null one replaces it, even
        // when empty. For example, with other.name null and other.city "Austin", this listing
        // keeps its name and its city becomes Austin.
        propertyId = other.propertyId != null ? other.propertyId : propertyId;
        name = other.name != null ? other.name : name;
        address = other.address != null ? other.address : address;
        city = other.city != null ? other.city : city;
        state = other.state != null ? other.state : state;
        zip = other.zip != null ? other.zip : zip;
        phone = other.phone != null ? other.phone : phone;
        bedrooms = other.bedrooms != null ? other.bedrooms : bedrooms;
        bathrooms = other.bathrooms != null ? other.bathrooms : bathrooms;
        imageUrl = other.imageUrl != null ? other.imageUrl : imageUrl;
        endecaId = other.endecaId != null ? other.endecaId : endecaId;
        telcoAdCode = other.telcoAdCode != null ? other.telcoAdCode : telcoAdCode;
        targetCode = other.targetCode != null ? other.targetCode : targetCode;
        dma = other.dma != null ? other.dma : dma;
        listingSource = other.listingSource != null ? other.listingSource : listingSource;
        listingType = other.listingType != null ? other.listingType : listingType;
        leasingTerms = other.leasingTerms != null ? other.leasingTerms : leasingTerms;
        description = other.description != null ? other.description : description;
        petPolicy = other.petPolicy != null ? other.petPolicy : petPolicy;
        partner = other.partner != null ? other.partner : partner;
        propertyUrl = other.propertyUrl != null ? other.propertyUrl : propertyUrl;
        deposit = other.deposit != null ? other.deposit : deposit;
        availability = other.availability != null ? other.availability : availability;
        applicationFee = other.applicationFee != null ? other.applicationFee : applicationFee;
        sqft = other.sqft != null ? other.sqft : sqft;
        utils = other.utils != null ? other.utils : utils;
        smoke = other.smoke != null ? other.smoke : smoke;
        distance = other.distance != null ? other.distance : distance;
        officeHours = other.officeHours != null ? other.officeHours : officeHours;
        company = other.company != null ? other.company : company;
        notes = other.notes != null ? other.notes : notes;
        reward = other.reward != null ? other.reward : reward;
        dateRefreshed = other.dateRefreshed != null ? other.dateRefreshed : dateRefreshed;
        // The lists are taken by reference, so after the merge both listings share them and a
        // change to one list shows in both.
        imageUrls = other.imageUrls != null ? other.imageUrls : imageUrls;
        thumbnailImageUrls = other.thumbnailImageUrls != null ? other.thumbnailImageUrls : thumbnailImageUrls;
        amenities = other.amenities != null ? other.amenities : amenities;
        floorPlansDetails = other.floorPlansDetails != null ? other.floorPlansDetails : floorPlansDetails;
        specials = other.specials != null ? other.specials : specials;
        // (0, 0) stands for no position, so the coordinates move only as a pair, and only when
        // other has at least one of them non-zero.
        if (other.latitude != 0 || other.longitude != 0) {
            latitude = other.latitude;
            longitude = other.longitude;
        }
        // Prices move as a pair whenever other's minimum is set, even if its maximum is still -1.
        // For example, other with 900 and -1 leaves this listing at 900 and -1, which is labelled
        // "$900".
        if (other.minPrice != Integer.MAX_VALUE) {
            minPrice = other.minPrice;
            maxPrice = other.maxPrice;
        }
        // Zero counts as unknown for source and totalUnits, so a zero in other keeps this
        // listing's value.
        source = other.source != 0 ? other.source : source;
        totalUnits = other.totalUnits != 0 ? other.totalUnits : totalUnits;
    }

    /**
     * The clustering library calls this to place the marker, and a new LatLng is built on each
     * call from the current coordinates.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /** Listings that come from the free directory ("INFOUSA") are free listings. */
    public boolean isFreeListing() {
        // Writing the constant first makes a null listingSource return false instead of throwing.
        return "INFOUSA".equals(listingSource);
    }

    /** Rentals listings need no extra information before they are shown. */
    public boolean requiresInfo() {
        return false;
    }

    public boolean isNotesSupported() {
        return false;
    }

    public boolean hasReward() {
        // An empty string counts as no reward.
        return reward != null && reward.length() > 0;
    }

    public boolean hasFloorPlanPhotos() {
        // Returns true at the first floor plan with a non-null image URL. A null or empty list, or
        // plans that all lack a URL, give false.
        if (floorPlansDetails != null) {
            for (UIFloorPlan floorPlan : floorPlansDetails) {
                if (floorPlan.getImageUrl() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "$850", "$850 - $1,200", "$850+" or, with no price, "Please Call for Price". */
    public String getPriceLabel() {
        // Checked first because Integer.MAX_VALUE marks an unset minimum; without this check the
        // label would show that huge number.
        if (minPrice == Integer.MAX_VALUE) {
            return "Please Call for Price";
        }
        // The US integer format adds thousands separators, so 1200 becomes "1,200".
        NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
        // This must come before the range test, since Integer.MAX_VALUE is greater than any real
        // minimum and would otherwise print as "$850 - $2,147,483,647".
        if (maxPrice == Integer.MAX_VALUE) {
            return "$" + format.format(minPrice) + "+";
        }
        // An unset maximum (-1), or one equal to the minimum, fails this test, so a minimum of 850
        // with a maximum of -1 or 850 gives "$850".
        if (maxPrice > minPrice) {
            return "$" + format.format(minPrice) + " - $" + format.format(maxPrice);
        }
        return "$" + format.format(minPrice);
    }

    /** "2 Bed", or "Please Call for" when the listing gave no bedrooms. */
    public String getBedroomsLabel() {
        // The match on "Please Call" is exact and case-sensitive; any other text, including an
        // empty string, gets " Bed" appended.
        if (bedrooms == null || bedrooms.equals("Please Call")) {
            return "Please Call for";
        }
        return bedrooms + " Bed";
    }

    /** "1 Main St, Austin, TX 78701", leaving out the parts the listing lacks. */
    public String getAddressLabel() {
        StringBuilder label = new StringBuilder();
        // Address and city each end with ", " so the state can follow directly.
        for (String part : new String[] {address, city}) {
            if (part != null && part.length() > 0) {
                label.append(part).append(", ");
            }
        }
        if (state != null && state.length() > 0) {
            label.append(state);
        } else if (label.length() > 0) {
            label.setLength(label.length() - 2);
        }
        if (zip != null && zip.length() > 0) {
            label.append(' ').append(zip);
        }
        // trim removes the leading space left when only the zip is present, so " 78701" becomes
        // "78701". When all parts are missing the result is an empty string.
        return label.toString().trim();
    }

    public String getAccessibilityLabel() {
        // Joins name, price, bedrooms and address with commas, for example "Oak Court, $850, 2
        // Bed, 1 Main St, Austin, TX 78701". A null name is left out together with its comma.
        return (name == null ? "" : name + ", ") + getPriceLabel() + ", " + getBedroomsLabel() + ", " + getAddressLabel();
    }

    /** "Updated today", "Updated 1 day ago" or "Updated 5 days ago". */
    public String getDaysSinceRefreshLabel() {
        // An unknown refresh date yields "", so callers have nothing to show.
        if (dateRefreshed == null) {
            return "";
        }
        // toDays truncates, so 47 hours since the refresh counts as 1 day and 23 hours as 0. A
        // refresh date in the future gives a negative count, which also reads "Updated today".
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - dateRefreshed.getTime());
        if (days <= 0) {
            return "Updated today";
        }
        return "Updated " + days + (days == 1 ? " day ago" : " days ago");
    }

    public void setIsSpotlight(boolean isSpotlight) {
        this.isSpotlight = isSpotlight;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(String bedrooms) {
        this.bedrooms = bedrooms;
    }

    public String getBathrooms() {
        return bathrooms;
    }

    public void setBathrooms(String bathrooms) {
        this.bathrooms = bathrooms;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEndecaId() {
        return endecaId;
    }

    public void setEndecaId(String endecaId) {
        this.endecaId = endecaId;
    }

    public String getTelcoAdCode() {
        return telcoAdCode;
    }

    public void setTelcoAdCode(String telcoAdCode) {
        this.telcoAdCode = telcoAdCode;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    public String getDma() {
        return dma;
    }

    public void setDma(String dma) {
        this.dma = dma;
    }

    public String getListingSource() {
        return listingSource;
    }

    public void setListingSource(String listingSource) {
        this.listingSource = listingSource;
    }

    public String getListingType() {
        return listingType;
    }

    public void setListingType(String listingType) {
        this.listingType = listingType;
    }

    public String getLeasingTerms() {
        return leasingTerms;
    }

    public void setLeasingTerms(String leasingTerms) {
        this.leasingTerms = leasingTerms;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPetPolicy() {
        return petPolicy;
    }

    public void setPetPolicy(String petPolicy) {
        this.petPolicy = petPolicy;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPropertyUrl() {
        return propertyUrl;
    }

    public void setPropertyUrl(String propertyUrl) {
        this.propertyUrl = propertyUrl;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getApplicationFee() {
        return applicationFee;
    }

    public void setApplicationFee(String applicationFee) {
        this.applicationFee = applicationFee;
    }

    public String getSqft() {
        return sqft;
    }

    public void setSqft(String sqft) {
        this.sqft = sqft;
    }

    public String getUtils() {
        return utils;
    }

    public void setUtils(String utils) {
        this.utils = utils;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    /**
     * distance, officeHours, company, notes and reward have no setters; only the Parcel
     * constructor and mergeUIListing assign them.
     */
    public String getDistance() {
        return distance;
    }

    public String getOfficeHours() {
        return officeHours;
    }

    public String getCompany() {
        return company;
    }

    public String getNotes() {
        return notes;
    }

    public String getReward() {
        return reward;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getMinPrice() {
        return minPrice;
    }

    /**
     * Setting only minPrice leaves maxPrice at -1, which getPriceLabel shows as a single price.
     */
    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Date getDateRefreshed() {
        return dateRefreshed;
    }

    public void setDateRefreshed(Date dateRefreshed) {
        this.dateRefreshed = dateRefreshed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The list itself is returned, not a copy, so callers that change it change this listing.
     */
    public ArrayList<UIPhoto> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<UIPhoto> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<UIPhoto> getThumbnailImageUrls() {
        return thumbnailImageUrls;
    }

    public void setThumbnailImageUrls(ArrayList<UIPhoto> thumbnailImageUrls) {
        this.thumbnailImageUrls = thumbnailImageUrls;
    }

    public ArrayList<UIAmenity> getAmenities() {
        return amenities;
    }

    public void setAmenities(ArrayList<UIAmenity> amenities) {
        this.amenities = amenities;
    }

    /**
     * totalUnits, floorPlansDetails and specials have no setters either; they come only from the
     * Parcel or from mergeUIListing.
     */
    public int getTotalUnits() {
        return totalUnits;
    }

    public ArrayList<UIFloorPlan> getFloorPlansDetails() {
        return floorPlansDetails;
    }

    public ArrayList<UIPropertySpecial> getSpecials() {
        return specials;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isCalled() {
        return called;
    }

    public void setCalled(boolean called) {
        this.called = called;
    }

    public boolean isEmailed() {
        return emailed;
    }

    public void setEmailed(boolean emailed) {
        this.emailed = emailed;
    }

    public boolean isContacted() {
        return contacted;
    }

    public void setContacted(boolean contacted) {
        this.contacted = contacted;
    }

    public boolean isHasNotes() {
        return hasNotes;
    }

    public void setHasNotes(boolean hasNotes) {
        this.hasNotes = hasNotes;
    }
}
