/*
 * Loads a font from the assets and writes it over a static Typeface field found by name through
 * reflection; any failure is logged instead of thrown.
 */
package com.selnelin.scm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static faces (SERIF, SANS_SERIF, MONOSPACE, DEFAULT) with a font from
 * the assets, so every view that uses that face shows the app's own font.
 */
public class TypefaceUtil {

    public static void overrideFont(Context context, String defaultFontName, String fontAssetPath) {
        try {
            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
            // defaultFontName must be the exact field name, such as "SERIF"; views that read the
            // field before this call keep the face they already had.
            Field defaultField = Typeface.class.getDeclaredField(defaultFontName);
            defaultField.setAccessible(true);
            defaultField.set(null, customTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Could not set " + fontAssetPath + " as " + defaultFontName, e);
        }
    }
}
