/*
 * Robolectric tests that walk the sign-up screens (splash, returning-user welcome, onboarding with
 * Facebook, e-mail sign-up and its field checks, log-in, profession choice and phone number)
 * against a StubServer that each test starts fresh and stops afterwards. The static helpers start
 * activities, move the paused main looper's clock, click views, and read texts, field errors and
 * the latest dialog's message. They also take the next started activity or service from the
 * application's shadow. Those take-calls remove what they return, so started intents are checked
 * in order, and one left unread is what the next next() call sees. Seed users u1 and u2 come from
 * the server's tables.
 */
package com.rentavik.clinical;

import static com.rentavik.clinical.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.services.AutoSignReceiver;
import com.rentavik.clinical.ui.activities.NewSplashActivity;
import com.rentavik.clinical.ui.activity.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignupTest {

    /**
     * Replaced in setUp before every test and stopped in stopServer after it, so each test begins
     * with the server's seed data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume before the instance is returned;
     * the intent may be null, as the splash starts in launch show.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then, so
     * delayed posts such as the splash timeout are reached without waiting in real time; 0 runs
     * only what is due now.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper and its clock until an activity is started; returns its intent. */
    static Intent next() throws InterruptedException {
        // A one-element array lets the lambda hand the found intent out, since a local captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        await(() -> {
            // Each poll moves the clock 100 ms while await sleeps only 10 ms of real time, so a
            // start delayed by seconds is reached well inside await's 10 s limit.
            idle(100);
            // getNextStartedActivity removes the intent it returns, so it is kept in the array for
            // the caller rather than fetched a second time.
            return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    static Intent next(Class<?> expected) throws InterruptedException {
        Intent intent = next();
        // Only the component's class name is compared; extras are left to the caller, which gets
        // the intent back.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running what the click posted right away lets the caller read its effects on the next
        // line.
        idle(0);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        // String.valueOf turns a field with no error into the text "null", so callers compare
        // plain strings.
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    static String message() {
        // Reads the message view of whichever dialog showed last, so it also serves as a condition
        // that await polls until the right alert appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    static int serviceType() {
        // Takes the next started service and reads its int extra "type", 0 when missing; the tests
        // expect 2 after a profile sync and 7 after an e-mail sign-up.
        return shadowOf(app()).getNextStartedService().getIntExtra("type", 0);
    }

    static String string(int id) {
        return app().getString(id);
    }

    /**
     * First launch → onboarding; with another app of the maker, its broadcast of a usable user
     * → welcome, else onboarding after 10 s; signed in → home, unless backed out first.
     */
    @Test
    public void launch() throws Exception {
        // No session and no other app of the maker, so the splash goes to onboarding.
        start(NewSplashActivity.class, null);
        next(OnBoardingActivity.class);
        // A launcher entry for a sibling package makes the splash wait for that app's sign-in
        // broadcast instead of moving on at once.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.rentavik.drugs";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), other);
        // Base broadcast for user u1; each round copies it and adds its own user_data.
        Intent signIn = new Intent(AutoSignReceiver.ACTION_SIGN_IN).putExtra("userId", "u1").putExtra("token", "tok-a");
        // The first user_data is unparsable JSON, the second a usable user with a first name.
        for (String user : new String[]{"{broken", "{\"firstName\": \"Asha\"}"}) {
            var splash = Robolectric.buildActivity(NewSplashActivity.class).setup();
            // Broadcasting before the new splash has registered a receiver for the action would
            // reach no one, so this waits for one.
            await(() -> !shadowOf(app()).getReceiversForIntent(signIn).isEmpty());
            app().sendBroadcast(new Intent(signIn).putExtra("user_data", user), AutoSignReceiver.PERMISSION);
            // 9.9 s is just under the 10 s fallback, so for the broken user nothing may have
            // started yet; next() then moves the clock past it.
            idle(9900);
            if (user.startsWith("{b")) {
                assertNull(shadowOf(app()).getNextStartedActivity());
            }
            // The broken user ends on onboarding after the timeout, the usable one on the welcome
            // screen.
            next(user.startsWith("{b") ? OnBoardingActivity.class : ReturningUserWelcomeActivity.class);
            splash.destroy();
        }
        signIn(server, "u1");
        start(NewSplashActivity.class, null);
        next(HomeActivity.class);
        // A splash finished and destroyed before its delay runs out must start nothing, checked 11
        // s later.
        var left = Robolectric.buildActivity(NewSplashActivity.class).setup();
        left.get().finish();
        left.pause().stop().destroy();
        idle(11000);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Continue saves the session → home, Skip → onboarding, no usable user → toast. */
    @Test
    public void returningUser() throws Exception {
        // The intent carries u1's server JSON, its token and refresh token; the Skip label takes
        // the first name from that JSON.
        Intent intent = ReturningUserWelcomeActivity.createIntent(app(), "u1",
                server.find("users", "id", "u1").toString(), "tok-a", "ref-a");
        Activity welcome = start(ReturningUserWelcomeActivity.class, intent);
        assertEquals("Not Asha? Skip", text(welcome, R.id.activity_returning_user_skip));
        screenshot(welcome, "returning_user");
        click(welcome, R.id.activity_returning_user_continue);
        next(HomeActivity.class);
        // Continue stores the intent's token in the session before home starts.
        assertEquals("tok-a", app().getSession().token);
        click(start(ReturningUserWelcomeActivity.class, intent), R.id.activity_returning_user_skip);
        next(OnBoardingActivity.class);
        // putExtra replaces user_json on the same intent, so this start gets unparsable JSON and
        // only toasts.
        start(ReturningUserWelcomeActivity.class, intent.putExtra("user_json", "{broken"));
        assertEquals(string(R.string.toast_onboarding_no_user_info_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens onboarding on its last page, taps Facebook and answers the started login with an id,
     * name and the given token; that token decides which server user, if any, matches.
     */
    private void facebookSignIn(String token) {
        Activity onboarding = start(OnBoardingActivity.class, new Intent().putExtra("move_to_last", true));
        click(onboarding, R.id.onboarding_facebook);
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(onboarding).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb1").putExtra("name", "Carla Mendes").putExtra("token", token));
    }

    /** Sends the address from the 412 e-mail dialog; returns the field's error. */
    private String sendEmail(String email) throws InterruptedException {
        // The 412 answer arrives asynchronously, so the dialog with a send button is awaited
        // before it is filled.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_button) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.forgot_password_email_edit_text);
        field.setText(email);
        dialog.findViewById(R.id.dialog_send_button).performClick();
        // After a valid address the field has no error and this returns "null".
        return String.valueOf(field.getError());
    }

    /**
     * 4 pages, Next, Skip; Facebook → 412 → a valid e-mail → profession; a known user with a
     * profession → home; 405 → alert → log-in; other failure → alert; offline → alert.
     */
    @Test
    public void onboardingAndFacebookSignUp() throws Exception {
        Activity onboarding = start(OnBoardingActivity.class, null);
        ViewPager pager = onboarding.findViewById(R.id.onboarding_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The second text view acts as Next, moving from page 0 to 1; the first acts as Skip,
        // jumping to the last page, 3.
        click(onboarding, R.id.second_text_view);
        assertEquals(1, pager.getCurrentItem());
        click(onboarding, R.id.first_text_view);
        assertEquals(3, pager.getCurrentItem());

        facebookSignIn("fb-carla");
        Profile.setCurrentProfile(null);
        // An address without a domain is refused in the dialog itself, with no request made.
        assertEquals(string(R.string.email_invalid_message), sendEmail("carla@"));
        sendEmail("carla@clinic.example");
        // A valid address for an unknown Facebook user leads to profession choice, tagged with
        // source facebook.
        assertEquals("facebook", next(ProfessionSelectionActivity.class).getStringExtra(ProfessionSelectionActivity.EXTRA_SIGNUP_SOURCE));

        // Linking fb-asha to u1, who already has a profession, makes that sign-in go straight
        // home.
        server.find("users", "id", "u1").put("facebookToken", "fb-asha");
        facebookSignIn("fb-asha");
        next(HomeActivity.class);
        facebookSignIn("fb-ben");
        // Ben's address is answered as already registered; the alert's positive button leads to
        // log-in.
        sendEmail("ben@clinic.example");
        await(() -> string(R.string.email_already_registered_message).equals(message()));
        press(AlertDialog.BUTTON_POSITIVE);
        next(LoginActivity.class);
        facebookSignIn("fb-dev");
        // The API path is changed only once the dialog is up, so the Facebook step still succeeds
        // and just the e-mail send fails.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_button) != null);
        AppSettings.getInstance(app()).put("api_url", server.url() + "missing/");
        sendEmail("dev@clinic.example");
        await(() -> string(R.string.please_try_again_text).equals(message()));
        // After the failure no progress dialog may be left showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // Offline, the Facebook button starts no login and shows the connection alert instead.
        setOnline(false);
        click(start(OnBoardingActivity.class, new Intent().putExtra("move_to_last", true)), R.id.onboarding_facebook);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(string(R.string.please_check_internet_settings), message());
    }

    /** Fills first and last name, e-mail and password, and taps Sign up. */
    static void fill(Activity signup, String... values) {
        // The values go into these fields in this order (first name, last name, e-mail, password);
        // fewer than four values would throw.
        int[] fields = {R.id.sign_up_first_name_edit_text, R.id.sign_up_last_name_edit_text,
                R.id.sign_up_email_edit_text, R.id.sign_up_password_edit_text};
        for (int i = 0; i < fields.length; i++) {
            type(signup, fields[i], values[i]);
        }
        click(signup, R.id.sign_up_accept_button);
    }

    /** Picture, terms, "Log In"; offline → error; 409 → log-in; success → profession (+ listing). */
    @Test
    public void emailSignUp() throws Exception {
        SignupActivity signup = start(SignupActivity.class, null);
        // The picture dialog's Camera entry starts a capture activity, answered with a 64×64
        // bitmap under the data extra.
        click(signup, R.id.sign_up_profile_image);
        ArrayList<View> camera = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(camera, "Camera", View.FIND_VIEWS_WITH_TEXT);
        camera.get(0).performClick();
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF43A047);
        shadowOf(signup).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        TextView terms = signup.findViewById(R.id.sign_up_terms_text_view);
        ((Spanned) terms.getText()).getSpans(0, 40, ClickableSpan.class)[0].onClick(terms);
        assertEquals("https://clinic.example/terms.html", next(WebViewActivity.class).getStringExtra("url"));
        click(signup, R.id.already_have_account_layout);
        next(LoginActivity.class);
        // Offline, sign-up shows the connection alert, and no request reaches the server.
        setOnline(false);
        fill(signup, "Asha", "Rao", "asha@clinic.example", "heart123");
        assertEquals(string(R.string.please_check_internet_settings), message());
        setOnline(true);
        // Back online, the same Asha data is refused as already registered, and OK leads to
        // log-in.
        click(signup, R.id.sign_up_accept_button);
        await(() -> string(R.string.email_already_registered_message).equals(message()));
        press(AlertDialog.BUTTON_POSITIVE);
        next(LoginActivity.class);
        // An e-mail with a trailing space still succeeds, leading to profession choice with source
        // signup and a type 7 service.
        fill(signup, "Dana", "Lee", "dana@clinic.example ", "secret");
        assertEquals("signup", next(ProfessionSelectionActivity.class).getStringExtra(ProfessionSelectionActivity.EXTRA_SIGNUP_SOURCE));
        assertEquals(7, serviceType());
    }

    /** All empty → dialog; else the first empty of e-mail, names, password; then e-mail, length. */
    @Test
    public void signUpFieldsInOrder() {
        SignupActivity signup = start(SignupActivity.class, null);
        // With all four empty a single dialog appears instead of field errors.
        fill(signup, "", "", "", "");
        assertEquals("All mandatory fields are empty", message());
        // Only the password filled: e-mail is the first empty field checked, before the names.
        fill(signup, "", "", "", "abc");
        assertEquals("Required", error(signup, R.id.sign_up_email_edit_text));
        fill(signup, "", "", "dana@clinic", "abc");
        assertEquals("Required", error(signup, R.id.sign_up_first_name_edit_text));
        fill(signup, "Dana", "", "dana@clinic", "abc");
        assertEquals("Required", error(signup, R.id.sign_up_last_name_edit_text));
        fill(signup, "Dana", "Lee", "dana@clinic", "");
        assertEquals("Required", error(signup, R.id.sign_up_password_edit_text));
        // All filled: the e-mail format is checked before the password length, and dana@clinic is
        // refused.
        fill(signup, "Dana", "Lee", "dana@clinic", "abc");
        assertEquals("Invalid Email", error(signup, R.id.sign_up_email_edit_text));
        fill(signup, "Dana", "Lee", "dana@clinic.example", "abc");
        // abc has 3 characters, under the 6 required.
        assertEquals("6 characters or more", error(signup, R.id.sign_up_password_edit_text));
        // No attempt in this sequence started a screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A wrong password (401) → the server's error; the right one → home. */
    @Test
    public void logIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_email, "asha@clinic.example");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_button);
        // The dialog shows the server's own text for the 401.
        await(() -> "Wrong e-mail address or password".equals(message()));
        // A refused log-in leaves no session stored.
        assertFalse(app().getSession().isLoggedIn());
        screenshot(login, "login");
        type(login, R.id.login_password, "heart123");
        click(login, R.id.login_button);
        next(HomeActivity.class);
        assertEquals("u1", app().getSession().userId);
    }

    /**
     * Back twice within 3 s → home (+ profile sync), slower only warns again; profession →
     * specialities → back with the choice (after a recreation too); Continue → phone number.
     */
    @Test
    public void professionThenSpeciality() throws Exception {
        ProfessionSelectionActivity activity = start(ProfessionSelectionActivity.class, null);
        // The first Back only warns with a toast.
        activity.onBackPressed();
        assertEquals(string(R.string.press_back_again_to_skip), ShadowToast.getTextOfLatestToast());
        // 3.1 s later the window has closed, so the next Back counts as a new first press and
        // starts nothing.
        idle(3100);
        activity.onBackPressed();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Within 3 s of the previous press, this Back skips to home and starts the profile sync
        // service.
        activity.onBackPressed();
        next(HomeActivity.class);
        assertEquals(2, serviceType());

        // recreate() before choosing checks that the flow still works after the activity is
        // rebuilt.
        activity = Robolectric.buildActivity(ProfessionSelectionActivity.class).setup().recreate().get();
        ((ListView) activity.findViewById(R.id.profession_list)).performItemClick(null, 0, 0);
        idle(0);
        ((ListView) activity.getSupportFragmentManager().findFragmentById(R.id.profession_selection_fragment).getView())
                .performItemClick(null, 2, 0);
        idle(0);
        screenshot(activity, "profession");
        assertEquals("Cardiology", text(activity, R.id.profession_speciality));
        click(activity, R.id.profession_continue);
        Intent phone = next(PhoneNumberActivity.class);
        // Both choices travel to the phone screen as extras.
        assertEquals("Doctor Cardiology", phone.getStringExtra("extra_profession") + " " + phone.getStringExtra("extra_specialty"));
    }

    /**
     * Signs in u2, sets the SIM country and opens the phone screen for profession Nurse with two
     * empty strings.
     */
    private PhoneNumberActivity phoneScreen(String simCountry) throws Exception {
        signIn(server, "u2");
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        return start(PhoneNumberActivity.class, PhoneNumberActivity.createIntent(app(), true, "Nurse", "", ""));
    }

    /**
     * Reads what the server stored for u2, as phone number and profession joined by a space.
     */
    private String saved() throws Exception {
        JSONObject user = server.find("users", "id", "u2");
        return user.getString("phoneNumber") + " " + user.getString("profession");
    }

    /** SIM or server country; Back → skip dialog; save → home (+ sync); refused → next Continue saves unchecked. */
    @Test
    public void phoneNumber() throws Exception {
        PhoneNumberActivity phone = phoneScreen("in");
        // SIM country in gives the +91 code.
        assertEquals("+91", text(phone, R.id.country_code));
        screenshot(phone, "phone");
        // Back asks whether to skip, and the negative button keeps the user on the screen.
        phone.onBackPressed();
        assertEquals(string(R.string.sure_to_skip_phone), message());
        press(AlertDialog.BUTTON_NEGATIVE);
        type(phone, R.id.phone_number, "098123 45678");
        click(phone, R.id.continue_button);
        next(HomeActivity.class);
        assertEquals(2, serviceType());
        // 098123 45678 is saved as +919812345678: the leading 0 and the space are dropped and the
        // code put in front.
        assertEquals("+919812345678 Nurse", saved());

        PhoneNumberActivity other = phoneScreen("");
        // With no SIM country the code comes from the server, so +1 is awaited rather than read at
        // once.
        await(() -> "+1".equals(text(other, R.id.country_code)));
        type(other, R.id.phone_number, "12");
        click(other, R.id.continue_button);
        // 12 is refused with a toast, and nothing starts.
        await(() -> string(R.string.toast_profile_invalid_mobile_number).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The second Continue saves the refused number without checking, as +112.
        click(other, R.id.continue_button);
        next(HomeActivity.class);
        assertEquals("+112 Nurse", saved());
    }
}
