package com.ellevio.rentals3.factory;

import com.common.model.ui.UIAmenity;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIPhoto;
import com.ellevio.rentals3.model.rentals.PhotoModel;
import com.ellevio.rentals3.model.rentals.RentalsListingModel;
import com.ellevio.rentals3.model.rentals.RentalsPropertyModel;
import com.ellevio.rentals3.util.RentalsServerUrls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A factory class used for setting up UIListing objects from Rentals API models.
 */
public class RentalsUIListingFactory {
    
    /**
     * Sets up a UIListing object from a RentalsListing object.
     * 
     * @param uiListing UIListing object to be setup
     * @param rentalsListing RentalsListingModel object that should be used to setup the UIListing object
     */
    public static void setupRentalsListing(UIListing uiListing, RentalsListingModel rentalsListing) {
        uiListing.setPropertyId(rentalsListing.id);
        uiListing.setSource(3);
        
        uiListing.setLatitude(rentalsListing.latitude);
        uiListing.setLongitude(rentalsListing.longitude);
        // MAX_VALUE and -1 mark min and max as unset. The first number found fills min, the second
        // fills max, and any further numbers are ignored.
        uiListing.setMinPrice(Integer.MAX_VALUE);
        uiListing.setMaxPrice(-1);
        // The price must be non-null. Pieces must be plain digits with at most one trailing
        // non-digit. Anything else, such as a thousands comma, makes Integer.valueOf throw.
        // Example: "$850-$1200" splits to "", "850-", "1200", giving min 850 and max 1200. A
        // single price leaves max at -1.
        String[] prices = rentalsListing.price.split("\\$");
        
        for (String price : prices) {
            if (price.length() > 0) {
                // Check first character to see if it is a number
                if (price.charAt(0) >= '0' && price.charAt(0) <= '9') {
                    // If the last character is not a number, drop it before parsing
                    char lastChar = price.charAt(price.length() - 1);
                    if (lastChar >= '0' && lastChar <= '9') {
                        if (uiListing.getMinPrice() == Integer.MAX_VALUE) {
                            uiListing.setMinPrice(Integer.valueOf(price));
                        } else if (uiListing.getMaxPrice() == -1) {
                            uiListing.setMaxPrice(Integer.valueOf(price));
                        }
                    } else if (uiListing.getMinPrice() == Integer.MAX_VALUE) {
                        uiListing.setMinPrice(Integer.valueOf(price.substring(0, price.length() - 1)));
                    } else if (uiListing.getMaxPrice() == -1) {
                        uiListing.setMaxPrice(Integer.valueOf(price.substring(0, price.length() - 1)));
                    }
                } else if (price.contains("To")) {
                    uiListing.setMaxPrice(Integer.MAX_VALUE);
                }
            }
        }
        
        uiListing.setName(rentalsListing.name);
        uiListing.setAddress(rentalsListing.address);
        uiListing.setCity(rentalsListing.city);
        uiListing.setState(rentalsListing.state);
        uiListing.setZip(rentalsListing.zip);
        uiListing.setPhone(rentalsListing.phone);
        // Both null and empty bed or bath values fall back to "Please Call".
        if (rentalsListing.bed == null || rentalsListing.bed.length() == 0)
        	uiListing.setBedrooms("Please Call");
        else
        uiListing.setBedrooms(rentalsListing.bed);
        if (rentalsListing.bath == null || rentalsListing.bath.length() == 0)
        	uiListing.setBathrooms("Please Call");
        else
        uiListing.setBathrooms(rentalsListing.bath);
        
        uiListing.setImageUrl(buildRentalsImageUrl(rentalsListing.photoUrl));
        uiListing.setEndecaId(rentalsListing.endecaId);
        if (rentalsListing.coupon) {}
        uiListing.setTelcoAdCode(rentalsListing.telcoAdCode);
        uiListing.setTargetCode(rentalsListing.targetCode);
        uiListing.setDma(rentalsListing.dma);
        uiListing.setListingSource(rentalsListing.source);
        uiListing.setListingType(rentalsListing.type);
// Built per call because SimpleDateFormat is not thread-safe. A malformed date is only logged and
// leaves dateRefreshed unset. A null date is not caught.
SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        
        try {
			Date fromFormat = format.parse(rentalsListing.dateRefreshed);
	        uiListing.setDateRefreshed(fromFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Sets up a UIListing object from a RentalsPropertyModel object for display in a detail view
     * 
     * @param uiListing UIListing object to be setup
     * @param rentalsProperty RentalsPropertyModel object that should be used to setup the UIListing object
     */
    public static void setupRentalsListingDetail(UIListing uiListing, RentalsPropertyModel rentalsProperty) {
    	// Reuses the summary setup, then replaces the image and thumbnail lists so repeated calls
    	// do not pile up photos. photos must be non-null.
    	setupRentalsListing(uiListing, rentalsProperty);
        uiListing.setImageUrls(new ArrayList<UIPhoto>());
        uiListing.setThumbnailImageUrls(new ArrayList<UIPhoto>());
        
        setupRentalsPropertyImages(uiListing, rentalsProperty.photos);
        setupAGPropertyThumbnailImages(uiListing, rentalsProperty.photos);
        
        // Set leasing terms
        String leasingTerms = "";
        if (rentalsProperty.terms != null && rentalsProperty.terms.length > 0) {
	        for(String aterm : rentalsProperty.terms ) {
	            // Every term, including the last, ends with a newline. A null or empty array gives
	            // "Please Call".
	            leasingTerms += aterm + "\n";
	        }
        } else {
        	leasingTerms = "Please Call";
        }
        uiListing.setLeasingTerms(leasingTerms);
        
        // Set description
        uiListing.setDescription(rentalsProperty.description != null && rentalsProperty.description.length() != 0 && !rentalsProperty.description.equals("null") ? rentalsProperty.description : "N/A");
        
        // Set pet policy
        String petPolicy = "";
        if (rentalsProperty.pets != null && rentalsProperty.pets.length > 0) {
	        for(String pet : rentalsProperty.pets) {
	        	petPolicy += pet + "\n";
	        }
        }
        
        if (petPolicy.length() == 0) {
        	petPolicy = "Please Call";
        }
        uiListing.setPetPolicy(petPolicy);
        
        // Set partner
        uiListing.setPartner(rentalsProperty.partner != null && rentalsProperty.partner.length() != 0 && !rentalsProperty.partner.equals("null") ? rentalsProperty.partner : "N/A");
        
        // Set sharable web listing
        uiListing.setPropertyUrl("http://www.listings-portal.example" + rentalsProperty.seoPath);
        
        // Unlike terms, pets, utils and smoke, these arrays are not null-checked, so each must be
        // non-null.
        String[] apartmentFeatures = rentalsProperty.amenities;
        String[] flooringFeatures = rentalsProperty.floors;
        String[] roomFeatures = rentalsProperty.rooms;
        String[] kitchenFeatures = rentalsProperty.kitchen;
        String[] communityFeatures = rentalsProperty.community;
        String[] outdoorFeatures = rentalsProperty.outdoor;
        String[] parkingFeatures = rentalsProperty.parking;
        String[] schoolsFeatures = rentalsProperty.schools;
        
        // Setup new amenities array list with feature categories
        uiListing.setAmenities(new ArrayList<UIAmenity>());
        
        // Amenities are added in category order: Property, Kitchen, Flooring and Rooms typed
        // "property", then Community, Outdoor and Parking typed "floorplan".
        for (String feature : apartmentFeatures) {
            UIAmenity tempAmenity = new UIAmenity();
            tempAmenity.setName(feature);
            tempAmenity.setType("property");
            tempAmenity.setCategory("Property");
            
            (uiListing.getAmenities()).add(tempAmenity);
        }
        
        for (String feature : kitchenFeatures) {
        	UIAmenity tempAmenity = new UIAmenity();
            tempAmenity.setName(feature);
            tempAmenity.setType("property");
            tempAmenity.setCategory("Kitchen");
            
            (uiListing.getAmenities()).add(tempAmenity);
        }
        
        for (String feature : flooringFeatures) {
        	UIAmenity tempAmenity = new UIAmenity();
            tempAmenity.setName(feature);
            tempAmenity.setType("property");
            tempAmenity.setCategory("Flooring");
            
            (uiListing.getAmenities()).add(tempAmenity);
        }
        
        for (String feature : roomFeatures) {
        	UIAmenity tempAmenity = new UIAmenity();
            tempAmenity.setName(feature);
            tempAmenity.setType("property");
            tempAmenity.setCategory("Rooms");
            
            (uiListing.getAmenities()).add(tempAmenity);
        }
        
        for (String feature : communityFeatures) {
            UIAmenity tempAmenity = new UIAmenity();
            tempAmenity.setName(feature);
            tempAmenity.setType("floorplan");
            tempAmenity.setCategory("Community");
            
            (uiListing.getAmenities()).add(tempAmenity);
        }
        
        for (String feature : outdoorFeatures) {
        	UIAmenity tempAmenity = new UIAmenity();
            tempAmenity.setName(feature);
            tempAmenity.setType("floorplan");
            tempAmenity.setCategory("Outdoor");
            
            (uiListing.getAmenities()).add(tempAmenity);
        }
        
        for (String feature : parkingFeatures) {
        	UIAmenity tempAmenity = new UIAmenity();
            tempAmenity.setName(feature);
            tempAmenity.setType("floorplan");
            tempAmenity.setCategory("Parking");
            
            (uiListing.getAmenities()).add(tempAmenity);
        }
        
        // Schools are joined into one comma-separated amenity, for example "A", "B" becomes "A,
        // B". It is added even when there are no schools, with an empty name.
        String schoolsList = "";
        for (int i = 0; i < schoolsFeatures.length; i++) {
            String feature = schoolsFeatures[i];
        	schoolsList += feature;
        	
        	if (i < schoolsFeatures.length - 1) {
        		schoolsList += ", ";
        	}
        }
        	
        UIAmenity tempAmenity = new UIAmenity();
        tempAmenity.setName(schoolsList);
        tempAmenity.setType("floorplan");
        tempAmenity.setCategory("Schools");
        
        (uiListing.getAmenities()).add(tempAmenity);
        // A literal "null" string counts as missing, like null or empty, and shows "N/A".
        uiListing.setDeposit(rentalsProperty.deposit != null  && rentalsProperty.deposit.length() != 0 && !rentalsProperty.deposit.equals("null")? rentalsProperty.deposit : "N/A");
        uiListing.setAvailability(rentalsProperty.available != null && rentalsProperty.available.length() != 0 && !rentalsProperty.available.equals("null") ? rentalsProperty.available : "N/A");
        uiListing.setApplicationFee(rentalsProperty.applicationFee != null && rentalsProperty.applicationFee.length() != 0 && !rentalsProperty.applicationFee.equals("null") ? rentalsProperty.applicationFee : "N/A");
        uiListing.setSqft(rentalsProperty.sqft != null && rentalsProperty.sqft.length() != 0 && !rentalsProperty.sqft.equals("null") ? rentalsProperty.sqft : "N/A");
        
        String utils = "";
        if (rentalsProperty.utils != null && rentalsProperty.utils.length > 0) {
	        for(String util : rentalsProperty.utils) {
	        	utils += util + "\n";
	        }
        } else {
        	utils = "N/A";
        }
        uiListing.setUtils(utils);
        
        String smoke = "";
        if (rentalsProperty.smoke != null && rentalsProperty.smoke.length > 0) {
	        for(String sm : rentalsProperty.smoke) {
	        	smoke += sm + "\n";
	        }
        } else {
        	smoke = "N/A";
        }
        uiListing.setSmoke(smoke);
    }
    
    /**
     * Update the provided UIListing object with images from rentalsPhotos
     * 
     * @param uiListing The UIListing object to be updated
     * @param rentalsPhotos The photos to get the images from
     */
    public static void setupRentalsPropertyImages(UIListing uiListing, PhotoModel[] rentalsPhotos) {
        if (uiListing.getImageUrls() == null) {
        	uiListing.setImageUrls(new ArrayList<UIPhoto>());
        }
        
        for (PhotoModel photo : rentalsPhotos) {
            UIPhoto uiPhoto = new UIPhoto();
            String imageUrl = buildRentalsImageUrl(photo.url);

            // Keep the path up to the last slash and point it at the "800-" image
            imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("/")) + "/800-";
            uiPhoto.setImageUrl(imageUrl);
            uiPhoto.setDescription(photo.label);
            uiPhoto.setMediaId(0L);
            uiPhoto.setType(1);

            (uiListing.getImageUrls()).add(uiPhoto);
        }
    }
    
    /**
     * Update the provided UIListing object with thumbnail images from rentalsPhotos
     * 
     * @param uiListing The UIListing object to be updated
     * @param rentalsPhotos The photos to get the images from
     */
    public static void setupAGPropertyThumbnailImages(UIListing uiListing, PhotoModel[] rentalsPhotos) {
        if (uiListing.getThumbnailImageUrls() == null) {
        	uiListing.setThumbnailImageUrls(new ArrayList<UIPhoto>());
        }
        
        for (PhotoModel photo : rentalsPhotos) {
            UIPhoto uiPhoto = new UIPhoto();
            // Thumbnails go through the same build, so any "148-99" is rewritten to "800-" here
            // too.
            uiPhoto.setImageUrl(buildRentalsImageUrl(photo.url));
            uiPhoto.setDescription(photo.label);
            uiPhoto.setMediaId(0L);
            uiPhoto.setType(1);

            (uiListing.getThumbnailImageUrls()).add(uiPhoto);
        }
    }
    
    /**
     * Builds image url, replacing any 148-99 thumbnail image reference with 800 for a general size image, for detail view etc.
     * 
     * @param imagePath The path or full URL of the image
     * @return The remote URL used to fetch the image
     */
    public static String buildRentalsImageUrl(String imagePath) {
        String url = "";
        
        // A null input yields an empty string, with no image-service prefix.
        if (imagePath == null) {
            return url;
        } else {
            url = imagePath;
        }
        
        // Is there a full path?
        if (!url.startsWith("http")) {
            // Anything not starting with "http" is treated as a relative path under the image
            // service.
            url = RentalsServerUrls.IMAGE_SERVICE_URL + url;
        }
        
        // Use a general size image sufficient for detail and related views
        if (url.contains("148-99")) {
            // Replaces every occurrence, for example "x/148-99.jpg" becomes "x/800-.jpg".
            url = url.replace("148-99", "800-");
        }
        
        return url;
    }
}
