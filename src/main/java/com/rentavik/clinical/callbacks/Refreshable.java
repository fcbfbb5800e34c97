package com.rentavik.clinical.callbacks;

/**
 * Content that can load itself again, e.g. when its tab is tapped a second time.
 */
public interface Refreshable {
    void refresh();
}
