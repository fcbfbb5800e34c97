/*
 * Starts the camera or a gallery picker for a result, through the fragment if one was given, else
 * through the context as an Activity. The screen must pass its activity results to
 * onActivityResult, which matches them by the two request codes. A bitmap is taken from the
 * camera's thumbnail extra or decoded from the picked uri. It goes to the callback with the uri
 * and the request code.
 */
package com.rentavik.clinical.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the picture from the camera app or the gallery, started for result by the fragment when
 * one is given, else by the activity.
 */
public class CameraGalleryImagePicker extends ImagePicker {

    public static final int REQUEST_CAMERA = 7301;
    public static final int REQUEST_GALLERY = 7302;
    /**
     * Limit on the longest side, in pixels, after power-of-two subsampling.
     */
    private static final int MAX_SIZE = 512;

    private final Context context;
    private final Fragment fragment;
    private final boolean decodeBitmap;
    private final ImagePickerCallback callback;

    /**
     * @param decodeBitmap whether a gallery picture is decoded (at most 512 px) for the callback,
     *                     rather than handed on by uri alone
     */
    public CameraGalleryImagePicker(Context context, Fragment fragment, boolean decodeBitmap, ImagePickerCallback callback) {
        this.context = context;
        this.fragment = fragment;
        this.decodeBitmap = decodeBitmap;
        this.callback = callback;
    }

    @Override
    public void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void openGallery() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    /**
     * Without a fragment the context must be an Activity, or the cast throws.
     */
    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The camera answers with its picture in the extra "data", the gallery with the picture's uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, results without an intent and other request codes are dropped.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        Uri uri = data.getData();
        // A gallery pick keeps its bitmap null unless decodeBitmap is set, and a failed decode
        // also yields null.
        Bitmap bitmap = requestCode == REQUEST_CAMERA ? (Bitmap) data.getParcelableExtra("data")
                : decodeBitmap && uri != null ? decode(uri) : null;
        // Nothing is reported when neither a bitmap nor a uri came back.
        if (bitmap != null || uri != null) {
            callback.onImagePicked(bitmap, uri, requestCode);
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the dimensions and consumes the stream, so a second stream
            // is opened for the real decode.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits: 3000x2000 gives 3000, 1500,
            // 750, then 375 at size 8. If the bounds could not be read, the sizes are -1 and the
            // size stays 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            // Unreadable or forbidden uris give null, so the callback still gets the uri alone.
            return null;
        }
    }
}
