package com.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static fonts (SERIF, SANS_SERIF, MONOSPACE...) with a font from the
 * app's assets, so that every view asking for that family gets the app's font.
 */
public class TypeFaceUtil {
    private static final String TAG = TypeFaceUtil.class.getName();

    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            Log.e(TAG, "Can not set font " + fontAssetName + " as " + staticTypefaceFieldName, e);
        }
    }
}
