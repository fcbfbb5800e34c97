package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that checks its text against the rules added to it.
 */
public class MaterialEditText extends AppCompatEditText {

    private final List<CustomViewItem> validators = new ArrayList<>();

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addValidator(CustomViewItem validator) {
        validators.add(validator);
    }

    /**
     * @return whether the text follows every rule; else the first broken rule's message shows as
     * the field's error
     */
    public boolean validate() {
        CharSequence text = getText();
        for (CustomViewItem validator : validators) {
            if (!validator.isValid(text, text.length() == 0)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }
}
