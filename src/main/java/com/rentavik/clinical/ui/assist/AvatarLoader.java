package com.rentavik.clinical.ui.assist;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentavik.clinical.R;

/**
 * Shows users' pictures, with a placeholder while loading, on failure and when there is none.
 */
public final class AvatarLoader {

    private AvatarLoader() {
    }

    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_placeholder)
                .showImageForEmptyUri(R.drawable.avatar_placeholder)
                .showImageOnFail(R.drawable.avatar_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Shows the picture in the view, which is described by the user's name and role.
     */
    public static void load(String pictureUrl, String name, String role, ImageView view) {
        view.setContentDescription(TextUtils.isEmpty(role) ? name : name + ", " + role);
        if (TextUtils.isEmpty(pictureUrl)) {
            view.setImageResource(R.drawable.avatar_placeholder);
        } else {
            ImageLoader.getInstance().displayImage(pictureUrl, view, defaultOptions());
        }
    }
}
