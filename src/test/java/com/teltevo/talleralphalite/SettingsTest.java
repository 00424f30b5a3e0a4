/*
 * Drives the settings screens end to end under Robolectric against the seeded backend from
 * AppTest: service packages, general settings with templates and tax, and the proforma terms
 * screen. Every test starts through open(), which signs in, lets the main screen load, then
 * presses one of its buttons and builds the activity it started. Helpers lay out RecyclerView
 * rows, fill the name dialog for packages, and simulate losing the network to read the snackbar.
 * Assertions check both the screen and the backend tables, so each change is seen as it was
 * stored. The last test swaps the API service, and it also checks what a destroyed screen leaves
 * behind.
 */
package com.teltevo.talleralphalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.talleralphalite.activity.LoginActivity;
import com.teltevo.talleralphalite.activity.MainActivity;
import com.teltevo.talleralphalite.activity.ServiceItemPackageActivity;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.api.io.ApiServiceClient;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.model.review.ReviewPackage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingsTest extends AppTest {

    /**
     * The unchecked cast is needed because the started class is known only from the intent's
     * component name at run time.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> open(int button) throws Exception {
        // Signs in through the real login form instead of setting the user directly, so the main
        // screen receives exactly the intent that login started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_email)).setText("admin@workshop.example");
        ((TextView) login.findViewById(R.id.txt_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes itself only after a successful sign-in, so waiting on isFinishing is what
        // guarantees the next started activity is MainActivity.
        await(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The setting screens read the setting and the company from GlobalContext, so the button
        // must not be pressed before both have loaded.
        await(() -> GlobalContext.getInstance().getSetting() != null && GlobalContext.getInstance().getCompanyMain() != null);
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Building from the captured intent passes any extras the main screen put on it. The
        // controller is returned, not the activity, so a test can later pause, stop and destroy
        // it.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    /**
     * Returns the item view shown at an adapter position. Without layout,
     * findViewHolderForAdapterPosition finds no holder and the call would throw a
     * NullPointerException.
     */
    private static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // With both specs 0, which is MeasureSpec.UNSPECIFIED, the list measures freely. The
        // layout then gives it 1000 by 4000 pixels, enough for the few rows these tests use.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Activity a, int list, int position) {
        return ((TextView) row(a, list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * A row counts as selected when its iv_select check mark is visible, which is how the template
     * lists show the current choice.
     */
    private static boolean marked(Activity a, int list, int position) {
        return row(a, list, position).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the package name dialog with the given view, checks the text it was prefilled with,
     * types the new name and presses OK. Pass "" for a new package, or the current name when
     * renaming. The dialog is returned so a caller can check whether it stayed open.
     */
    private static DialogFragment packageDialog(Activity a, View opener, String name, String shown) {
        opener.performClick();
        await(() -> true);
        java.util.List<androidx.fragment.app.Fragment> shownNow = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken to be the dialog the click just showed; an
        // earlier fragment in the manager would be picked wrongly if the order differed.
        DialogFragment d = (DialogFragment) shownNow.get(shownNow.size() - 1);
        TextView field = d.getDialog().findViewById(R.id.txt_name);
        assertEquals(shown, field.getText().toString());
        field.setText(name);
        d.getDialog().findViewById(R.id.ibtn_ok).performClick();
        await(() -> true);
        return d;
    }

    /**
     * Pretends the device went offline: with no active network, the CONNECTIVITY_ACTION broadcast
     * reaches any receiver the screen registered. The snackbar's text is returned, or null when no
     * snackbar exists, which is how a screen with no live receiver shows up.
     */
    private static String lostConnectionText(Activity a) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> true);
        TextView bar = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    /**
     * Reads the stored JSON of a backend table row directly, bypassing the API, so saved values
     * can be checked.
     */
    private JsonObject row(String table, int index) {
        return backend.table(table).get(index).getAsJsonObject();
    }

    @Test
    public void servicePackagesAreListedAddedRenamedAndOpened() throws Exception {
        Activity a = open(R.id.btn_service_package).get();
        // The two seeded packages arrive asynchronously, so the test waits for one name before
        // checking the other.
        await(() -> screenText(a).contains("Brake check"));
        assertTrue(screenText(a).contains("Basic maintenance"));
        // ly_container is expected to be visible only while the list is empty; with two packages
        // it stays gone.
        assertEquals(View.GONE, a.findViewById(R.id.ly_container).getVisibility());
        assertEquals(a.getString(R.string.no_internet_connection), lostConnectionText(a));

        packageDialog(a, a.findViewById(R.id.fab), "Oil change", "");
        // The third stored row confirms the create request was sent. The new name is expected at
        // the top of the list.
        await(() -> backend.table("review_packages").size() == 3 && name(a, R.id.rv_items, 0).equals("Oil change"));
        row(a, R.id.rv_items, 0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceItemPackageActivity.class.getName(), opened.getComponent().getClassName());
        // The opened screen receives the clicked package as a Serializable "item" extra; id 3 is
        // the one the backend gave the new row.
        ReviewPackage item = (ReviewPackage) opened.getSerializableExtra("item");
        assertEquals(3, item.getId());
        assertEquals("Oil change", item.getName());
        Activity shown = Robolectric.buildActivity(ServiceItemPackageActivity.class, opened).setup().get();
        assertTrue(screenText(shown).contains("Oil change"));

        // Position 2 is expected to show "Brake check", which the dialog must prefill, and the
        // rename lands in backend row 1.
        packageDialog(a, row(a, R.id.rv_items, 2).findViewById(R.id.ibtn_edit), "Brake service", "Brake check");
        await(() -> "Brake service".equals(row("review_packages", 1).get("name").getAsString()));
        await(() -> name(a, R.id.rv_items, 2).equals("Brake service"));
    }

    @Test
    public void emptyPackageListEmptyNameAndDeletingTheLast() throws Exception {
        // Removing index 1 before index 0 clears both rows; removing 0 first would shift the
        // second row down to 0 and make remove(1) fail on a one-element list.
        backend.table("review_packages").remove(1);
        backend.table("review_packages").remove(0);
        Activity a = open(R.id.btn_service_package).get();
        await(() -> a.findViewById(R.id.ly_container).getVisibility() == View.VISIBLE);

        // A name of only spaces is rejected: the dialog stays open with an error on the field, and
        // nothing reaches the backend.
        DialogFragment d = packageDialog(a, a.findViewById(R.id.fab), "  ", "");
        assertTrue(d.getDialog().isShowing());
        assertNotNull(((TextView) d.getDialog().findViewById(R.id.txt_name)).getError());
        assertEquals(0, backend.table("review_packages").size());
        // The refused dialog is still showing and has to be dismissed by hand before the FAB opens
        // a new one.
        d.dismiss();

        packageDialog(a, a.findViewById(R.id.fab), "Tyres", "");
        // Adding one package hides the empty-state container; deleting it below brings the
        // container back and leaves the adapter with 0 items.
        await(() -> backend.table("review_packages").size() == 1 && a.findViewById(R.id.ly_container).getVisibility() == View.GONE);
        row(a, R.id.rv_items, 0).findViewById(R.id.ibtn_delete).performClick();
        await(() -> backend.table("review_packages").size() == 0 && a.findViewById(R.id.ly_container).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_items)).getAdapter().getItemCount());
    }

    @Test
    public void generalSettingsShowAndSelectTemplates() throws Exception {
        Activity a = open(R.id.btn_setting).get();
        await(() -> screenText(a).contains("Compact order") && screenText(a).contains("Photo review"));
        // The seeded tax is shown with two decimals, so a stored 13 shows as "13.00".
        assertEquals("13.00", ((TextView) a.findViewById(R.id.txt_tax)).getText().toString());
        assertEquals("1.0", ((TextView) a.findViewById(R.id.tv_version_name)).getText().toString());
        // A width above zero shows the version label was really laid out, not just given text.
        assertTrue(a.findViewById(R.id.tv_version_name).getWidth() > 0);
        // Both template lists start with their first entry marked and only that one.
        assertTrue(marked(a, R.id.rv_orden_template, 0) && !marked(a, R.id.rv_orden_template, 1));
        assertTrue(marked(a, R.id.rv_review_template, 0) && !marked(a, R.id.rv_review_template, 1));

        // Picking the second review template saves review_template_id 4 while order_template_id
        // stays 1, so only the changed choice is sent.
        row(a, R.id.rv_review_template, 1).performClick();
        await(() -> row("settings", 0).get("review_template_id").getAsInt() == 4);
        assertEquals(1, row("settings", 0).get("order_template_id").getAsInt());
        await(() -> marked(a, R.id.rv_review_template, 1));
        assertFalse(marked(a, R.id.rv_review_template, 0));
        assertTrue(marked(a, R.id.rv_orden_template, 0));
        assertEquals(a.getString(R.string.success_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taxIsSavedWithTheSettingAndNoChangeJustCloses() throws Exception {
        Activity a = open(R.id.btn_setting).get();
        // With nothing edited, saving closes the screen immediately, with no request to wait for.
        shadowOf(a).clickMenuItem(R.id.item_save);
        assertTrue(a.isFinishing());

        // A fresh instance without the intent from the main screen; the test expects it to still
        // load and show the tax field.
        Activity b = Robolectric.buildActivity(a.getClass()).setup().get();
        ((TextView) b.findViewById(R.id.txt_tax)).setText("15");
        shadowOf(b).clickMenuItem(R.id.item_save);
        // Saving tax 15 updates the company row and the company held in GlobalContext, while the
        // setting's review template (3) and the company name stay as seeded. The screen stays open
        // after saving a change.
        await(() -> row("companies", 0).get("tax").getAsFloat() == 15f);
        assertEquals(15f, GlobalContext.getInstance().getCompany().getTax(), 0);
        assertEquals(3, row("settings", 0).get("review_template_id").getAsInt());
        assertEquals("Taller Central", row("companies", 0).get("name").getAsString());
        assertFalse(b.isFinishing());
    }

    @Test
    public void proformaTermsLoadAndSaveWithTheSaveItem() throws Exception {
        Activity a = open(R.id.btn_terms).get();
        await(() -> screenText(a).contains("Proforma terms"));
        assertTrue(((CompoundButton) a.findViewById(R.id.sw_show_terms_and_conditions)).isChecked());
        assertEquals("Prices are valid for 15 days.", ((TextView) a.findViewById(R.id.txt_terms_and_conditions)).getText().toString());
        // The terms screen also reacts to the network loss by showing the no-connection snackbar.
        assertEquals(a.getString(R.string.no_internet_connection), lostConnectionText(a));

        ((TextView) a.findViewById(R.id.txt_title)).setText("Quote terms");
        ((CompoundButton) a.findViewById(R.id.sw_show_terms_and_conditions)).setChecked(false);
        // Saving through the menu item closes the screen only once the save has finished, hence
        // the wait on isFinishing.
        shadowOf(a).clickMenuItem(R.id.item_save);
        await(a::isFinishing);
        JsonObject terms = row("terms", 0);
        // One terms row both before and after shows that the existing terms were updated and not
        // inserted again, keeping type_conditions_id 3.
        assertEquals(1, backend.table("terms").size());
        assertEquals("Quote terms", terms.get("title").getAsString());
        assertEquals(0, terms.get("show_terms_and_conditions").getAsInt());
        assertEquals(3, terms.get("type_conditions_id").getAsInt());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void termsThatFailedToLoadCloseWithoutSaving() throws Exception {
        Activity a = open(R.id.btn_terms).get();
        await(() -> screenText(a).contains("Proforma terms"));
        // The count of reported errors is taken first so the wait below notices only the new one.
        int errors = backend.table("android_errors").size();
        // An expired token makes the second instance's load fail, which the test detects by a new
        // row in android_errors.
        row("users", 0).addProperty("token", "expired");
        Activity b = Robolectric.buildActivity((Class<Activity>) a.getClass()).setup().get();
        await(() -> backend.table("android_errors").size() > errors);
        // The real token is put back before leaving, so any save attempted on back would succeed
        // and show up in the title check below.
        row("users", 0).addProperty("token", GlobalContext.getInstance().getCurrentUser().getToken());
        // When the terms never loaded, back closes the screen at once and the stored title stays
        // "Proforma terms".
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertEquals("Proforma terms", row("terms", 0).get("title").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void termsUpAndBackSaveAndOnlyAnAnswerOfOneCloses() throws Exception {
        ActivityController<Activity> c = open(R.id.btn_terms);
        Activity a = c.get();
        await(() -> screenText(a).contains("Proforma terms"));
        ((TextView) a.findViewById(R.id.txt_title)).setText("Up terms");
        // Up does not close the screen immediately: the edited title is saved first, and the
        // screen finishes only after that.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertFalse(a.isFinishing());
        await(a::isFinishing);
        assertEquals("Up terms", row("terms", 0).get("title").getAsString());

        ActivityController<Activity> cb = Robolectric.buildActivity((Class<Activity>) a.getClass()).setup();
        Activity b = cb.get();
        await(() -> screenText(b).contains("Up terms"));
        ((TextView) b.findViewById(R.id.txt_title)).setText("Back terms");
        // With the token expired, back tries to save and fails: an error is reported and the
        // screen stays open with the typed title kept. Once the token is restored, a second back
        // saves and closes.
        row("users", 0).addProperty("token", "expired");
        b.onBackPressed();
        await(() -> backend.table("android_errors").size() > 0);
        assertFalse(b.isFinishing());
        assertEquals("Back terms", ((TextView) b.findViewById(R.id.txt_title)).getText().toString());
        row("users", 0).addProperty("token", GlobalContext.getInstance().getCurrentUser().getToken());
        b.onBackPressed();
        await(b::isFinishing);
        assertEquals("Back terms", row("terms", 0).get("title").getAsString());

        // Both earlier screens are destroyed first so that only the next instance can have a
        // connectivity receiver or a loading dialog.
        c.pause().stop().destroy();
        cb.pause().stop().destroy();
        // A load whose answer never comes back is still pending when the screen is destroyed.
        ApiAdapter.setApiService(new Retrofit.Builder().baseUrl(backend.getWorkshopUrl()).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(answer -> { }).build().create(ApiServiceClient.class));
        // The callback executor above discards every callback, so this instance's load never gets
        // an answer and its loading dialog stays up.
        ActivityController<Activity> cd = Robolectric.buildActivity((Class<Activity>) a.getClass()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the screen must dismiss the pending loading dialog and unregister every
        // connectivity receiver. Then the simulated network loss produces no snackbar even on an
        // earlier screen, so lostConnectionText returns null.
        cd.pause().stop().destroy();
        assertFalse(loading.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        assertNull(lostConnectionText(b));
    }
}
