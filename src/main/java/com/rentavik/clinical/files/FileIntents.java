package com.rentavik.clinical.files;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Intents that open files in other apps.
 */
public final class FileIntents {

    private FileIntents() {
    }

    /**
     * @return an intent to view the file, typed by its extension
     */
    public static Intent createViewIntent(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
    }
}
