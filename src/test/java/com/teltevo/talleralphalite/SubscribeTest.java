/*
 * Exercises the subscription screen and the demo dialog on the login screen against the seeded
 * backend from AppTest. Before subscribing, every role button asks the user to subscribe first,
 * and the form validates its fields, refuses an email already subscribed and reports when the
 * manager API cannot be reached. After subscribing, the role buttons sign in as demo accounts. The
 * remaining tests cover back, up, help and purchase links, calling, the chat link and the license
 * text. Helpers fill the form fields in a fixed order, read the next started activity and join
 * stored subscription fields so one assertion checks several.
 */
package com.teltevo.talleralphalite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltevo.talleralphalite.activity.LoginActivity;
import com.teltevo.talleralphalite.activity.SubscribeActivity;
import com.teltevo.talleralphalite.activity.UserGuideActivity;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.config.Countries;
import com.teltevo.talleralphalite.utility.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SubscribeTest extends AppTest {

    /**
     * The four role buttons, in the order that matches the demo accounts in
     * subscribedRoleButtonsSignIn.
     */
    private static final int[] ROLES = {R.id.btn_demo, R.id.btn_foreman, R.id.btn_mechanic, R.id.btn_resection};

    private static SubscribeActivity open() {
        return Robolectric.buildActivity(SubscribeActivity.class).setup().get();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Values fill name, email, phone and last name in that order; passing fewer leaves the later
     * fields as they were.
     */
    private static void fill(View root, String... values) {
        int[] ids = {R.id.txt_name, R.id.txt_email, R.id.txt_phone, R.id.txt_last_name};
        for (int i = 0; i < values.length; i++) ((EditText) root.findViewById(ids[i])).setText(values[i]);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Gives the short class name of the next started activity, or its data string for a link
     * intent with no component, or null when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Joins the named fields of the first subscription row with a '|' after each, so two fields
     * give "a|b|".
     */
    private String stored(String... names) {
        JsonObject row = backend.table("subscriptions").get(0).getAsJsonObject();
        StringBuilder s = new StringBuilder();
        for (String name : names) s.append(row.get(name).getAsString()).append('|');
        return s.toString();
    }

    /**
     * Gives "form" or "users" when just one of the two panels is visible, and "both" when both are
     * visible or both are hidden.
     */
    private static String panel(Activity a) {
        boolean form = a.findViewById(R.id.ly_subscribe).getVisibility() == View.VISIBLE;
        return form == (a.findViewById(R.id.ly_users).getVisibility() == View.VISIBLE) ? "both" : form ? "form" : "users";
    }

    private static String email() {
        return GlobalContext.getInstance().getCurrentUser().getEmail();
    }

    private static void yes(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The subscribe-first message with the app name inserted, as shown when a role is tried before
     * subscribing.
     */
    private static String subscribeFirst(Context c) {
        return c.getString(R.string.before_continuing_subscribe, c.getString(R.string.app_name));
    }

    @Test
    public void unsubscribedFormSubscribesAndShowsUsers() {
        for (int role : ROLES) {
            SubscribeActivity a = open();
            click(root(a), role);
            assertTrue(screenText(a).contains(subscribeFirst(a)));
        }
        SubscribeActivity a = open();
        assertEquals("form", panel(a));
        fill(root(a), "Ana", "ana@mail.example", "88887777", "Perez");
        click(root(a), R.id.btn_subscribe);
        // The stored is_active preference turning 1 is the sign that the subscription went
        // through.
        await(() -> PreferenceUtil.readIntegerFromPreferences("is_active") == 1);
        String code = "+" + Countries.COUNTRIES.get(229).getDialCode();
        // The phone is stored with the code of the country at spinner position 229, and first and
        // last name are joined with a space.
        assertEquals("ana@mail.example|" + code + "|88887777|Ana Perez|1|", stored("email", "code", "phone", "name", "from_app_id"));
        yes(ShadowDialog.getLatestDialog());
        // The users panel appears only after the confirmation is accepted and a delay; two seconds
        // of looper time covers it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("users", panel(a));
    }

    @Test
    public void formRulesRefusalFailureAndDialCode() {
        SubscribeActivity a = open();
        assertEquals(229, ((Spinner) a.findViewById(R.id.mSpinner)).getSelectedItemPosition());
        click(root(a), R.id.btn_subscribe);
        // Submitting an empty form puts an error on each of the four fields.
        for (int id : new int[]{R.id.txt_name, R.id.txt_last_name, R.id.txt_email, R.id.txt_phone})
            assertNotNull(error(a, id));
        fill(root(a), "Ana", "ana@mail", "8888", "Perez");
        click(root(a), R.id.btn_subscribe);
        assertNotNull(error(a, R.id.txt_email));
        assertEquals(0, backend.table("subscriptions").size());
        String retry = a.getString(R.string.something_wrong_try_again);
        // A subscription already stored with this email makes the request fail: the retry message
        // appears and no second row is added.
        backend.table("subscriptions").add(JsonParser.parseString("{id: 1, email: 'ana@mail.example'}"));
        fill(root(a), "Ana", "ana@mail.example");
        click(root(a), R.id.btn_subscribe);
        await(() -> screenText(a).contains(retry));
        assertEquals(1, backend.table("subscriptions").size());
        SubscribeActivity b = open();
        // Pointing the manager API at a closed port and resetting the service, the test expects
        // the next subscription to fail with the retry message and is_active to stay 0.
        PreferenceUtil.saveStringToPreferences("api_manager_url", "http://127.0.0.1:1/");
        ApiAdapterTallerAlphaManager.setApiService(null);
        fill(root(b), "Ana", "luis@mail.example", "8888", "Perez");
        click(root(b), R.id.btn_subscribe);
        await(() -> screenText(b).contains(retry));
        assertEquals(0, PreferenceUtil.readIntegerFromPreferences("is_active"));
        // Once the SIM reports a country, a newly opened screen preselects that country in the
        // spinner and shows its dial code.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cr");
        SubscribeActivity c = open();
        assertEquals("+506", text(c, R.id.tv_country_code));
        assertEquals("CR", Countries.COUNTRIES.get(((Spinner) c.findViewById(R.id.mSpinner)).getSelectedItemPosition()).getCode());
    }

    @Test
    public void subscribedRoleButtonsSignIn() throws Exception {
        subscribe();
        String[] accounts = {"demo", "demo.foreman", "demo.mechanic", "demo.reception"};
        for (int i = 0; i < ROLES.length; i++) {
            SubscribeActivity a = open();
            assertEquals("users", panel(a));
            click(root(a), ROLES[i]);
            // Each role signs in and finishes the screen, so the started MainActivity and the
            // current user's email are checked after that.
            await(a::isFinishing);
            assertEquals(".activity.MainActivity", next(a));
            assertEquals(accounts[i] + "@workshop.example", email());
        }
        // Changing the password of users row 1 makes the demo button's sign-in fail with the
        // incorrect-data message, and nothing is started.
        backend.table("users").get(1).getAsJsonObject().addProperty("password", "changed");
        SubscribeActivity a = open();
        click(root(a), R.id.btn_demo);
        await(() -> screenText(a).contains(a.getString(R.string.error_incorrect_data)));
        assertNull(next(a));
        // A workshop API that signs in, but only after a second, so the cancel comes first.
        okhttp3.mockwebserver.MockWebServer slow = new okhttp3.mockwebserver.MockWebServer();
        // The response is delayed one second, so the progress dialog can be cancelled before the
        // answer arrives.
        slow.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"id\": 3, \"token\": \"t\"}").setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS));
        GlobalContext.getInstance().setApi_url_V1(slow.url("/").toString());
        ApiAdapter.setApiService(null);
        SubscribeActivity b = open();
        b.findViewById(R.id.btn_foreman).performClick();
        ShadowDialog.getLatestDialog().cancel();
        // await waits on the clock for two seconds, past the delayed answer, to show that a
        // cancelled sign-in starts nothing even when the answer arrives.
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
        assertNull(next(b));
        slow.shutdown();
    }

    @Test
    public void otherControls() {
        subscribe();
        // Pass 0 uses the up button and pass 1 the back key. Both must leave the subscription
        // active, clear the stored API URL, restore the default login URL and reopen the guide on
        // its last page.
        for (int way = 0; way < 2; way++) {
            SubscribeActivity a = open();
            if (way == 0) shadowOf(a).clickMenuItem(android.R.id.home);
            else a.onBackPressed();
            assertEquals(1, PreferenceUtil.readIntegerFromPreferences("is_active"));
            assertEquals("", PreferenceUtil.readStringFromPreferences("api_url"));
            assertEquals("https://workshop-api.example/app/public/api/v1/", GlobalContext.getInstance().getLoginUrlV1());
            Intent guide = shadowOf(a).getNextStartedActivity();
            assertEquals(UserGuideActivity.class, shadowOf(guide).getIntentClass());
            assertEquals(UserGuideActivity.NUM_FRAGMENTS, guide.getIntExtra("position", -1));
            assertTrue(a.isFinishing());
        }
        SubscribeActivity a = open();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_help));
        assertEquals(".activity.HelpUserActivity", next(a));
        click(root(a), R.id.tv_to_buy);
        assertEquals(".activity.PayPalActivity", next(a));
        click(root(a), R.id.btn_help);
        // The help and buy buttons open web links, so next() returns their data strings.
        assertEquals("https://www.youtube.com/watch?v=jKe8VCSjVN0", next(a));
        click(root(a), R.id.btn_to_buy);
        assertEquals("http://www.shop-one.example/", next(a));
        click(root(a), R.id.btn_call);
        Intent dial = shadowOf(a).getNextStartedActivity();
        // Calling opens the dialer with the number pre-filled and does not place the call.
        assertEquals(Intent.ACTION_DIAL + " tel:20000000", dial.getAction() + " " + dial.getDataString());
        click(root(a), R.id.btn_whatsapp);
        // The chat link carries the phone number and a prefilled message made from the plans text
        // and the app name.
        Uri whatsapp = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("50660000000", whatsapp.getQueryParameter("phone"));
        assertEquals(a.getString(R.string.i_want_to_know_the_plans) + " " + a.getString(R.string.app_name) + "!", whatsapp.getQueryParameter("text"));
        assertEquals(a.getString(R.string.you_don_t_have_a_license), text(a, R.id.tv_have_a_license_in));
        click(root(a), R.id.tv_log_in);
        assertEquals(".activity.RegisterLicenseActivity", next(a));
        // Going to the license screen also finishes this screen.
        assertTrue(a.isFinishing());
        // In landscape the license label uses the variant that includes the app name.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(a.getString(R.string.you_don_t_have_a_license_in, a.getString(R.string.app_name)), text(open(), R.id.tv_have_a_license_in));
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Opens the demo dialog from the login screen and returns its window's root view. The dialog
     * fragment is looked up by the tag the app gives it.
     */
    private static View demoDialog(LoginActivity login) {
        click(root(login), R.id.btn_demo);
        return ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("")).getDialog().getWindow().getDecorView();
    }

    /**
     * True while the demo dialog fragment is still attached to the login screen.
     */
    private static boolean dialogOpen(LoginActivity login) {
        return login.getSupportFragmentManager().findFragmentByTag("") != null;
    }

    @Test
    public void demoDialogOnLogin() {
        LoginActivity login = login();
        View root = demoDialog(login);
        click(root, R.id.btn_mechanic);
        // Before subscribing, a role in the demo dialog shows the subscribe-first message inside
        // the dialog.
        assertTrue(screenText(root).contains(subscribeFirst(login)));
        fill(root, "Ana", "ana@mail.example", "88887777");
        click(root, R.id.btn_subscribe);
        await(() -> PreferenceUtil.readIntegerFromPreferences("is_active") == 1);
        // The dialog's form has no last name, so only the first name is stored; the email field is
        // cleared after subscribing.
        assertEquals("Ana|1|", stored("name", "from_app_id"));
        assertEquals("", ((EditText) root.findViewById(R.id.txt_email)).getText().toString());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Until the confirmation is accepted, pressing a role starts nothing. Accepting it signs
        // in with the demo account.
        click(root, R.id.btn_foreman);
        assertNull(next(login));
        yes(confirm);
        await(login::isFinishing);
        assertEquals(".activity.MainActivity", next(login));
        assertEquals("demo@company.example", email());

        LoginActivity again = login();
        // Once subscribed, a role signs in at once and the dialog closes.
        click(demoDialog(again), R.id.btn_mechanic);
        assertFalse(dialogOpen(again));
        await(again::isFinishing);
        assertEquals("demo.mechanic@company.example", email());
        int[] links = {R.id.btn_help, R.id.btn_to_buy};
        String[] urls = {"https://www.youtube.com/watch?v=jKe8VCSjVN0", "http://www.product-a.example/"};
        // The help and buy links in the demo dialog open their URLs and close the dialog; the buy
        // link here differs from the subscription screen's.
        for (int i = 0; i < 2; i++) {
            LoginActivity l = login();
            click(demoDialog(l), links[i]);
            assertEquals(urls[i], next(l));
            assertFalse(dialogOpen(l));
        }
    }
}
