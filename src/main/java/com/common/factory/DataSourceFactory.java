/*
 * Chooses at run time which of three sets of implementation classes the common code uses, and
 * builds instances of them by reflection. getDataSource tests the classpath for a marker class of
 * each source and caches the first match in a static field. Every create or get method switches on
 * that cached code to pick a fully qualified class name and loads it with Class.forName. It then
 * builds the object either with the no-argument constructor followed by a setter, or with a public
 * constructor matched by exact parameter types. Each reflective method catches any Throwable, logs
 * it and returns null, so callers must expect null rather than an exception when a class is
 * absent, of the wrong type or fails to construct. The default branch of each switch also handles
 * the unresolved value -1, and several methods send sources that lack their own class to another
 * source's class.
 */
package com.common.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.common.activity.BaseActivity;
import com.common.adapter.BaseClustererRenderer;
import com.common.adapter.HybridUIListingAdapter;
import com.common.adapter.UIListingAdapter;
import com.common.delegate.AnalyticsDelegate;
import com.common.delegate.CheckAvailabilityFragmentDelegate;
import com.common.delegate.FeedbackFragmentDelegate;
import com.common.delegate.FullscreenMapFragmentDelegate;
import com.common.delegate.GeofenceReceiverDelegate;
import com.common.delegate.LeadThankYouFragmentDelegate;
import com.common.delegate.PDPFloorplanFragmentDelegate;
import com.common.delegate.PDPLeasingInfoFragmentDelegate;
import com.common.delegate.PDPListingInfoFragmentDelegate;
import com.common.delegate.PDPMapFragmentDelegate;
import com.common.delegate.PDPOverviewFragmentDelegate;
import com.common.delegate.PDPRatingsFragmentDelegate;
import com.common.delegate.PDPSlideShowFragmentDelegate;
import com.common.delegate.PhotoViewerActivityDelegate;
import com.common.delegate.PrivacyFragmentDelegate;
import com.common.delegate.PropertyDetailsFragmentDelegate;
import com.common.delegate.RentServiceDelegate;
import com.common.delegate.SearchDialogActivityDelegate;
import com.common.delegate.SettingsFragmentDelegate;
import com.common.delegate.SettingsSelectionDialogDelegate;
import com.common.dialog.ResultsListHybridDialog;
import com.common.dialog.SaveSearchDialog;
import com.common.fragment.BaseFragment;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UISearchTemplate;
import com.common.service.RentService;
import com.common.util.Features;
import com.common.util.IntentDataHelper;
import com.common.util.SortOptionBuilder;
import com.common.util.geofence.GeofenceRequester;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * All members are static and no instance state exists. The only mutable state is the cached source
 * code in DATA_SOURCE, which every factory method reads through getDataSource.
 */
public class DataSourceFactory {

    /**
     * Log tag shared by the probe warnings and by every factory failure message below.
     */
    private final static String TAG = "DataSourceFactory";

    /**
     * Source codes that the factory switch statements compare against. Any value that matches no
     * case, including the unresolved -1, falls to the default branch of that switch.
     */
    private final static int DS_RENT = 1;
    private final static int DS_AG = 2;
    private final static int DS_Rentals = 3;
    /**
     * Cache for getDataSource, with -1 meaning not resolved. If no probe finds its class, the
     * value stays -1 and every later call runs all three probes again.
     */
    private static int DATA_SOURCE = -1;

    // The data source is picked by which service delegate class is present on the classpath.
    public static int getDataSource() {

        // Worked case: with the Rent class absent and the AG class present, the first call sets
        // DATA_SOURCE to 2, and later calls return 2 without probing. If both the Rent and AG
        // classes are present, Rent wins because it is tested first.
        if (DATA_SOURCE == -1) {
            if (isSourceTypeRent()) {
                DATA_SOURCE = DS_RENT;
            } else if (isSourceTypeAG()) {
                DATA_SOURCE = DS_AG;
            } else if (isSourceTypeRentals()) {
                DATA_SOURCE = DS_Rentals;
            }
        }
        // Can return -1 when none of the three marker classes loads. Callers' switch statements
        // then take their default branch.
        return DATA_SOURCE;
    }

    /**
     * Probe for the Rent source, which succeeds when Class.forName can load the named delegate
     * class. Class.forName also initializes the class, so its static initializers run here. Only
     * ClassNotFoundException is caught, so an error thrown during that initialization propagates
     * to the caller of getDataSource.
     */
    private static boolean isSourceTypeRent() {

        boolean result = false;

        try {
            String newClass = "com.rent.delegate.RentRentServiceDelegate";
            Class.forName(newClass);
            // Reached only when forName returned normally, meaning the class is present and
            // initialized.
            result = true;
        }
        catch (ClassNotFoundException e) {
            // A missing class is the expected outcome in builds for the other sources, so this
            // only logs a warning and reports false.
            Log.w(TAG, "ServiceDelegate not available");

        }
        return result;
    }

    /**
     * Probe for the AG source, tried only after the Rent probe failed. It follows the same loading
     * and exception rules as isSourceTypeRent.
     */
    private static boolean isSourceTypeAG() {

        boolean result = false;

        try {
            String newClass = "com.ellevio.apartmentguide.delegate.AGRentServiceDelegate";
            Class.forName(newClass);
            result = true;
        }
        catch (ClassNotFoundException e) {
            Log.w(TAG, "ServiceDelegate not available");
        }
        return result;
    }
    
    /**
     * Probe for the Rentals source, tried last. When it also fails, getDataSource leaves the cache
     * at -1.
     */
    private static boolean isSourceTypeRentals() {

        boolean result = false;

        try {
            String newClass = "com.ellevio.rentals3.delegate.RentalsRentServiceDelegate";
            Class.forName(newClass);
            result = true;
        }
        catch (ClassNotFoundException e) {
            Log.w(TAG, "ServiceDelegate not available");
        }
        return result;
    }

    /**
     * Builds the service delegate for the current source with its no-argument constructor, then
     * hands it the context. The default branch also serves -1, but -1 means the Rentals class
     * named there already failed to load in isSourceTypeRentals. That path therefore ends in the
     * catch and returns null.
     */
    public static RentServiceDelegate createRentServiceDelegate(Context context) {
        // Starts null so that every failure path below, including a branch that throws partway,
        // returns null.
        RentServiceDelegate delegate = null;

        try {
           
            // The switch reads the cached source. Whichever factory method is called first
            // anywhere in the app triggers the classpath probes.
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentRentServiceDelegate";
                // Class.newInstance needs an accessible no-argument constructor. The cast throws
                // ClassCastException if the loaded class does not extend RentServiceDelegate, and
                // both failures end in the catch below.
                delegate = (RentServiceDelegate)Class.forName(newClass).newInstance();
                break;
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGRentServiceDelegate";
                delegate = (RentServiceDelegate)Class.forName(agClass).newInstance();
                break;
            default:
                String rentalsClass = "com.ellevio.rentals3.delegate.RentalsRentServiceDelegate";
                delegate = (RentServiceDelegate)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createRentServiceDelegate()", t);
        }

        // The context is set only on success, so a null return also means setContext was never
        // called.
        if (delegate != null) {
            delegate.setContext(context);
        }

        return delegate;
    }
    
    /**
     * Builds the map cluster renderer through a public constructor whose declared parameters are
     * exactly (Context, GoogleMap, ClusterManager). getConstructor matches declared types exactly,
     * so a constructor declared with subclasses of these is not found and the method returns null.
     */
    public static BaseClustererRenderer createClusterRenderer(Context context, GoogleMap map, ClusterManager<UIListing> clusterManager) {
        
    	BaseClustererRenderer clusterRenderer = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                // The generic ClusterManager<UIListing> is matched by its raw class, because type
                // arguments are erased at run time.
                cons = Class.forName("com.rent.adapter.RentClustererRenderer").getConstructor(Context.class , GoogleMap.class, ClusterManager.class );
                // The cast fails with ClassCastException if the loaded class is not a
                // BaseClustererRenderer, and that also returns null.
                clusterRenderer = (BaseClustererRenderer)cons.newInstance(context , map , clusterManager);
                break;
                
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.adapter.AGClustererRenderer").getConstructor(Context.class , GoogleMap.class, ClusterManager.class );
                clusterRenderer = (BaseClustererRenderer)cons.newInstance(context , map , clusterManager);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.adapter.RentalsClustererRenderer").getConstructor(Context.class , GoogleMap.class, ClusterManager.class );
                clusterRenderer = (BaseClustererRenderer)cons.newInstance(context , map , clusterManager);
                break;  
            }
            
        }
        catch (Throwable t) {
            Log.e(TAG, ".createClusterRenderer()", t);
        }


        return clusterRenderer;
    }

    /**
     * Builds the search dialog delegate for the source and attaches the activity with setActivity
     * afterward. The activity is never passed to the delegate's constructor, only set once
     * construction has succeeded.
     */
    public static SearchDialogActivityDelegate createSearchDialogActivityDelegate(BaseActivity activity) {

        SearchDialogActivityDelegate delegate = null;

        try {
            
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentSearchDialogActivityDelegate";
                delegate = (SearchDialogActivityDelegate)Class.forName(newClass).newInstance();
                break;
                
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGSearchDialogActivityDelegate";
                delegate = (SearchDialogActivityDelegate)Class.forName(agClass).newInstance();
                break;
            default:
                String rentalsClass = "com.ellevio.rentals3.delegate.RentalsSearchDialogActivityDelegate";
                delegate = (SearchDialogActivityDelegate)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createSearchDialogActivityDelegate()", t);
        }

        if (delegate != null) {
            delegate.setActivity(activity);
        }

        return delegate;
    }

    /**
     * Property details delegate, following the same pattern: no-argument construction, then
     * setFragment when construction succeeded. A failure at any step returns null without the
     * fragment being set.
     */
    public static PropertyDetailsFragmentDelegate createPropertyDetailsFragmentDelegate(BaseFragment fragment) {

        PropertyDetailsFragmentDelegate delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentPropertyDetailsFragmentDelegate";
                delegate = (PropertyDetailsFragmentDelegate)Class.forName(newClass).newInstance();
                break;
                
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGPropertyDetailsFragmentDelegate";
                delegate = (PropertyDetailsFragmentDelegate)Class.forName(agClass).newInstance();
                break;
            default:
                String rentalsClass = "com.ellevio.rentals3.delegate.RentalsPropertyDetailsFragmentDelegate";
                delegate = (PropertyDetailsFragmentDelegate)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPropertyDetailsFragmentDelegate()", t);
        }

        if (delegate != null) {
            delegate.setFragment(fragment);
        }


        return delegate;
    }

    /**
     * Unlike the setter-based methods, this passes the activity straight to a public constructor
     * declared with a BaseActivity parameter. A constructor declared with a subclass of
     * BaseActivity would not match getConstructor, and the result would be null.
     */
    public static PhotoViewerActivityDelegate createPhotoViewerActivityDelegate(BaseActivity activity) {

        PhotoViewerActivityDelegate delegate = null;
        Constructor<?> cons;

        try {
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPhotoViewerActivityDelegate").getConstructor(BaseActivity.class);
                delegate = (PhotoViewerActivityDelegate)cons.newInstance(activity);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPhotoViewerActivityDelegate").getConstructor(BaseActivity.class);
                delegate = (PhotoViewerActivityDelegate)cons.newInstance(activity);
                break;
                
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsPhotoViewerActivityDelegate").getConstructor(BaseActivity.class);
                delegate = (PhotoViewerActivityDelegate)cons.newInstance(activity);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPhotoViewerActivityDelegate()", t);
        }

        return delegate;
    }

    /**
     * Rent and AG load their own classes, Rentals uses the common delegate, and an unresolved source
     * loads the AG class. No setter is called, so the delegate receives no fragment or context here.
     */
    public static LeadThankYouFragmentDelegate createLeadThankYouFragmentDelegate() {

        LeadThankYouFragmentDelegate delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentLeadThankYouFragmentDelegate";
                delegate = (LeadThankYouFragmentDelegate)Class.forName(newClass).newInstance();
                break;
            case DS_Rentals:
                // The common class is constructed directly, without reflection, so this branch
                // does not depend on any source-specific class being present.
                delegate = new LeadThankYouFragmentDelegate();
                break;
            // This branch is reached for DS_AG and -1 alike.
            default:
                String agClass = "com.ellevio.apartmentguide.delegate.AGLeadThankYouFragmentDelegate";
                delegate = (LeadThankYouFragmentDelegate)Class.forName(agClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createLeadThankYouFragmentDelegate()", t);
        }


        return delegate;
    }

    /**
     * Creates the settings selection delegate, then passes the context, the DevRow type and the
     * dialog builder in one setProperties call after construction. On failure none of the three
     * reaches a delegate, and null is returned.
     */
    public static SettingsSelectionDialogDelegate createSettingsSelectionDialogDelegate(Context context, SettingsFragmentDelegate.DevRow type, AlertDialog.Builder dialog) {

        SettingsSelectionDialogDelegate delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentSettingsSelectionDialogDelegate";
                delegate = (SettingsSelectionDialogDelegate)Class.forName(newClass).newInstance();
                break;
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGSettingsSelectionDialogDelegate";
                delegate = (SettingsSelectionDialogDelegate)Class.forName(agClass).newInstance();
                break;
                
            default:
                String rentalsClass = "com.ellevio.rentals3.delegate.RentalsSettingsSelectionDialogDelegate";
                delegate = (SettingsSelectionDialogDelegate)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createSettingsSelectionDialogDelegate()", t);
        }

        if (delegate != null) {
            delegate.setProperties(context, type, dialog);
        }


        return delegate;
    }

    /**
     * Settings fragment delegate: no-argument construction, then setFragment, with the usual
     * three-way choice and null on failure.
     */
    public static SettingsFragmentDelegate createSettingsFragmentDelegate(BaseFragment fragment) {

        SettingsFragmentDelegate delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentSettingsFragmentDelegate";
                delegate = (SettingsFragmentDelegate)Class.forName(newClass).newInstance();
                break;
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGSettingsFragmentDelegate";
                delegate = (SettingsFragmentDelegate)Class.forName(agClass).newInstance();
                break;
            default:
                String rentalsClass = "com.ellevio.rentals3.delegate.RentalsSettingsFragmentDelegate";
                delegate = (SettingsFragmentDelegate)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createSettingsFragmentDelegate()", t);
        }

        if (delegate != null) {
            delegate.setFragment(fragment);
        }


        return delegate;
    }

    /**
     * Picks the source's UISearchTemplateFactory subclass and builds it with its no-argument
     * constructor. It then stores the template through setTemplate, so any non-null result already
     * has the template set.
     */
    public static UISearchTemplateFactory createUISearchTemplateFactory(UISearchTemplate template) {

        UISearchTemplateFactory delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.factory.RentUISearchTemplateFactory";
                delegate = (UISearchTemplateFactory)Class.forName(newClass).newInstance();
                break;
            
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.factory.AGUISearchTemplateFactory";
                delegate = (UISearchTemplateFactory)Class.forName(agClass).newInstance();
                break;
                
            default:
                String rentalsClass = "com.ellevio.rentals3.factory.RentalsUISearchTemplateFactory";
                delegate = (UISearchTemplateFactory)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createUISearchTemplateFactory()", t);
        }

        if (delegate != null) {
            delegate.setTemplate(template);
        }

        return delegate;
    }

    /**
     * Check-availability delegate: same no-argument construction and setFragment step. When any
     * step fails, null is returned and no fragment is set.
     */
    public static CheckAvailabilityFragmentDelegate createCheckAvailabilityFragmentDelegate(BaseFragment fragment) {

        CheckAvailabilityFragmentDelegate delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentCheckAvailabilityFragmentDelegate";
                delegate = (CheckAvailabilityFragmentDelegate)Class.forName(newClass).newInstance();
                break;
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGCheckAvailabilityFragmentDelegate";
                delegate = (CheckAvailabilityFragmentDelegate)Class.forName(agClass).newInstance();
                break;
            default:
                String rentalsClass = "com.ellevio.rentals3.delegate.RentalsCheckAvailabilityFragmentDelegate";
                delegate = (CheckAvailabilityFragmentDelegate)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createCheckAvailabilityFragmentDelegate()", t);
        }

        if (delegate != null) {
            delegate.setFragment(fragment);
        }

        return delegate;
    }

    /**
     * Takes a BasePDPFragment rather than a BaseFragment and passes it to setFragment after the
     * no-argument construction. The -1 case falls to the Rentals class.
     */
    public static PDPFloorplanFragmentDelegate createPDPFloorplanFragmentDelegate(BasePDPFragment fragment) {

        PDPFloorplanFragmentDelegate delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentPDPFloorplanFragmentDelegate";
                delegate = (PDPFloorplanFragmentDelegate)Class.forName(newClass).newInstance();
                break;
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGPDPFloorplanFragmentDelegate";
                delegate = (PDPFloorplanFragmentDelegate)Class.forName(agClass).newInstance();
                break;
            default:
                String rentalsClass = "com.ellevio.rentals3.delegate.RentalsPDPFloorplanFragmentDelegate";
                delegate = (PDPFloorplanFragmentDelegate)Class.forName(rentalsClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPDPFloorplanFragmentDelegate()", t);
        }

        if (delegate != null) {
            delegate.setFragment(fragment);
        }


        return delegate;
    }

    /**
     * Only Rent has its own feedback delegate. Rentals and the unresolved -1 both fall to default
     * and load the AG class, so in a build without that class they get null.
     */
    public static FeedbackFragmentDelegate createFeedbackFragmentDelegate(BaseFragment fragment) {

        FeedbackFragmentDelegate delegate = null;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentFeedbackFragmentDelegate";
                delegate = (FeedbackFragmentDelegate)Class.forName(newClass).newInstance();
                break;
            // Covers DS_AG, DS_Rentals and -1 alike.
            default:
                String agClass = "com.ellevio.apartmentguide.delegate.AGFeedbackFragmentDelegate";
                delegate = (FeedbackFragmentDelegate)Class.forName(agClass).newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createFeedbackFragmentDelegate()", t);
        }

        if (delegate != null) {
            delegate.setFragment(fragment);
        }


        return delegate;
    }

    /**
     * Builds the list adapter through a public constructor declared as (Context, ArrayList,
     * Boolean). The boxed Boolean matters: getConstructor would not find a constructor declared
     * with primitive boolean. The argument given to newInstance is autoboxed either way.
     */
    public static UIListingAdapter createUIListingAdapter(Context context, ArrayList<UIListing> listings, boolean showDistanceInstead) {

        UIListingAdapter uiListingAdapter = null;
        Constructor<?> cons;
        
        try {
           
            switch (getDataSource()) {
            case DS_RENT:

                cons = Class.forName("com.rent.adapter.RentUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class);
                // Only Rent forwards showDistanceInstead. For example, a caller passing true gets
                // true in the Rent adapter but false in the AG and Rentals adapters below.
                uiListingAdapter = (UIListingAdapter)cons.newInstance(context, listings, showDistanceInstead);
                 
                break;
                
            case DS_AG:

                cons = Class.forName("com.ellevio.apartmentguide.adapter.AGUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class);
                uiListingAdapter = (UIListingAdapter)cons.newInstance(context, listings, false);
 
                break;
                
            default:
                cons = Class.forName("com.ellevio.rentals3.adapter.RentalsUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class);
                uiListingAdapter = (UIListingAdapter)cons.newInstance(context, listings, false);
                break;  
            }
            
        }
        catch (Throwable t) {
            Log.e(TAG, ".createUIListingAdapter()", t);
        }

        return uiListingAdapter;
    }

    /**
     * Grid variant: only Rent loads a separate grid adapter class. AG and Rentals load the same
     * classes as createUIListingAdapter, so for those sources the two methods return objects of
     * the same class built with the same arguments.
     */
    public static UIListingAdapter createUIListingGridAdapter(Context context, ArrayList<UIListing> listings, boolean showDistanceInstead) {

        UIListingAdapter uiListingAdapter = null;
        Constructor<?> cons;
        
        try {
           
            switch (getDataSource()) {
            case DS_RENT:

                cons = Class.forName("com.rent.adapter.RentUIListingGridAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class);
                uiListingAdapter = (UIListingAdapter)cons.newInstance(context, listings, showDistanceInstead);
                 
                break;
                
            case DS_AG:

                cons = Class.forName("com.ellevio.apartmentguide.adapter.AGUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class);
                uiListingAdapter = (UIListingAdapter)cons.newInstance(context, listings, false);
 
                break;
                
            default:
                cons = Class.forName("com.ellevio.rentals3.adapter.RentalsUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class);
                uiListingAdapter = (UIListingAdapter)cons.newInstance(context, listings, false);
                break;  
            }
            
        }
        catch (Throwable t) {
            Log.e(TAG, ".createUIListingGridAdapter()", t);
        }

        return uiListingAdapter;
    }

    /**
     * Hybrid list adapter. The constructor must be declared as (Context, ArrayList, Boolean,
     * ResultsListHybridDialog), and the callback dialog is passed through as its fourth argument.
     */
    public static HybridUIListingAdapter createHybridUIListingAdapter(Context context, ArrayList<UIListing> listings, boolean showDistanceInstead, ResultsListHybridDialog callback) {

        HybridUIListingAdapter uiListingAdapter = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:

                cons = Class.forName("com.rent.adapter.RentHybridUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class, ResultsListHybridDialog.class);
                uiListingAdapter = (HybridUIListingAdapter)cons.newInstance(context, listings, false, callback);
                 
                break;
                
            case DS_AG:

                cons = Class.forName("com.ellevio.apartmentguide.adapter.AGHybridUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class, ResultsListHybridDialog.class);
                uiListingAdapter = (HybridUIListingAdapter)cons.newInstance(context, listings, false, callback);
 
                break;
                
            default:
                cons = Class.forName("com.ellevio.rentals3.adapter.RentalsHybridUIListingAdapter").getConstructor(Context.class, ArrayList.class, Boolean.class, ResultsListHybridDialog.class);
                uiListingAdapter = (HybridUIListingAdapter)cons.newInstance(context, listings, false, callback);
                break;  
            }
            
        }
        catch (Throwable t) {
            Log.e(TAG, ".createHybridUIListingAdapter()", t);
        }

        return uiListingAdapter;
    }

    /**
     * Returns a fixed string chosen by source, with no reflection and no catch. Rent gets
     * "235-235", and every other value, including DS_AG, DS_Rentals and -1, gets "235-".
     */
    public static String getImageLowResScaleForOldImageManager() {
        int dataSource = getDataSource();
        switch (dataSource) {
        case DS_RENT:
            return "235-235"; 
        default:
            return "235-";
        }
    }

    /**
     * Builds the source's Features object from a public (Context) constructor. A failure yields
     * null, so callers reading features must handle a missing object.
     */
    public static Features createFeatures(Context context) {

        Features result = null;
        Constructor<?> cons;
  
        try {
           
            switch (getDataSource()) {
            case DS_RENT:

                cons = Class.forName("com.rent.util.RentFeatures").getConstructor(Context.class);
                result = (Features)cons.newInstance(context);
                break;
                
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.util.AGFeatures").getConstructor(Context.class);
                result = (Features)cons.newInstance(context);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.util.RentalsFeatures").getConstructor(Context.class);
                result = (Features)cons.newInstance(context);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createFeatures()", t);
        }


        return result;
    }

    /**
     * Only Rent and AG have save-search dialog classes; Rentals and -1 take default and load the
     * AG class. The constructor must be declared as (Context, RentService), and the service is
     * handed to it unchanged.
     */
    public static SaveSearchDialog createSaveSearchDialog(Context context, RentService rentService) {

        SaveSearchDialog dialog = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:

                cons = Class.forName("com.rent.dialog.RentSaveSearchDialog").getConstructor(Context.class, RentService.class);
                dialog = (SaveSearchDialog)cons.newInstance(context, rentService);
                break;
                
            default:         
                cons = Class.forName("com.ellevio.apartmentguide.dialog.AGSaveSearchDialog").getConstructor(Context.class, RentService.class);
                dialog = (SaveSearchDialog)cons.newInstance(context, rentService);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createSaveSearchDialog()", t);
        }


        return dialog;
    }

    /**
     * Rent and AG load their own classes through a public (BaseFragment) constructor, and -1 falls
     * to default with the AG class. Rentals constructs the common PrivacyFragmentDelegate
     * directly. That direct construction is still inside the try, so an exception from it also
     * returns null.
     */
    public static PrivacyFragmentDelegate createPrivacyFragmentDelegate(BaseFragment fragment) {

        PrivacyFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPrivacyFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PrivacyFragmentDelegate)cons.newInstance(fragment);
                break;
            case DS_Rentals:
                // The common class is used as is, with the fragment passed to its constructor, so
                // no Rentals-specific privacy class is needed.
                delegate = new PrivacyFragmentDelegate(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPrivacyFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PrivacyFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPrivacyFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * Slide show delegate, built from a public constructor declared with a BaseFragment parameter.
     * Each source has its own class, and -1 falls to the Rentals class.
     */
    public static PDPSlideShowFragmentDelegate createPDPSlideShowFragmentDelegate(BaseFragment fragment) {

        PDPSlideShowFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPDPSlideShowFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPSlideShowFragmentDelegate)cons.newInstance(fragment);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPDPSlideShowFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPSlideShowFragmentDelegate)cons.newInstance(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsPDPSlideShowFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPSlideShowFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPDPSlideShowFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * The parameter is typed BaseFragment, but the constructor looked up takes BasePDPFragment, so
     * the fragment passed in must be an instance of BasePDPFragment. Any other fragment makes
     * newInstance throw IllegalArgumentException, which the catch turns into null.
     */
    public static PDPOverviewFragmentDelegate createPDPOverviewFragmentDelegate(BaseFragment fragment) {

        PDPOverviewFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPDPOverviewFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPOverviewFragmentDelegate)cons.newInstance(fragment);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPDPOverviewFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPOverviewFragmentDelegate)cons.newInstance(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsPDPOverviewFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPOverviewFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPDPOverviewFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * Two-way choice like the feedback delegate: Rent or AG, with Rentals and -1 loading the AG
     * class. The argument must be a BasePDPFragment, for the same reason as in
     * createPDPOverviewFragmentDelegate.
     */
    public static PDPRatingsFragmentDelegate createPDPRatingsFragmentDelegate(BaseFragment fragment) {

        PDPRatingsFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPDPRatingsFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPRatingsFragmentDelegate)cons.newInstance(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPDPRatingsFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPRatingsFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPDPRatingsFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * Listing info delegate, built from a public (BaseFragment) constructor, with one class per
     * source and -1 on the Rentals class.
     */
    public static PDPListingInfoFragmentDelegate createPDPListingInfoFragmentDelegate(BaseFragment fragment) {

        PDPListingInfoFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPDPListingInfoFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPListingInfoFragmentDelegate)cons.newInstance(fragment);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPDPListingInfoFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPListingInfoFragmentDelegate)cons.newInstance(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsPDPListingInfoFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPListingInfoFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPDPListingInfoFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * Leasing info delegate. Both the parameter and the looked-up constructor use BasePDPFragment,
     * so any fragment the caller can pass matches the constructor.
     */
    public static PDPLeasingInfoFragmentDelegate createPDPLeasingInfoFragmentDelegate(BasePDPFragment fragment) {

        PDPLeasingInfoFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPDPLeasingInfoFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPLeasingInfoFragmentDelegate)cons.newInstance(fragment);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPDPLeasingInfoFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPLeasingInfoFragmentDelegate)cons.newInstance(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsPDPLeasingInfoFragmentDelegate").getConstructor(BasePDPFragment.class);
                delegate = (PDPLeasingInfoFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPDPLeasingInfoFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * Returns the activity Class itself, not an instance. Only Rent has its own class; every other
     * source, including Rentals and -1, gets the AG class, or null if that class cannot be loaded.
     */
    public static Class getAmazonSearchMapActivityClass() {
        Class cons = null;

        try {
            switch(getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.activity.RentAmazonSearchMapActivity");
                break;
            default:
                cons = Class.forName("com.ellevio.apartmentguide.activity.AGAmazonSearchMapActivity");
                break;

            }
        }   
        catch (Throwable t) {
            Log.e(TAG, ".getAmazonSearchMapActivityClass()", t);
        }

        return cons;
    }

    /**
     * Property page map delegate, built from a public (BaseFragment) constructor chosen per
     * source.
     */
    public static PDPMapFragmentDelegate createPDPMapFragmentDelegate(BaseFragment fragment) {

        PDPMapFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentPDPMapFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPMapFragmentDelegate)cons.newInstance(fragment);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGPDPMapFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPMapFragmentDelegate)cons.newInstance(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsPDPMapFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (PDPMapFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createPDPMapFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * Fullscreen map delegate, with the same construction and fallback rules as
     * createPDPMapFragmentDelegate.
     */
    public static FullscreenMapFragmentDelegate createFullscreenMapFragmentDelegate(BaseFragment fragment) {

        FullscreenMapFragmentDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentFullscreenMapFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (FullscreenMapFragmentDelegate)cons.newInstance(fragment);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGFullscreenMapFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (FullscreenMapFragmentDelegate)cons.newInstance(fragment);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsFullscreenMapFragmentDelegate").getConstructor(BaseFragment.class);
                delegate = (FullscreenMapFragmentDelegate)cons.newInstance(fragment);
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createFullscreenMapFragmentDelegate()", t);
        }

        return delegate;
    }

    /**
     * Builds the notification factory through a public no-argument constructor fetched with
     * getConstructor(). Unlike Class.newInstance, Constructor.newInstance wraps an exception
     * thrown inside the constructor in InvocationTargetException. Either way it ends in the catch
     * and the method returns null.
     */
    public static NotificationFactory createNotificationFactory() {

        NotificationFactory factory = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.factory.RentNotificationFactory").getConstructor();
                factory = (NotificationFactory)cons.newInstance();
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.factory.AGNotificationFactory").getConstructor();
                factory = (NotificationFactory)cons.newInstance();
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.factory.RentalsNotificationFactory").getConstructor();
                factory = (NotificationFactory)cons.newInstance();
                break;  
            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createNotificationFactory()", t);
        }

        return factory;
    }

    /**
     * Analytics delegate, built through the no-argument constructor.
     */
    public static AnalyticsDelegate createAnalyticsDelegate() {

        AnalyticsDelegate delegate = null;
        
        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                String newClass = "com.rent.delegate.RentAnalyticsDelegate";
                delegate = (AnalyticsDelegate)Class.forName(newClass).newInstance();
                break;
            case DS_AG:
                String agClass = "com.ellevio.apartmentguide.delegate.AGAnalyticsDelegate";
                delegate = (AnalyticsDelegate)Class.forName(agClass).newInstance();
                break;
            default:
                // This assigns the newClass variable declared in the DS_RENT case, which compiles
                // because all cases of a switch share one block scope.
                newClass = "com.ellevio.rentals3.delegate.RentalsAnalyticsDelegate";
                delegate = (AnalyticsDelegate)Class.forName(newClass).newInstance();
                break;

            }
        }
        catch (Throwable t) {
            Log.e(TAG, ".createAnalyticsDelegate()", t);
        }

        return delegate;
    }

    /**
     * Geofence receiver delegate, built from a public no-argument constructor. Failures here are
     * logged at debug level rather than error, and still return null.
     */
    public static GeofenceReceiverDelegate createGeofenceReceiverDelegate() {

        GeofenceReceiverDelegate delegate = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.delegate.RentGeofenceReceiverDelegate").getConstructor();
                delegate = (GeofenceReceiverDelegate)cons.newInstance();
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.delegate.AGGeofenceReceiverDelegate").getConstructor();
                delegate = (GeofenceReceiverDelegate)cons.newInstance();
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.delegate.RentalsGeofenceReceiverDelegate").getConstructor();
                delegate = (GeofenceReceiverDelegate)cons.newInstance();;
            }
        }
        catch (Throwable t) {
            Log.d(TAG, ".createGeofenceReceiverDelegate", t);
        }

        return delegate;
    }

    /**
     * Geofence requester, built from a public (Context) constructor for the source. Rentals and -1
     * both load the Rentals class.
     */
    public static GeofenceRequester createGeofenceRequestor(Context context) {

        GeofenceRequester requester = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.util.RentGeofenceRequester").getConstructor(Context.class);
                requester = (GeofenceRequester)cons.newInstance(context);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.util.AGGeofenceRequester").getConstructor(Context.class);
                requester = (GeofenceRequester)cons.newInstance(context);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.util.RentalsGeofenceRequester").getConstructor(Context.class);
                requester = (GeofenceRequester)cons.newInstance(context);
                break;
            }
        }
        catch (Throwable t) {
            Log.d(TAG, ".createGeofenceReceiverDelegate", t);
        }

        return requester;
    }

    /**
     * Rent and Rentals have their own helpers, and all other sources load the AG helper. A public
     * no-argument constructor is required.
     */
    public static IntentDataHelper createIntentDataHelper() {

        IntentDataHelper helper = null;
        Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.util.RentIntentDataHelper").getConstructor();
                helper = (IntentDataHelper)cons.newInstance();
                break;
            case DS_Rentals:
                cons = Class.forName("com.ellevio.rentals3.util.RentalsIntentDataHelper").getConstructor();
                helper = (IntentDataHelper)cons.newInstance();
                break;
            default:
                cons = Class.forName("com.ellevio.apartmentguide.util.AGIntentDataHelper").getConstructor();
                helper = (IntentDataHelper)cons.newInstance();
                break;
            }
        }
        catch (Throwable t) {
            Log.d(TAG, ".createGeofenceReceiverDelegate", t);
        }

        return helper;
    }
    
    /**
     * Sort option builder, built from a public (Context) constructor with one class per source and
     * -1 on the Rentals class. A null result means lookup, casting or construction failed, and the
     * cause is logged at debug level.
     */
    public static SortOptionBuilder createSortOptionBuilder(Context context){
    	SortOptionBuilder sortOptionBuilder = null;
    	Constructor<?> cons;

        try {
           
            switch (getDataSource()) {
            case DS_RENT:
                cons = Class.forName("com.rent.util.RentSortOptionBuilder").getConstructor(Context.class);
                sortOptionBuilder = (SortOptionBuilder)cons.newInstance(context);
                break;
            case DS_AG:
                cons = Class.forName("com.ellevio.apartmentguide.util.AGSortOptionBuilder").getConstructor(Context.class);
                sortOptionBuilder = (SortOptionBuilder)cons.newInstance(context);
                break;
            default:
                cons = Class.forName("com.ellevio.rentals3.util.RentalsSortOptionBuilder").getConstructor(Context.class);
                sortOptionBuilder = (SortOptionBuilder)cons.newInstance(context);
                break;
            }
        }
        catch (Throwable t) {
            Log.d(TAG, ".createSortOptionBuilder", t);
        }
        
        return sortOptionBuilder;
    	
    }
}
