package com.rentavik.clinical.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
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

    /**
     * Scrolls the list so that the shown view with the id comes to its top.
     */
    public static void scrollToView(RecyclerView recyclerView, int viewId) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i).findViewById(viewId);
            if (view != null) {
                Rect rect = new Rect();
                recyclerView.offsetDescendantRectToMyCoords(view, rect);
                recyclerView.smoothScrollBy(0, rect.top);
                return;
            }
        }
    }
}
