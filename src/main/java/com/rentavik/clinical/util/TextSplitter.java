package com.rentavik.clinical.util;

/**
 * Splits a text in two lines for a notification.
 */
public final class TextSplitter {

    private TextSplitter() {
    }

    /**
     * @return the text up to the last word break within the width, and the rest ("" when the text
     * fits); a text without a break in the width is cut at the width
     */
    public static String[] split(String text, int width) {
        if (text.length() <= width) {
            return new String[]{text, ""};
        }
        int end = text.lastIndexOf(' ', width);
        if (end <= 0) {
            end = width;
        }
        return new String[]{text.substring(0, end).trim(), text.substring(end).trim()};
    }
}
