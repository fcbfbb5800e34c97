/*
 * Sets a view's background tint through the support library's compat call, which also covers older
 * platform versions.
 */
package com.rentavik.clinical.utils;

import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Tints views' backgrounds.
 */
public final class ViewTintUtils {

    private ViewTintUtils() {
    }

    public static void setTint(View view, ColorStateList tint) {
        ViewCompat.setBackgroundTintList(view, tint);
    }
}
