/*
 * Tests the way into the app: the guide pages, signing in with the form or a demo profile, the
 * main menu, password recovery and the password change on the profile screen. Each test runs
 * against the seeded backend from AppTest and checks the screen shown, the next started activity
 * and the user held in GlobalContext. apiLogin signs in straight through the API for tests that
 * begin at a later screen. Dialog results are read with ShadowDialog, waiting past the form and
 * any progress dialog until the answer dialog appears.
 */
package com.teltevo.talleralphalite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.*;

import com.google.gson.JsonObject;
import com.teltevo.talleralphalite.activity.*;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.dialog.user.*;
import com.teltevo.talleralphalite.dialog.userGuide.DialogProfileDemo;
import com.teltevo.talleralphalite.model.printer.PrinterDevice;
import com.teltevo.talleralphalite.utility.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

    @Test
    public void guidePagesLeadToLoginAndSubscribe() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // The guide opens on its first page, and the next button moves it to the second.
        assertTrue(screenText(guide).contains(guide.getString(R.string.guide_title_1)));
        guide.findViewById(R.id.btn_next).performClick();
        assertTrue(screenText(guide).contains(guide.getString(R.string.guide_title_2)));

        // A "position" extra of NUM_FRAGMENTS opens the guide on its closing page, where the
        // log-in and try-demo buttons are.
        Intent last = new Intent().putExtra("position", UserGuideActivity.NUM_FRAGMENTS);
        guide = Robolectric.buildActivity(UserGuideActivity.class, last).setup().get();
        assertTrue(screenText(guide).contains(guide.getString(R.string.guide_title_start)));
        guide.findViewById(R.id.btn_log_in).performClick();
        assertEquals(LoginActivity.class.getName(), started(guide));
        guide.findViewById(R.id.btn_try_demo).performClick();
        assertEquals(SubscribeActivity.class.getName(), started(guide));
    }

    @Test
    public void loginSignsSeededUserInAndOpensMain() {
        LoginActivity login = signIn("secret123");
        // The login screen finishes only after a successful sign-in, so the start of MainActivity
        // is checked after that.
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        // The signed-in user must carry the token stored for the seeded admin row.
        assertEquals(admin().get("token").getAsString(), GlobalContext.getInstance().getCurrentUser().getToken());
    }

    @Test
    public void wrongPasswordKeepsNothingAndDemoProfileSignsIn() {
        LoginActivity login = signIn("wrong");
        // A wrong password is answered with a snackbar instead of a navigation, and no current
        // user is set.
        await(() -> snackbar(login) != null);
        assertEquals(login.getString(R.string.error_incorrect_data), snackbar(login));
        assertFalse(login.isFinishing());
        assertNull(GlobalContext.getInstance().getCurrentUser());

        // subscribe() is called before the demo button; the demo profile dialog then signs in
        // without a password.
        subscribe();
        login.findViewById(R.id.btn_demo).performClick();
        idle();
        fragment(login, DialogProfileDemo.class).getDialog().findViewById(R.id.btn_demo).performClick();
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("demo@company.example", GlobalContext.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void mainLoadsCompanyAndSettingAndOpensScreens() throws Exception {
        apiLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Country 47 and the company name are both waited for because the setting and the company
        // load separately after the main screen starts.
        await(() -> GlobalContext.getInstance().getSetting().getCountry_id() == 47 && screenText(main).contains("Taller Central"));
        GlobalContext app = GlobalContext.getInstance();
        assertEquals("Taller Central", app.getCompany().getName());
        assertEquals("$", app.getCurrency().getSymbol());
        assertEquals("$", app.getCurrencyDefault().getSymbol());
        assertNotNull(app.getCurrencyFormat());

        // The two arrays are parallel: each button must start the screen at the same index. Only
        // the printer button, index 1, attaches a PrinterDevice as the "item" extra.
        int[] buttons = {R.id.btn_profile, R.id.btn_printer, R.id.btn_service_package, R.id.btn_setting, R.id.btn_terms};
        Class<?>[] screens = {ProfileActivity.class, AddPrinterActivity.class, ServicePackageActivity.class,
                SettingGeneralActivity.class, TermsConditionsProformActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(i == 1, started.getSerializableExtra("item") instanceof PrinterDevice);
        }
    }

    @Test
    public void recoverPasswordSendsForKnownEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_email)).setText("admin@workshop.example");
        // The recover dialog is expected to copy the email already typed in the login form.
        DialogRecoverPassword recover = openRecover(login);
        assertEquals("admin@workshop.example", ((TextView) recover.getDialog().findViewById(R.id.tv_email)).getText().toString());
        Dialog answer = send(recover);
        assertTrue(text(answer).contains(login.getString(R.string.confirmation_email_message, "admin@workshop.example")));
        clickOk(answer);
        // After OK on a successful answer the recover dialog is gone, either dismissed or no
        // longer showing.
        assertFalse(recover.getDialog() != null && recover.getDialog().isShowing());
    }

    @Test
    public void recoverPasswordNotFoundFailureAndInvalidAddress() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogRecoverPassword recover = openRecover(login);
        TextView email = recover.getDialog().findViewById(R.id.tv_email);
        email.setText("nobody@workshop.example");
        Dialog answer = send(recover);
        assertTrue(text(answer).contains(login.getString(R.string.confirmation_email_fail_message, "nobody@workshop.example")));
        clickOk(answer);
        // After the not-found answer the recover dialog stays open, so the user can correct the
        // address.
        assertTrue(recover.getDialog().isShowing());

        // Nothing listens on port 1. The API URL is changed and the service set to null, and the
        // next request is expected to fail with the try-again message.
        GlobalContext.getInstance().setApi_url_V1("http://127.0.0.1:1/");
        ApiAdapter.setApiService(null);
        answer = send(recover);
        assertTrue(text(answer).contains(login.getString(R.string.tried_again_or_later, "nobody@workshop.example")));
        clickOk(answer);
        assertTrue(recover.getDialog().isShowing());

        email.setText("not-an-email");
        // The latest dialog is remembered so assertSame can show that an invalid address opens no
        // new one and only sets the field error.
        Dialog latest = ShadowDialog.getLatestDialog();
        recover.getDialog().findViewById(R.id.btn_recover_password).performClick();
        idle();
        assertEquals(login.getString(R.string.error_invalid_email), email.getError());
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changePasswordValidatesStoresAndCloses() throws Exception {
        apiLogin();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(screenText(profile).contains("Ana Admin"));
        assertTrue(screenText(profile).contains("admin@workshop.example"));
        profile.findViewById(R.id.btn_change_password).performClick();
        idle();
        DialogChangePassword change = fragment(profile, DialogChangePassword.class);
        TextView a = change.getDialog().findViewById(R.id.txt_password_a);
        TextView b = change.getDialog().findViewById(R.id.txt_password_b);
        android.view.View ok = change.getDialog().findViewById(R.id.btn_change_password);

        // Passwords that differ put the error on the second field only; two three-character values
        // put the minimum-length error on both.
        a.setText("abcdef");
        b.setText("abcdeg");
        ok.performClick();
        assertNull(a.getError());
        assertEquals(profile.getString(R.string.passwords_do_not_match), b.getError());
        a.setText("abc");
        b.setText("abd");
        ok.performClick();
        assertEquals(profile.getString(R.string.characters_minimum), a.getError());
        assertEquals(profile.getString(R.string.characters_minimum), b.getError());

        a.setText("newpass1");
        b.setText("newpass1");
        ok.performClick();
        // Success is shown in a separate answer dialog once the request returns.
        Dialog answer = awaitAnswer(change.getDialog());
        assertTrue(text(answer).contains(profile.getString(R.string.password_changed_correctly)));
        assertEquals("newpass1", admin().get("password").getAsString());
        // A real login with the new password proves it was stored, not only shown as changed.
        assertTrue(ApiAdapter.getApi().login("admin@workshop.example", "newpass1").execute().isSuccessful());
        clickOk(answer);
        assertFalse(change.getDialog() != null && change.getDialog().isShowing());
        // OK on the success answer closes both the change dialog and the profile screen.
        assertTrue(profile.isFinishing());
    }

    /**
     * Runs every task queued on the main looper, so clicks that post work take effect before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call sees a different start.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private LoginActivity signIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_email)).setText("admin@workshop.example");
        ((TextView) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Signs in directly through the API and stores the user, skipping the login screen for tests
     * that start on a later screen.
     */
    private void apiLogin() throws Exception {
        GlobalContext.getInstance().setUser(ApiAdapter.getApi().login("admin@workshop.example", "secret123").execute().body());
    }

    private JsonObject admin() {
        return backend.table("users").get(0).getAsJsonObject();
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Returns the first attached fragment of the given type, and fails the test with an
     * AssertionError when none is attached.
     */
    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static DialogRecoverPassword openRecover(LoginActivity login) {
        login.findViewById(R.id.tv_forgot_password).performClick();
        idle();
        return fragment(login, DialogRecoverPassword.class);
    }

    private static Dialog send(DialogFragment recover) {
        recover.getDialog().findViewById(R.id.btn_recover_password).performClick();
        return awaitAnswer(recover.getDialog());
    }

    /**
     * Waits until the latest dialog is neither the form that sent the request nor a
     * ProgressDialog, which leaves the dialog carrying the answer.
     */
    private static Dialog awaitAnswer(Dialog form) {
        await(() -> ShadowDialog.getLatestDialog() != form && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return screenText(dialog.getWindow().getDecorView());
    }

    /**
     * Presses the positive button of the answer dialog and drains the main looper so it closes
     * before the caller's checks.
     */
    private static void clickOk(Dialog answer) {
        ((AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
