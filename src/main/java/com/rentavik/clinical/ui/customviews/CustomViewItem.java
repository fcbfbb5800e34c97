package com.rentavik.clinical.ui.customviews;

/**
 * One rule a {@link MaterialEditText}'s text must follow, with the message shown when it doesn't.
 */
public abstract class CustomViewItem {

    private final String errorMessage;

    public CustomViewItem(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract boolean isValid(CharSequence text, boolean isEmpty);
}
