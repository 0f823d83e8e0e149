package com.ellevio.rentals3.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Static helpers only; each reads resources through the context given.
 */
public final class ResourceManager
{
    private ResourceManager()
    {
        // not instantiable
    }

    /**
     * Returns the string at the given index of a string array resource.
     * @param context the context used to read resources
     * @param index position of the item in the array
     * @param array id of the string array resource
     * @return the item, or "Unknown" if the index is past the end of the array
     */
    public static String getArrayItem(Context context, int index, int array)
    {
        Resources res = context.getResources();
        String[] strings = res.getStringArray(array);
        // Only an index past the end falls back to "Unknown"; a negative index still throws
        // ArrayIndexOutOfBoundsException.
        return index < strings.length ? strings[index] : "Unknown";
    }


    /**
     * Returns the values of a string array resource.
     * @param context the context used to read resources
     * @param pos id of the string array resource
     * @return the array's values
     */
    public static String[] getArray(Context context, int pos)
    {
        Resources res = context.getResources();
        return res.getStringArray(pos);
    }

    /**
     * Check the orientation of the current configuration.
     * @param context the context to be used. (this) or (mContext) or (getApplicationContext()) or (getBaseContext())
     * @return true if the orientation is portrait
     */
    public static boolean isPortrait(Context context)
    {

        int currentOrientation = context.getResources().getConfiguration().orientation;
        // Landscape and undefined orientations both give false.
        boolean isPortrait = currentOrientation == Configuration.ORIENTATION_PORTRAIT;
        return isPortrait;
    }

    /**
     * pos is a string resource id; an unknown id throws Resources.NotFoundException.
     */
    public static String getResource(Context context, int pos)
    {
        Resources res = context.getResources();
        return res.getString(pos);
    }

}
