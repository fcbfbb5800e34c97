/*
 * Loads one typeface from the app's assets on first use and hands that same instance to every
 * later caller.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's text typeface once from its assets and shares it.
 */
public final class FontManager {

    private static final String FONT_PATH = "fonts/PTSans-Regular.ttf";

    private static FontManager instance;

    private final Typeface typeface;

    private FontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
    }

    /**
     * Synchronized so that two first calls cannot each load the font. Only the first call's
     * context is used, and only its application context.
     */
    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
