/*
 * Shows a profile and, on the edit screen, saves changes to it. The arguments choose the mode: a
 * ProfileArguments PROFILE_ID makes the profile editable and counts it as the signed-in user's
 * own; otherwise the own_profile flag decides. An own profile is reread from the application in
 * onResume and after refresh, while any other uses the object passed to newInstance. bind copies
 * whichever profile is held into the views, and Save sends the trimmed fields with the PROFILE_ID,
 * closing the screen when the server accepts them.
 */
package com.rentavik.clinical.ui.sections.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.Refreshable;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.UserProfile;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.ui.assist.AvatarLoader;
import com.rentavik.clinical.ui.customviews.ErrorDialog;

/**
 * Shows a profile. With ProfileArguments (the "Profile edit" screen) its fields are editable and
 * saved to the signed-in user's profile.
 */
public class ProfileFragment extends Fragment implements Refreshable, View.OnClickListener {

    private static final String ARG_OWN = "own_profile";

    private UserProfile profile;
    private ImageView image;
    private TextView email;
    private EditText firstName;
    private EditText lastName;
    private EditText profession;
    private EditText specialty;
    private EditText phone;
    private View save;

    /**
     * @param ownProfile whether the profile is the signed-in user's, which is then kept up to date
     */
    public static ProfileFragment newInstance(UserProfile profile, boolean ownProfile) {
        ProfileFragment fragment = new ProfileFragment();
        // The profile is held only in this field, not in the arguments, so it is not restored
        // along with them.
        fragment.profile = profile;
        Bundle args = new Bundle();
        args.putBoolean(ARG_OWN, ownProfile);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isEditing() {
        // Editing needs a PROFILE_ID key in the arguments. A fragment from newInstance has only
        // own_profile, so it is read-only.
        return getArguments() != null && getArguments().containsKey(ProfileArguments.PROFILE_ID);
    }

    private boolean isOwn() {
        // Editing implies an own profile, so the edit screen needs no own_profile flag.
        return isEditing() || getArguments().getBoolean(ARG_OWN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        image = (ImageView) view.findViewById(R.id.profile_image);
        email = (TextView) view.findViewById(R.id.profile_email);
        firstName = (EditText) view.findViewById(R.id.profile_first_name);
        lastName = (EditText) view.findViewById(R.id.profile_last_name);
        profession = (EditText) view.findViewById(R.id.profile_profession);
        specialty = (EditText) view.findViewById(R.id.profile_specialty);
        phone = (EditText) view.findViewById(R.id.profile_phone);
        save = view.findViewById(R.id.profile_save);
        save.setOnClickListener(this);
        // Fields are enabled only when editing; the email view is not among them and stays
        // read-only.
        for (EditText field : new EditText[]{firstName, lastName, profession, specialty, phone}) {
            field.setEnabled(isEditing());
        }
        save.setVisibility(isEditing() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOwn()) {
            // Rereading here picks up a profile changed elsewhere each time the page comes back.
            profile = DailyRoundApplication.getInstance().getProfile();
        }
        bind();
    }

    private void bind() {
        // bind can run with no profile yet or with no view, for example from refresh's callback;
        // it then does nothing.
        if (profile == null || getView() == null) {
            return;
        }
        AvatarLoader.load(profile.pictureUrl, profile.getName(), profile.role, image);
        email.setText(profile.email);
        firstName.setText(profile.firstName);
        lastName.setText(profile.lastName);
        profession.setText(profile.profession);
        specialty.setText(profile.specialty);
        phone.setText(profile.phoneNumber);
    }

    /**
     * Fetches the signed-in user's profile again and shows it.
     */
    @Override
    public void refresh() {
        // Only an own profile is fetched again, and its id comes from the profile already held.
        if (!isOwn() || profile == null) {
            return;
        }
        SignupRequest request = new SignupRequest();
        request.userId = profile.id;
        // The request carries only the user id. The callback does not look at the result; it
        // rereads the application's profile and binds it.
        AccountService.signUp(getActivity(), request, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                profile = DailyRoundApplication.getInstance().getProfile();
                bind();
            }
        });
    }

    /** Save: the first name is required. */
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.setError(getString(R.string.profile_first_name_required));
            return;
        }
        SignupRequest request = new SignupRequest();
        // The target id comes from the arguments, not from the shown profile.
        request.userId = getArguments().getString(ProfileArguments.PROFILE_ID);
        request.firstName = firstName.getText().toString().trim();
        request.lastName = lastName.getText().toString().trim();
        request.profession = profession.getText().toString().trim();
        request.specialty = specialty.getText().toString().trim();
        request.phoneNumber = phone.getText().toString().trim();
        // Disabled while the request is out so that a second tap cannot send it again; the
        // callback enables it once more.
        save.setEnabled(false);
        AccountService.updateProfile(getActivity(), request, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                // The fragment may have been detached while waiting; without an activity there is
                // nothing to update.
                if (getActivity() == null) {
                    return;
                }
                save.setEnabled(true);
                if (result.success) {
                    Toast.makeText(getActivity(), R.string.profile_saved, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    new ErrorDialog(getActivity(), result.getErrorMessage(getActivity())).show();
                }
            }
        });
    }
}
