/*
 * A dialog without a title bar that shows a person's name and avatar. Construction sets the
 * layout, and setProfile must come after it because it looks its views up in that layout.
 */
package com.rentavik.clinical.ui.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.assist.AvatarLoader;

/**
 * Shows the Facebook profile the user signs in with while the server signs them in.
 */
public class ProfileConfirmDialog extends AppCompatDialog {

    public ProfileConfirmDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // the request.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile_confirm);
    }

    public void setProfile(String firstName, String lastName, String photoUrl) {
        // trim drops the joining space when one part is empty, so "Ana" and "" give "Ana".
        String name = (firstName + " " + lastName).trim();
        ((TextView) findViewById(R.id.profile_confirm_name)).setText(name);
        AvatarLoader.load(photoUrl, name, null, (ImageView) findViewById(R.id.profile_confirm_image));
    }
}
