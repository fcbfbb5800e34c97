package com.rentavik.clinical;

import static com.rentavik.clinical.SignupTest.*;
import static com.rentavik.clinical.TestSupport.*;

import android.app.Activity;
import android.content.Intent;

import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.ui.activities.NewSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric against the backend's replacement on localhost:8077,
 * from the launcher through onboarding and e-mail sign-up to the profession screen, and writes a
 * PNG of each screen into target/screens/.
 * Its name keeps it out of the plain test command: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static Activity show(String name) throws Exception {
        Intent intent = next();
        Activity activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        screenshot(activity, name);
        return activity;
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(8077);
        try {
            screenshot(start(NewSplashActivity.class, null), "1_splash");
            Activity screen = show("2_onboarding");
            click(screen, R.id.first_text_view);
            screenshot(screen, "3_onboarding_last");
            click(screen, R.id.onboarding_email);
            screen = show("4_signup");
            fill(screen, "Dana", "Lee", "dana@clinic.example", "secret");
            show("5_profession");
        } finally {
            server.stop();
        }
    }
}
