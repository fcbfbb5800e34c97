package com.rentavik.clinical.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

/**
 * Loads several images at once with the image loader.
 */
public final class BitmapLoader {

    public interface BitmapLoadListener {
        /** @param result each url's bitmap, null where it could not be loaded */
        void onLoaded(HashMap<String, Bitmap> result);
    }

    private BitmapLoader() {
    }

    /**
     * Loads every url, then tells the listener once, when all loads have ended.
     */
    public static void loadBitmaps(final BitmapLoadListener listener, final String... urls) {
        final HashMap<String, Bitmap> result = new HashMap<>();
        final int[] pending = {urls.length};
        for (final String url : urls) {
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    done(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    done(null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    done(null);
                }

                private void done(Bitmap bitmap) {
                    // a url given twice loads once: the other load's null must not replace the bitmap
                    if (result.get(url) == null) {
                        result.put(url, bitmap);
                    }
                    if (--pending[0] == 0) {
                        listener.onLoaded(result);
                    }
                }
            });
        }
    }
}
