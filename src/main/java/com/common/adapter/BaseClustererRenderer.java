/*
 * Draws listing markers on a Google map through the maps clustering library, rendering every
 * group, even a single listing, as a cluster marker whose icon is picked by size, viewed state and
 * highlight, with the count painted on top. Subclasses supply the drawable ids. Clicks on
 * multi-listing clusters zoom the camera to fit them; clicks on single listings mark the pin
 * selected and pass it to a delegate or a results dialog. Decoded drawables are cached by id, and
 * finished icons by printed count with random eviction at 40 entries.
 */
package com.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.common.dialog.ResultsListHybridDialog;
import com.common.model.ui.UIListing;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class BaseClustererRenderer extends DefaultClusterRenderer<UIListing> implements ClusterManager.OnClusterClickListener<UIListing>, GoogleMap.OnCameraChangeListener {
    /**
     * Decoded resource bitmaps keyed by drawable id; entries are never removed, so each resource
     * is decoded once.
     */
    private HashMap<Integer, Bitmap> markerCache;
    /**
     * Finished icons keyed by the number printed on them, so a highlighted and a normal icon of
     * the same size overwrite each other; the stored flags tell callers which variant is present.
     */
    private HashMap<Integer, RentBitmapDescriptor> bitmapCache;
    private GoogleMap.OnCameraChangeListener onCameraChangeListener;
    /**
     * When set, single-listing clicks go here instead of opening a ResultsListHybridDialog.
     */
    private AdvancedSearchOnClusterClickDelegate delegate;

    public BaseClustererRenderer(Context context, GoogleMap map, ClusterManager<UIListing> clusterManager) {
        super(context, map, clusterManager);

        // Registers this renderer and click listener on the cluster manager, then routes the map's
        // camera, marker and info window events to the manager so it can recluster and dispatch
        // clicks.
        mClusterManager.setRenderer(this);
        mClusterManager.setOnClusterClickListener(this);
        map.setOnCameraChangeListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);
        map.setOnInfoWindowClickListener(mClusterManager);

        markerCache = new HashMap<>();
        bitmapCache = new HashMap<>();
    }

    public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener onCameraChangeListener) {
        this.onCameraChangeListener = onCameraChangeListener;
    }

    @Override
    protected void onBeforeClusterItemRendered(UIListing person, MarkerOptions markerOptions) {
        // Since shouldRenderAsCluster always returns true, listings normally arrive through
        // onBeforeClusterRendered instead of here.
        markerOptions.icon(getMarkerIcon(person.isFreeListing()));
    }


    @Override
    protected void onBeforeClusterRendered(Cluster<UIListing> cluster, MarkerOptions markerOptions) {
        // The snippet carries the cluster's text form and later also the selection flag text that
        // deselectPin searches for.
        markerOptions.snippet(cluster.toString());
        markerOptions.icon(getClusterIcon(cluster));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Always true, so even a one-listing cluster becomes a cluster marker; that is why the
        // icon and pin methods below treat size 1 as a single pin.
        return true;
    }

    /**
     * Marks every marker mapped to the given cluster as selected by appending the flag text to its
     * snippet and swapping in the highlighted icon.
     */
    private void updatePinSelected(Cluster<UIListing> cluster, BitmapDescriptor bmpDescriptor) {
        for (Map.Entry<Marker, Cluster<UIListing>> entry : mMarkerToCluster.entrySet()) {
            if (cluster.equals(entry.getValue())) {
                Marker m = entry.getKey();
                m.setSnippet(m.getSnippet() + "*isselected*");
                m.setIcon(bmpDescriptor);
            }
        }
    }

    /**
     * Undoes updatePinSelected for single-listing markers only: the icon returns to the viewed or
     * normal pin and the flag text is stripped. A failure while rebuilding the icon keeps the old
     * icon but still clears the flag.
     */
    public void deselectPin() {
        for (Marker m : mMarkerToCluster.keySet()) {
            Cluster<UIListing> c = mMarkerToCluster.get(m);

            if (c.getSize() == 1 && m.getSnippet().contains("*isselected*")) {
                UIListing listing = (UIListing) c.getItems().toArray()[0];
                try {
                    if (listing.isViewed()) {
                        m.setIcon(getBitmapForMarker(1, getClusterIcon(1, false, true, listing.isFreeListing()), false, listing.isFreeListing()));
                    } else {
                        m.setIcon(getBitmapForMarker(1, getClusterIcon(1, false, false, listing.isFreeListing()), false, listing.isFreeListing()));
                    }
                } catch (Throwable e) {
                    // keep the current icon if it can't be reset
                }
                m.setSnippet(m.getSnippet().replace("*isselected*", ""));
            }
        }
    }

    /**
     * Redraws every single-listing marker with the viewed or normal pin, so listings marked viewed
     * since the last render change appearance; multi-listing markers are left alone.
     */
    public void updatePins() {
        for (Marker m : mMarkerToCluster.keySet()) {
            Cluster<UIListing> c = mMarkerToCluster.get(m);

            if (c.getSize() == 1) {
                UIListing listing = (UIListing) c.getItems().toArray()[0];
                if (listing.isViewed()) {
                    m.setIcon(getBitmapForMarker(1, getClusterIcon(1, false, true, listing.isFreeListing()), false, listing.isFreeListing()));
                } else {
                    m.setIcon(getBitmapForMarker(1, getClusterIcon(1, false, false, listing.isFreeListing()), false, listing.isFreeListing()));
                }
            }
        }
    }

    @Override
    public boolean onClusterClick(Cluster<UIListing> cluster) {
        boolean result = false;
        // With the default rule, a cluster of one listing takes this branch and any larger cluster
        // zooms.
        if (!shouldZoomOnClusterClick(cluster.getSize())) {
            // A local broadcast named clusterClicked announces the selection inside the app before
            // the pin is highlighted.
            Intent clusterClicked = new Intent("clusterClicked");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(clusterClicked);
            //load dropdown
            boolean isFree = false;
            ArrayList<UIListing> uiListings = new ArrayList<>();
            uiListings.addAll(cluster.getItems());
            // Only a single listing sets the free flag; groups always use the non-free icon.
            if (cluster.getSize() == 1) {
                isFree = uiListings.get(0).isFreeListing();
            }
            updatePinSelected(cluster, getBitmapForMarker(cluster.getSize(), getClusterIcon(cluster.getSize(), true, false, isFree), true, isFree));
            if (delegate != null)
                delegate.onClusterClick(cluster);
            else {
                ResultsListHybridDialog resultsListHybridDialog = new ResultsListHybridDialog(getContext());
                resultsListHybridDialog.setClusterAdapter(this);
                resultsListHybridDialog.showWithUIListings(uiListings);
            }
            // False leaves the marker click unconsumed, so the map's default marker handling also
            // runs.
            result = false;
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Listings with a NaN latitude or longitude are left out of the bounds.
            for (UIListing uiListing : cluster.getItems()) {
                if (!Double.isNaN(uiListing.getLatitude()) && !Double.isNaN(uiListing.getLongitude()))
                    builder.include(uiListing.getPosition());
            }

            LatLngBounds bounds;
            try {
                // Building fails when no listing had usable coordinates; the fallback zooms two
                // levels in around the cluster's own position instead.
                bounds = builder.build();
            } catch (Throwable t) {
                Log.e(this.getClass().getName(), "onClusterClick()", t);
                CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), getMap().getCameraPosition().zoom + 2);
                animateCamera(zoom);
                return true;
            }
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Example: on a 1080 by 1920 display the padding is 54 pixels and the camera fits the
            // bounds into a 720 by 1280 area.
            int padding = (int) (Math.min(width, height) * 0.05); // offset from edges of the map in pixels
            int boundsWidth = (int) (width / 1.5);
            int boundsHeight = (int) (height / 1.5);
            try {
                // If the sized update is rejected with IllegalStateException, the camera retries
                // with the map's own size and no padding.
                animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsWidth, boundsHeight, padding));
            } catch (IllegalStateException e) {
                // bounds not ready
                animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (onCameraChangeListener != null) {
            // Forwards to the listener set through setOnCameraChangeListener, if any; the map
            // itself reports camera changes to the cluster manager.
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) throws IllegalStateException {
        // Animates over 300 milliseconds with no completion callback.
        getMap().animateCamera(update, 300, null);
    }

    private BitmapDescriptor getMarkerIcon(boolean isFree) {
        // Normal, unviewed single pin; building it also refreshes the bitmapCache entry for count
        // 1.
        return getBitmapForMarker(1, getClusterIcon(1, false, false, isFree), false, isFree);
    }

    public BitmapDescriptor getHighlightedMarkerIcon(boolean isFree) {
        return getBitmapForMarker(1, getClusterIcon(1, true, false, isFree), true, isFree);
    }

    private BitmapDescriptor getClusterIcon(Cluster cluster) {
        // For groups, a cached icon for this size is reused only when it is the non-highlighted
        // variant. Size 1 never reads the cache, because the cache entry does not record viewed
        // state, so a viewed or selected pin is rebuilt each time.
        Integer clusterSize = cluster.getSize();
        if (clusterSize != 1) {
            RentBitmapDescriptor descriptor = bitmapCache.get(clusterSize);
            if (descriptor != null && descriptor.isHighlighted == false) {
                return descriptor.bmp;
            }
        }
        boolean isFree = false;
        boolean isViewed = false;
        if (cluster.getSize() == 1) {
            UIListing listing = (UIListing) cluster.getItems().toArray()[0];
            isViewed = listing.isViewed();
            isFree = listing.isFreeListing();
        }
        return getBitmapForMarker(cluster.getSize(), getClusterIcon(cluster.getSize(), false, isViewed, isFree), false, isFree);
    }

    public BitmapDescriptor getHighlightedClusterIcon(int clusterWeight, boolean isFree) {
        // Reuses the cached icon for this weight only when it was stored highlighted; otherwise
        // builds and caches a highlighted one.
        if (bitmapCache.get(clusterWeight) != null && bitmapCache.get(clusterWeight).isHighlighted)
            return bitmapCache.get(clusterWeight).bmp;
        return getBitmapForMarker(clusterWeight, getClusterIcon(clusterWeight, true, false, isFree), true, isFree);
    }

    /**
     * Picks the base drawable by size: above 20 extra large, 11 to 20 large, 4 to 10 medium, 2 or
     * 3 small, and 1 or less a single pin. isViewed matters only for an unhighlighted single pin.
     */
    protected Bitmap getClusterIcon(int clusterWeight, boolean highlighted, boolean isViewed, boolean isFree) {
        Bitmap bmp;
        if (clusterWeight > 20) {
            if (highlighted) {
                bmp = getBitmapForMarker(getXLSelectedCluster());
            } else {
                bmp = getBitmapForMarker(getXLNormalCluster());
            }
        } else if (clusterWeight > 10) {
            if (highlighted) {
                bmp = getBitmapForMarker(getLGSelectedCluster());
            } else {
                bmp = getBitmapForMarker(getLGNormalCluster());
            }
        } else if (clusterWeight > 3) {
            if (highlighted) {
                bmp = getBitmapForMarker(getMDSelectedCluster());
            } else {
                bmp = getBitmapForMarker(getMDNormalCluster());
            }
        } else if (clusterWeight > 1) {
            if (highlighted) {
                bmp = getBitmapForMarker(getSMSelectedCluster());
            } else {
                bmp = getBitmapForMarker(getSMNormalCluster());
            }
        } else {

            Bitmap normalBmp;
            if (isViewed) {
                normalBmp = getBitmapForMarker(getSMViewedPin());
            } else {
                normalBmp = getBitmapForMarker(getSMNormalPin());
            }
            if (getSMNormalPin() == 0 && getSMSelectedPin() == 0) {
                // no dedicated pin resources: a highlighted single listing uses the small selected cluster
                if (highlighted) {
                    bmp = getBitmapForMarker(getSMSelectedCluster());
                } else {
                    bmp = normalBmp;
                }
            } else {
                if (highlighted) {
                    bmp = getBitmapForMarker(getSMSelectedPin());
                } else {
                    bmp = normalBmp;
                }
            }
        }
        return bmp;
    }

    public boolean shouldZoomOnClusterClick(int clusterSize) {
        // Default rule: zoom for more than one listing; subclasses can override it to change which
        // clicks open the list instead.
        return clusterSize > 1 ? true : false;
    }


    private BitmapDescriptor getBitmapForMarker(int numberToPrint, Bitmap bitmap, boolean isHighlighted, boolean isFree) {

        // Works on a mutable ARGB_8888 copy so painting the count never alters the shared bitmap
        // held in markerCache.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);

        String text = String.valueOf(numberToPrint);
        Paint paint = createPaint(true);
        Rect rect = new Rect();

        paint.getTextBounds(text, 0, text.length(), rect);
        // Single listings show no number; the bounds are measured before blanking, but empty text
        // draws nothing.
        if (text.equals("1"))
            text = "";

        // The paint's CENTER alignment centres the text horizontally; the baseline sits half the
        // text height below the middle, so a 60 pixel tall icon with 20 pixel text gets its
        // baseline at 40.
        canvas.drawText(text, bmp.getWidth() / 2, (bmp.getHeight() / 2) + (rect.height() / 2), paint);

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
        // once the cache is full, evict a random entry
        if (bitmapCache.size() >= 40) {
            Integer[] keys = new Integer[bitmapCache.keySet().size()];
            bitmapCache.keySet().toArray(keys);
            Integer key = keys[new Random().nextInt(keys.length)];
            bitmapCache.remove(key);
        }

        // Stores the last icon built for this count, replacing any earlier variant whatever its
        // highlight.
        bitmapCache.put(numberToPrint, new RentBitmapDescriptor(bitmapDescriptor, isHighlighted, isFree));
        return bitmapDescriptor;
    }

    public Paint createPaint(boolean shadow) {
        // White anti-aliased text sized at 20 dp so it scales with screen density, with an
        // optional black shadow layer offset by one pixel.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        if (shadow)
            paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        return paint;
    }

    public Bitmap getBitmapForMarker(int resource) {

        Bitmap res = markerCache.get(resource);
        if (res == null) {
            res = BitmapFactory.decodeResource(getContext().getResources(), resource);
            markerCache.put(resource, res);
        }
        return res;
    }

    public void setDelegate(AdvancedSearchOnClusterClickDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The abstract getters return drawable resource ids decoded through getBitmapForMarker(int);
     * the two pin getters returning 0 together tells getClusterIcon there are no pin drawables.
     */
    public abstract int getSMSelectedCluster();

    public abstract int getMapTypeDialogSegmentedButtonBG();

    public abstract int getMDSelectedCluster();

    public abstract int getMDNormalCluster();

    public abstract int getLGSelectedCluster();

    public abstract int getLGNormalCluster();

    public abstract int getXLSelectedCluster();

    public abstract int getXLNormalCluster();

    public abstract int getSMSelectedPin();

    public abstract int getSMNormalPin();

    public abstract int getSMViewedPin();

    public abstract int getSMNormalCluster();

    /**
     * Receives clicks on clusters that are not zoomed into, replacing the default results dialog.
     */
    public static interface AdvancedSearchOnClusterClickDelegate {
        public abstract void onClusterClick(Cluster<UIListing> cluster);
    }



    /**
     * Cache entry pairing an icon with the highlight and free flags it was built with, so lookups
     * can tell variants apart.
     */
    public class RentBitmapDescriptor {
        public RentBitmapDescriptor(BitmapDescriptor bmp, boolean isHighlighted, boolean isFree) {
            this.bmp = bmp;
            this.isHighlighted = isHighlighted;
            this.isFree = isFree;
        }

        public BitmapDescriptor bmp;
        public boolean isHighlighted;
        public boolean isFree;
    }
}
