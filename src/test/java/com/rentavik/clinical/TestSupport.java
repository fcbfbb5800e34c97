package com.rentavik.clinical;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.TopicDialogHelper;
import com.rentavik.clinical.server.StubServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend's replacement on a free port, waiting for answers, a signed-in
 * seed user, the network state and screenshots.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static DailyRoundApplication app() {
        return (DailyRoundApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the server on a free port and points the app at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        AppSettings.getInstance(app()).put("api_url", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Stores the session of a seed user, as a sign-in would. */
    public static void signIn(StubServer server, String userId) throws Exception {
        JSONObject user = new JSONObject(server.find("users", "id", userId).toString());
        String token = user.getString("token");
        user.remove("token");
        user.remove("password");
        assertTrue(TopicDialogHelper.saveSession(app(), token, user.optString("refreshToken"), userId, user.toString()));
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(View view, String name) throws Exception {
        File dir = new File(System.getProperty("screenshots.dir", "target/screens"));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
