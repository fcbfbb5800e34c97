package com.rentavik.clinical.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.TopicDialogHelper;
import com.rentavik.clinical.database.talks.TalkDatabase;
import com.rentavik.clinical.entities.search.SearchResult;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.network.requests.SearchRequest;
import com.rentavik.clinical.network.rounds.CommentRequest;
import com.rentavik.clinical.user.UserSession;
import com.rentavik.clinical.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's calls to its server: JSON over HTTP to the base URL (the "api_url" setting, else the
 * api_url string), off the main thread. Each call fills the object it is given with the answer and
 * hands that same object to the callback on the main thread.
 */
public final class AccountService {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AccountService() {
    }

    /**
     * Calls the server in the background and answers on the main thread; a null callback is
     * allowed.
     */
    public static <T extends ApiResult> void call(Context context, final String method, final String path,
                                                  final JSONObject body, final T target,
                                                  final ResultCallback<T> callback) {
        final Context app = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                send(app, method, path, body, target);
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(target);
                        }
                    });
                }
            }
        });
    }

    /**
     * Calls the server on the current thread and fills the target with the answer: success is a
     * 2xx status whose JSON does not say "success": false; data is the answer's JSON object.
     */
    public static <T extends ApiResult> T send(Context context, String method, String path, JSONObject body, T target) {
        Context app = context.getApplicationContext();
        String base = AppSettings.getInstance(app).getString("api_url", app.getString(R.string.api_url));
        String token = ((DailyRoundApplication) app).getSession().token;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            target.statusCode = connection.getResponseCode();
            InputStream in = target.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            target.response = read(in);
            JSONObject json = target.response.isEmpty() ? new JSONObject() : new JSONObject(target.response);
            target.data = json;
            target.errorCode = json.optInt("errorCode", 0);
            target.message = json.optString("message", null);
            target.success = target.statusCode / 100 == 2 && json.optBoolean("success", true);
        } catch (IOException | JSONException e) {
            target.success = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return target;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Keeps the session or user that a successful answer carries: a new token with its user, or
     * the updated user of the current session.
     */
    public static void storeAnswer(Context context, ApiResult result) {
        JSONObject json = result.data instanceof JSONObject ? (JSONObject) result.data : null;
        JSONObject user = json != null ? json.optJSONObject("user") : null;
        if (!result.success || user == null) {
            return;
        }
        UserSession session = ((DailyRoundApplication) context.getApplicationContext()).getSession();
        String token = json.optString("token", session.token);
        String refreshToken = json.optString("refreshToken", session.refreshToken);
        if (result instanceof SignupRequest) {
            ((SignupRequest) result).userId = user.optString("id");
        }
        TopicDialogHelper.saveSession(context, token, refreshToken, user.optString("id"), user.toString());
    }

    private static ResultCallback<SignupRequest> storing(final Context context,
                                                         final ResultCallback<SignupRequest> callback) {
        return new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                storeAnswer(context, result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
    }

    /**
     * E-mail sign-up (409 when the e-mail is registered), or, with only a user id, the stored user
     * fetched again. A success keeps the answered session.
     */
    public static void signUp(Context context, SignupRequest request, ResultCallback<SignupRequest> callback) {
        call(context, "POST", "signup", request.toJson(), request, storing(context, callback));
    }

    /**
     * Saves profile fields of the signed-in user; a success keeps the answered user.
     */
    public static void updateProfile(Context context, SignupRequest request, ResultCallback<SignupRequest> callback) {
        call(context, "POST", "profile", request.toJson(), request, storing(context, callback));
    }

    /**
     * One page of talks whose title or text holds the query: GET search?q=&offset=.
     */
    public static void execute(Context context, final SearchRequest request, final ResultCallback<SearchRequest> callback) {
        String path = "search?q=" + Uri.encode(request.getQuery()) + "&offset=" + request.offset;
        call(context, "GET", path, null, request, new ResultCallback<SearchRequest>() {
            @Override
            public void onResult(SearchRequest result) {
                if (result.success) {
                    result.setResults(SearchResult.fromJson(((JSONObject) result.data).optJSONArray("talks")));
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * A page of a talk's comments from the request's offset; errorCode 1004 past the end.
     */
    public static void getComments(Context context, CommentRequest request, ResultCallback<CommentRequest> callback) {
        call(context, "GET", "talks/" + request.talkId + "/comments?offset=" + request.offset, null, request,
                comments(context, callback));
    }

    /**
     * Posts a comment on a talk, or a reply when commentParentId is set; answers the new comment.
     */
    public static void addComment(Context context, CommentRequest request, ResultCallback<CommentRequest> callback) {
        call(context, "POST", "talks/" + request.commentTalkId + "/comments", request.toJson(), request,
                comments(context, callback));
    }

    /** Parses and caches the answered comments before the callback sees them. */
    private static ResultCallback<CommentRequest> comments(final Context context,
                                                           final ResultCallback<CommentRequest> callback) {
        return new ResultCallback<CommentRequest>() {
            @Override
            public void onResult(CommentRequest result) {
                if (result.success) {
                    result.comments = Comment.listFromJson(((JSONObject) result.data).optJSONArray("comments"));
                    TalkDatabase.getInstance().saveComments(context, result.comments);
                }
                callback.onResult(result);
            }
        };
    }

    /**
     * Syncs the account with the app's version code: keeps the answered user, whether sharing is
     * enabled, and the pending version notification (or none) for the home screen to show.
     */
    public static void syncAccount(final Context context, SignupRequest request, final ResultCallback<SignupRequest> callback) {
        JSONObject body = request.toJson();
        try {
            body.put("versionCode", AppUtils.getVersionCode(context));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        call(context, "POST", "sync", body, request, storing(context, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                JSONObject json = (JSONObject) result.data;
                if (result.success) {
                    AppSettings settings = AppSettings.getInstance(context);
                    settings.put("share_enabled", json.optBoolean("shareEnabled"));
                    JSONObject notification = json.optJSONObject("notification");
                    settings.put("vesionnotificationjson", notification != null ? notification.toString() : null);
                    settings.put("notificationtype", notification != null ? notification.optInt("type") : 0);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }));
    }

    /**
     * Sends the device's location (latitude, longitude) for the signed-in user.
     */
    public static void updateLocation(Context context, SignupRequest request, ResultCallback<SignupRequest> callback) {
        call(context, "POST", "location", request.toJson(), request, callback);
    }

    /**
     * Sign-in with a Facebook token (412: an e-mail is needed; 405: the e-mail belongs to an
     * e-mail sign-up). A success keeps the answered session.
     */
    public static void signUpWithFacebook(Context context, SignupRequest request, ResultCallback<SignupRequest> callback) {
        call(context, "POST", "signup/facebook", request.toJson(), request, storing(context, callback));
    }

    /**
     * Log-in with e-mail and password (401 when they don't match); a success keeps the session.
     */
    public static void login(Context context, SignupRequest request, ResultCallback<SignupRequest> callback) {
        call(context, "POST", "login", request.toJson(), request, storing(context, callback));
    }

    public static void fetchCountry(Context context, CountryRequest request, ResultCallback<CountryRequest> callback) {
        call(context, "GET", "country", null, request, callback);
    }

    /**
     * Answers whether the server takes the request's phone number as valid (false when it can't
     * be asked).
     */
    public static void validatePhoneNumber(Context context, SignupRequest request, final ResultCallback<Boolean> callback) {
        call(context, "POST", "phone/validate", request.toJson(), request, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                callback.onResult(result.success && ((JSONObject) result.data).optBoolean("valid"));
            }
        });
    }
}
