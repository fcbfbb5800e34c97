package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's sign-in manager (the sign-in service is not here). Sign-in
 * starts the sign-in step with startActivityForResult on an intent of {@link #ACTION_LOGIN}; the
 * step returns RESULT_OK with the extras "id", "name", "email" and "token", or RESULT_CANCELED.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Any manager not made by CallbackManager.Factory fails this cast with a ClassCastException,
     * where the SDK throws a FacebookException asking for the provided factory.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String token = data != null ? data.getStringExtra("token") : null;
                if (TextUtils.isEmpty(token)) {
                    callback.onError(new FacebookAuthorizationException("The sign-in returned no token"));
                    return;
                }
                JSONObject account = new JSONObject();
                try {
                    account.put("id", data.getStringExtra("id"));
                    account.put("name", data.getStringExtra("name"));
                    account.put("email", data.getStringExtra("email"));
                } catch (JSONException e) {
                    callback.onError(new FacebookAuthorizationException(e.getMessage()));
                    return;
                }
                AccessToken accessToken = new AccessToken(token, account);
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("name")));
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize first");
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
