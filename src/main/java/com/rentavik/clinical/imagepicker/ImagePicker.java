package com.rentavik.clinical.imagepicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Lets the user pick a picture; the screen hands it its activity results.
 */
public abstract class ImagePicker {

    public interface ImagePickerCallback {
        /**
         * @param bitmap the picture, or null when only its uri is known
         */
        void onImagePicked(Bitmap bitmap, Uri uri, int fileRequestCode);
    }

    public abstract void openCamera();

    public abstract void openGallery();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
