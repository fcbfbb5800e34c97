/*
 * Builds the arguments LibraryFileFragment reads, keeping the key in one place.
 */
package com.rentavik.clinical.ui.fragments;

import android.os.Bundle;

/**
 * The arguments of LibraryFileFragment.
 */
public final class LibraryBundles {

    /**
     * Package-private, so only classes in this package read the key directly.
     */
    static final String FILE_ID = "file_id";

    private LibraryBundles() {
    }

    public static Bundle fromFileId(String fileId) {
        Bundle args = new Bundle();
        args.putString(FILE_ID, fileId);
        return args;
    }
}
