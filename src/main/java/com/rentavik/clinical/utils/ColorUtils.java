package com.rentavik.clinical.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Colour and keyboard helpers for views.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static ColorStateList toStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    /**
     * Hides the soft keyboard of the given view; a null view (nothing focused) does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and shows or hides the soft keyboard for it.
     */
    public static void showKeyboard(EditText editText, boolean show) {
        if (!show) {
            hideKeyboard(editText);
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
