/*
 * Tests the PDF helpers, the warning dialog, the permission and preference rules, the
 * resource-string lookups and the reporting of failed API calls, each in its own Robolectric
 * activity. PDF tests first write a fixed byte fixture into external storage and then check that
 * it reaches the print adapter or the share intents unchanged. The rule tests go straight through
 * static utilities and the GlobalContext singleton. Error-report tests read rows from the
 * `android_errors` table of the inherited fake backend after failing screen loads.
 */
package com.teltevo.talleralphalite;

import static com.teltevo.talleralphalite.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.*;
import android.print.*;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.*;
import com.teltevo.talleralphalite.activity.ServicePackageActivity;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.dialog.proforma.DialogWarning;
import com.teltevo.talleralphalite.model.company.*;
import com.teltevo.talleralphalite.model.proforma.Proforma;
import com.teltevo.talleralphalite.utility.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;

public class PdfAndRulesTest extends AppTest {

    /**
     * Fixture written as every test PDF; the print and share tests compare output against these
     * exact bytes.
     */
    private static final byte[] PDF = "%PDF-1.4 orden 7\n%%EOF".getBytes();

    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Reads a private field by reflection; pass a null owner for a static field, as `pdf` does for
     * the FileProvider cache.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Writes the fixture under external storage at the given relative path, creating parent
     * folders, and returns that file.
     */
    private File pdf(String relative) throws Exception {
        // FileProvider keeps the first root it saw; each test has its own storage directory.
        ((Map<?, ?>) field(FileProvider.class, null, "sCache")).clear();
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), PDF);
        return file;
    }

    @Test
    public void printJobWritesThePdfBytes() throws Exception {
        AppCompatActivity activity = activity();
        Object[] job = new Object[2];
        // Dynamic proxy for the hidden print service: it copies the first two arguments of a
        // `print` call, the job name and the printer-side adapter wrapper, into `job`, and returns
        // null for every call.
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (p, m, a) -> {
                    if (m.getName().equals("print")) System.arraycopy(a, 0, job, 0, 2);
                    return null;
                });
        // Hidden PrintManager constructor wired to the proxy, so printJob's call lands in `job`
        // and not in a real print spooler.
        PrintManager printManager = new PrintManager(activity, service, 0, 0);
        File file = pdf(PDFUtility.PDF_FILE_ORDER);
        // Wrapper context that hands out the fake PrintManager for PRINT_SERVICE and defers every
        // other service to the activity.
        PDFUtility.printJob(new ContextWrapper(activity) {
            @Override
            public Object getSystemService(String name) {
                return Context.PRINT_SERVICE.equals(name) ? printManager : super.getSystemService(name);
            }
        }, file.getPath(), "Orden 7");
        assertEquals("Orden 7", job[0]);
        // The captured object wraps the adapter printJob built; its `mDocumentAdapter` field is
        // the app's adapter, which is then driven directly.
        PrintDocumentAdapter adapter = (PrintDocumentAdapter) field(job[1].getClass(), job[1], "mDocumentAdapter");

        File out = File.createTempFile("print", ".pdf");
        PageRange[][] written = new PageRange[1][];
        // The adapter writes into this descriptor, which is backed by a temp file so the written
        // bytes can be read back.
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE);
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                written[0] = pages;
            }
        });
        // A full-document write must report ALL_PAGES and copy the source PDF byte for byte.
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);
        assertArrayEquals(PDF, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void sharesSendTheFileByEmailOrWhatsApp() throws Exception {
        AppCompatActivity activity = activity();
        File file = pdf(PDFUtility.PDF_FILE_INVOICE);
        // Shares by file name, not full path; the email chooser's wrapped intent carries the
        // target.
        PDFUtility.shareDoct(activity, PDFUtility.PDF_FILE_INVOICE, "ana@mail.cr", "2024-05-01 10:00", "BCR123", "Factura 7");
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the fourth argument followed directly by the third, so "BCR123" +
        // "2024-05-01 10:00" gives "BCR1232024-05-01 10:00".
        assertEquals("message/rfc822|ana@mail.cr|BCR1232024-05-01 10:00|Factura 7", email.getType() + "|"
                + email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + "|" + email.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + email.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.teltevo.talleralphalite.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/TallerAlpha/factura.pdf"));
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));

        // With a Mexican SIM, the number " 55-1234.56 78 " loses spaces, dashes and dots and gets
        // the 52 prefix, giving jid 525512345678.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("mx");
        PDFUtility.sharewhatsApp(activity, PDFUtility.PDF_FILE_INVOICE, " 55-1234.56 78 ");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("525512345678@s.whatsapp.net", sent.getStringExtra("jid"));
        // WhatsApp gets the same content URI as the email share.
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // This variant takes a full path and always uses the 506 prefix, whatever the SIM country.
        PDFUtility.sharewhatsApp506(activity, file.getPath(), "8888-1234");
        assertEquals("50688881234@s.whatsapp.net", shadowOf(activity).getNextStartedActivity().getStringExtra("jid"));

        // From here Robolectric only starts intents that resolve to an activity, so the WhatsApp
        // package counts as missing and a toast is expected instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        PDFUtility.sharewhatsApp506(activity, file.getPath(), "8888-1234");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.whatsapp_no_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogWarningShowsTheProformaAndReportsOk() {
        AppCompatActivity activity = activity();
        int[] confirmed = {-1};
        // Only the proforma number is needed; the dialog shows it with a leading space.
        Proforma proforma = new Gson().fromJson("{\"proform_number\":\"P-0042\"}", Proforma.class);
        DialogWarning[] dialogs = {new DialogWarning(), new DialogWarning()};
        for (DialogWarning dialog : dialogs) {
            // Both dialogs get the same callback and index 3; only the OK button should pass that
            // index back.
            dialog.setProforma(index -> confirmed[0] = index, proforma, 3, R.string.order_canceled);
            dialog.show(activity.getSupportFragmentManager(), "warning");
            await(dialog::isResumed);
            TextView number = dialog.getDialog().findViewById(R.id.tv_proforma_id), message = dialog.getDialog().findViewById(R.id.tv_msj);
            assertEquals(" P-0042|Canceled", number.getText() + "|" + message.getText());
        }
        // Cancel closes the first dialog without calling back, so `confirmed` stays at its -1
        // marker.
        dialogs[0].getDialog().findViewById(R.id.ibtn_cancel).performClick();
        await(() -> !dialogs[0].isAdded());
        assertEquals(-1, confirmed[0]);
        dialogs[1].getDialog().findViewById(R.id.ibtn_ok).performClick();
        await(() -> !dialogs[1].isAdded());
        assertEquals(3, confirmed[0]);
    }

    @Test
    public void permissionsMatchTrimmedSlugsAndSurviveSaving() {
        // One stored slug has spaces around it, to show that matching trims both the stored slug
        // and the requested one.
        GlobalContext.getInstance().setPermissions(new ArrayList<>(Arrays.asList(new Permission("order.view"), new Permission(" proforma.edit "))));
        for (int pass = 0; pass < 2; pass++) {
            assertTrue(PermissionUser.isPermission("proforma.edit "));
            assertTrue(PermissionUser.isPermission(new String[]{"client.delete", " proforma.edit"}));
            // A missing slug fails; for arrays one match is enough, and "order" does not match
            // "order.view", so matching is whole-slug, not prefix.
            assertFalse(PermissionUser.isPermission("proforma.delete"));
            assertFalse(PermissionUser.isPermission(new String[]{"client.delete", "order"}));
            // The second pass runs after the in-memory list is set to null and expects the same
            // answers, so the permissions must come back from saved state.
            GlobalContext.getInstance().setPermissions(null);
        }
    }

    @Test
    public void rememberPasswordStoresDemoUsersOnlyForItsCodes() {
        PreferenceUtil.saveStringToPreferences("remember_password", "kept");
        // A code outside the three below leaves the stored value untouched.
        PreferenceUtil.rememberPassword("777-777-778");
        assertEquals("kept", PreferenceUtil.readStringFromPreferences("remember_password"));
        // Each of these codes replaces the stored value with JSON whose "result" array holds four
        // demo users, the fourth being the reception account.
        for (String code : new String[]{"777-777-777", "2YR-RAD-JJI", "QHA-JVN-JYC"}) {
            PreferenceUtil.removePreference("remember_password");
            PreferenceUtil.rememberPassword(code);
            JsonArray users = new Gson().fromJson(PreferenceUtil.readStringFromPreferences("remember_password"), JsonObject.class).getAsJsonArray("result");
            assertEquals(4, users.size());
            assertEquals("demo.recepcion@workshop.example", users.get(3).getAsJsonObject().get("email").getAsString());
        }
        PreferenceUtil.saveIntegerToPreferences("printer", 2);
        PreferenceUtil.removePreference("remember_password");
        // Removing one key leaves other keys alone, and a missing string reads as "".
        assertEquals("|2", PreferenceUtil.readStringFromPreferences("remember_password") + "|" + PreferenceUtil.readIntegerFromPreferences("printer"));
        // The no-argument form clears every preference, so the integer falls back to 0.
        PreferenceUtil.removePreference();
        assertEquals(0, PreferenceUtil.readIntegerFromPreferences("printer"));
    }

    @Test
    public void resourceStringsMapStatusesTitlesAndSteps() {
        // Array position is the status code passed in; positions outside the mapped range,
        // including 0 here, return the `empty` string id.
        int[] status = {empty, empty, finalized, order_canceled, empty};
        int[] proforma = {inactive, porform_active, empty};
        // Chart indexes 1 to 15 each map to a title, and index 15 reuses `mini_stock_orders`; 0
        // and 16 give `empty`.
        int[] charts = {empty, total_orders, sales_total_orders, active_credit_orders,
                pending_orders, invoice_orders, mini_stock_orders, stock_negative_ordes,
                car_care, sold_products, popular_products, orders_by_state,
                frequent_services, performance_by_mechanic, credits_per_client,
                mini_stock_orders, empty};
        // Order step ids 0 to 13 map to prompts, with `prompt_invoice` at both 8 and 13; 14 gives
        // `empty`.
        int[] steps = {prompt_car_history, prompt_choose_style, car_details,
                prompt_choose_parts, prompt_choose_photos, prompt_damages_to_repair,
                prompt_client_signature, title_activity_car_repair, prompt_invoice,
                title_parts_car, straightening_painting, select_customer,
                authorized, prompt_invoice, empty};
        for (int i = 0; i < status.length; i++) assertEquals(status[i], ResourceStringUtility.getOrderStatus(i));
        for (int i = 0; i < proforma.length; i++) assertEquals(proforma[i], ResourceStringUtility.getProfromStatus(i));
        for (int i = 0; i < charts.length; i++) assertEquals(charts[i], ResourceStringUtility.getChartTitle(i));
        for (int i = 0; i < steps.length; i++) assertEquals(steps[i], ResourceStringUtility.getOrderStepId(i));
    }

    /**
     * Joins the named fields of one error row, each followed by '|', so three fields give
     * "a|b|c|".
     */
    private String report(int row, String... fields) {
        JsonObject error = backend.table("android_errors").get(row).getAsJsonObject();
        StringBuilder text = new StringBuilder();
        for (String field : fields) text.append(error.get(field).getAsString()).append('|');
        return text.toString();
    }

    @Test
    public void failedCallsAreReportedToTheManager() {
        // A user with an expired token makes the screen's first API call fail with HTTP 401.
        GlobalContext.getInstance().setUser(new Gson().fromJson(
                "{\"id\":1,\"email\":\"admin@workshop.example\",\"token\":\"expired\",\"company_id\":1}", User.class));
        ServicePackageActivity screen = Robolectric.buildActivity(ServicePackageActivity.class).setup().get();
        await(() -> backend.table("android_errors").size() == 1);
        // The report names the activity class without its package, the failing method, the user's
        // email and "response" as the catch name.
        assertEquals("activity.ServicePackageActivity|getReviewPackage|admin@workshop.example|response|",
                report(0, "class", "method", "name", "catch_name"));
        assertTrue(report(0, "error", "request").matches("401 .*\\|.*/review/get_review_package\\?token=expired.*"));
        // A failed load is reported but leaves the screen open.
        assertFalse(screen.isFinishing());

        GlobalContext.getInstance().setApi_url_V1("http://127.0.0.1:1/");
        // With the cached service cleared, the next call goes to port 1 on localhost, where the
        // connection is refused, as the reported api_url confirms.
        ApiAdapter.setApiService(null);
        screen = Robolectric.buildActivity(ServicePackageActivity.class).setup().get();
        await(() -> backend.table("android_errors").size() == 2);
        // A connection failure is reported with the exception's simple class name and the base URL
        // in use.
        assertEquals("getReviewPackage|ConnectException|http://127.0.0.1:1/|", report(1, "method", "catch_name", "api_url"));
        assertFalse(screen.isFinishing());
    }
}
