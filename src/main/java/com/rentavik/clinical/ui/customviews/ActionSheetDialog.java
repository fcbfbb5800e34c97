/*
 * Builds a dialog whose content is a vertical layout made in code, pinned to the bottom of the
 * screen at full width. The title and message views are created first, so every button added later
 * through addAction or addSecondaryAction stacks below them in call order. The shared rounded
 * background can be restyled after construction.
 */
package com.rentavik.clinical.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.AppUtils;

/**
 * A sheet at the bottom of the screen: a title, a message and a button per action.
 */
public class ActionSheetDialog extends Dialog {

    private final LinearLayout sheet;
    private final TextView titleView;
    private final TextView messageView;
    private final GradientDrawable background = new GradientDrawable();

    public ActionSheetDialog(Context context) {
        super(context);
        // The title bar must be dropped before setContentView, since Android refuses window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        sheet.setPadding(padding, padding, padding, padding);
        background.setColor(Color.WHITE);
        sheet.setBackgroundDrawable(background);
        titleView = addText(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = addText(14);
        setContentView(sheet);
        // A transparent window background lets the sheet's own background, with any rounded
        // corners, be the visible edge.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private int dp(float dp) {
        return AppUtils.dpToPx(dp, getContext().getResources());
    }

    private TextView addText(int sp) {
        TextView text = new TextView(getContext());
        text.setTextSize(sp);
        text.setPadding(0, 0, 0, dp(8));
        sheet.addView(text);
        return text;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void addAction(String label, View.OnClickListener listener) {
        // Primary actions are white text on the primary color.
        addButton(label, listener).setBackgroundColor(getContext().getResources().getColor(R.color.primary_color));
    }

    public void addSecondaryAction(String label, View.OnClickListener listener) {
        // Secondary actions keep the transparent background and show their text in the primary
        // color.
        addButton(label, listener).setTextColor(getContext().getResources().getColor(R.color.primary_color));
    }

    private Button addButton(String label, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        // Each button fills the sheet's width at 48 dp tall.
        sheet.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return button;
    }

    /**
     * @param radius the radius of the sheet's corners, in dp
     */
    public void setCornerRadius(float radius) {
        // The drawable is the sheet's background, so the new radius applies to the sheet as it is
        // shown.
        background.setCornerRadius(dp(radius));
    }

    public void setTitleColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot read.
        titleView.setTextColor(Color.parseColor(color));
    }

    public void setMessageColor(String color) {
        messageView.setTextColor(Color.parseColor(color));
    }
}
