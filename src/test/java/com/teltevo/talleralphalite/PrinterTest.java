/*
 * Drives AddPrinterActivity through its form, the way a user would: picking spinner rows, typing
 * text and pressing the save menu item, then checks the rows in the backend's `printers` table and
 * the in-use printer held by GlobalContext. Helpers at the bottom open the screen with a printer
 * passed as the "item" extra, after logging in through the API. Before returning it, they wait
 * until all three spinners have their rows loaded. Type, brand and paper-size choices change which
 * cards and fields are shown, and validation errors appear on the fields themselves.
 */
package com.teltevo.talleralphalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltevo.talleralphalite.activity.AddPrinterActivity;
import com.teltevo.talleralphalite.activity.LoginActivity;
import com.teltevo.talleralphalite.activity.MainActivity;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.dialog.DialogBluetoothDevice;
import com.teltevo.talleralphalite.model.printer.PrinterDevice;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class PrinterTest extends AppTest {

    @Test
    public void newEthernetPrinterIsSavedFromMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, R.id.txt_email, "admin@workshop.example");
        text(login, R.id.txt_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.btn_printer).performClick();
        // The add screen is built from the intent MainActivity started, so it receives whatever
        // extras the main screen passes.
        AddPrinterActivity a = loaded(Robolectric.buildActivity(AddPrinterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        text(a, R.id.txt_name, "Kitchen");
        // Row 1 of each spinner is stored as id 2: paper size 1 becomes printer_size_id 2 and type
        // 1 becomes printer_type_id 2, the Ethernet type that needs an IP.
        pick(a, R.id.sp_paper_size, 1);
        pick(a, R.id.sp_printer_type, 1);
        text(a, R.id.txt_ip_address, "192.168.0.50");
        shadowOf(a).clickMenuItem(R.id.item_save);
        await(a::isFinishing);
        // Row 1 is the new printer; row 0 already exists in the backend's printer table.
        JsonObject p = backend.table("printers").get(1).getAsJsonObject();
        assertEquals("Kitchen", p.get("name").getAsString());
        assertEquals(2, p.get("printer_type_id").getAsInt());
        assertEquals(2, p.get("printer_size_id").getAsInt());
        assertEquals("192.168.0.50", p.get("ethernet_printer_ip").getAsString());
        // Saving a new printer does not make it the in-use printer.
        assertNull(GlobalContext.getInstance().getPrinterDevice());
    }

    @Test
    public void storedPrinterOpensAsSavedAndSavesBackInUse() throws Exception {
        PrinterDevice d = stored();
        // Brand 2 hides the logo switch and leaves it unchecked, even for a stored printer.
        d.setBluetooth_printer_brand(2);
        AddPrinterActivity a = open(d);
        assertFalse(logo(a).isChecked());
        assertEquals(View.GONE, logo(a).getVisibility());
        // Type id 2 hides the Bluetooth card and fills the IP field from the stored printer.
        d.setPrinter_type_id(2);
        d.setEthernet_printer_ip("10.0.0.9");
        a = open(d);
        assertEquals(View.GONE, a.findViewById(R.id.cv_bluetooth).getVisibility());
        assertEquals("10.0.0.9", value(a, R.id.txt_ip_address));

        a = open(stored());
        // The stored printer's brand is adapter row 3, "Label printer", which is the brand that
        // shows the logo option.
        assertEquals("Label printer", ((BetterSpinner) a.findViewById(R.id.sp_brand)).getAdapter().getItem(3).toString());
        // The screen's text in layout order shows name, paper size, type, brand, device name and
        // address filled from the stored printer.
        assertTrue(screenText(a).contains("Counter\n58 mm\nBluetooth\nLabel printer\nPT-210\n00:11:22:33:44:55\n"));
        assertEquals(View.GONE, a.findViewById(R.id.cv_ethernet).getVisibility());
        assertTrue(logo(a).isShown() && logo(a).isChecked());
        text(a, R.id.txt_name, "Front desk");
        // Saving an existing printer updates its row, so the table still has one entry, and the
        // logo flag is sent as 1.
        shadowOf(a).clickMenuItem(R.id.item_save);
        await(a::isFinishing);
        assertEquals(1, backend.table("printers").size());
        JsonObject p = backend.table("printers").get(0).getAsJsonObject();
        assertEquals("Front desk", p.get("name").getAsString());
        assertEquals(1, p.get("bluetooth_printer_logo").getAsInt());
        // After updating, GlobalContext's in-use printer holds the new name.
        assertEquals("Front desk", GlobalContext.getInstance().getPrinterDevice().getName());
    }

    @Test
    public void typeShowsItsCardAndClearsConnectionAndBrandSetsLogo() throws Exception {
        AddPrinterActivity a = open(new PrinterDevice());
        // Type row 0 is Bluetooth: its card shows and the Ethernet card hides.
        pick(a, R.id.sp_printer_type, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_bluetooth).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cv_ethernet).getVisibility());
        pick(a, R.id.sp_brand, 3);
        logo(a).setChecked(true);
        assertTrue(logo(a).isShown());
        // Switching to brand 2 both hides the logo switch and clears its check; going back to
        // brand 3 shows it again unchecked.
        pick(a, R.id.sp_brand, 2);
        assertFalse(logo(a).isShown() || logo(a).isChecked());
        pick(a, R.id.sp_brand, 3);
        assertTrue(logo(a).isShown());
        text(a, R.id.txt_name_printer, "PT-210");
        text(a, R.id.txt_bluetooth_address, "00:11");
        // Changing type to Ethernet clears brand, device name and Bluetooth address, so stale
        // Bluetooth data is not saved with an IP printer.
        pick(a, R.id.sp_printer_type, 1);
        assertEquals(View.GONE, a.findViewById(R.id.cv_bluetooth).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_ethernet).getVisibility());
        assertEquals("", value(a, R.id.sp_brand) + value(a, R.id.txt_name_printer) + value(a, R.id.txt_bluetooth_address));
        text(a, R.id.txt_ip_address, "10.0.0.9");
        // Switching back clears the IP in the same way.
        pick(a, R.id.sp_printer_type, 0);
        assertEquals("", value(a, R.id.txt_ip_address));
    }

    @Test
    public void searchListsPairedDevicesAfterEnablingAndAPickFillsTheForm() throws Exception {
        // Bonded devices can only be read with BLUETOOTH_CONNECT granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice d1 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
        BluetoothDevice d2 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        shadowOf(d1).setName("PT-210");
        shadowOf(d2).setName("XP-58");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Order is kept by the LinkedHashSet, so the dialog lists PT-210 first and XP-58 second.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(d1, d2)));
        // With the adapter off, search must first ask the system to turn it on.
        shadowOf(adapter).setEnabled(false);
        AddPrinterActivity a = open(new PrinterDevice());
        pick(a, R.id.sp_printer_type, 0);
        a.findViewById(R.id.btn_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The enable request uses request code 62; the result below is delivered with the same
        // intent.
        assertEquals(62, request.requestCode);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        // Returning RESULT_OK with Bluetooth now on makes the activity open the device list
        // dialog.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        await(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ((DialogBluetoothDevice) a.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Each row shows the device name and address on two lines.
        assertEquals("XP-58\n00:11:22:33:44:02", dialog.getListView().getAdapter().getItem(1).toString());
        // Picking row 1 copies that device's name and address into the form.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("XP-58", value(a, R.id.txt_name_printer));
        assertEquals("00:11:22:33:44:02", value(a, R.id.txt_bluetooth_address));

        // Without a Bluetooth adapter, search shows a snackbar instead of a dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        a.findViewById(R.id.btn_search).performClick();
        await(() -> a.getString(R.string.no_bluetooth_adapter_available).equals(snackbar(a)));
    }

    @Test
    public void saveMarksMissingFieldsAndShowsRetryOnRefusal() throws Exception {
        AddPrinterActivity a = open(new PrinterDevice());
        // With an empty form, only name, paper size and type are flagged; Bluetooth fields are
        // checked only after type is chosen.
        shadowOf(a).clickMenuItem(R.id.item_save);
        for (int id : new int[]{R.id.txt_name, R.id.sp_paper_size, R.id.sp_printer_type})
            assertNotNull(error(a, id));
        assertNull(error(a, R.id.txt_name_printer));
        text(a, R.id.txt_name, "Kitchen");
        pick(a, R.id.sp_paper_size, 0);
        pick(a, R.id.sp_printer_type, 0);
        shadowOf(a).clickMenuItem(R.id.item_save);
        // With Bluetooth chosen, brand, device name and address become required and the name error
        // clears.
        for (int id : new int[]{R.id.sp_brand, R.id.txt_name_printer, R.id.txt_bluetooth_address})
            assertNotNull(error(a, id));
        assertNull(error(a, R.id.txt_name));
        pick(a, R.id.sp_printer_type, 1);
        shadowOf(a).clickMenuItem(R.id.item_save);
        // With Ethernet chosen, only the IP is required and the Bluetooth errors are gone.
        assertNotNull(error(a, R.id.txt_ip_address));
        assertNull(error(a, R.id.txt_name_printer));
        assertFalse(a.isFinishing());
        // None of the refused saves reached the backend: the table keeps its one seeded printer.
        assertEquals(1, backend.table("printers").size());

        PrinterDevice gone = stored();
        // Id 99 has no row in the backend, so the update is refused.
        gone.setId(99);
        AddPrinterActivity b = open(gone);
        shadowOf(b).clickMenuItem(R.id.item_save);
        // A refused save shows the retry snackbar, keeps the screen open and does not set an
        // in-use printer.
        await(() -> b.getString(R.string.something_wrong_try_again).equals(snackbar(b)));
        assertFalse(b.isFinishing());
        assertNull(GlobalContext.getInstance().getPrinterDevice());
    }

    private PrinterDevice stored() {
        // Reads backend row 0 as a PrinterDevice; each call gives a new copy, so tests can change
        // it freely.
        return new Gson().fromJson(backend.table("printers").get(0), PrinterDevice.class);
    }

    private AddPrinterActivity open(PrinterDevice device) throws Exception {
        // Logs in through the API directly so the screen has a user and token without going
        // through LoginActivity.
        GlobalContext.getInstance().setUser(ApiAdapter.getApi().login("admin@workshop.example", "secret123").execute().body());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPrinterActivity.class).putExtra("item", device);
        return loaded(Robolectric.buildActivity(AddPrinterActivity.class, intent).setup().get());
    }

    private static AddPrinterActivity loaded(AddPrinterActivity a) {
        // The spinners fill their adapters after the screen starts; the form is usable only once
        // type has 2 rows, paper size 2 and brand 4.
        await(() -> count(a, R.id.sp_printer_type) == 2 && count(a, R.id.sp_paper_size) == 2 && count(a, R.id.sp_brand) == 4);
        return a;
    }

    private static int count(Activity a, int id) {
        return ((BetterSpinner) a.findViewById(id)).getAdapter().getCount();
    }

    /**
     * Opens the dropdown, then commits the completion at `position`, which selects that adapter
     * row as a user tap would.
     */
    private static void pick(Activity a, int id, int position) {
        BetterSpinner spinner = a.findViewById(id);
        spinner.performClick();
        await(() -> true);
        spinner.onCommitCompletion(new CompletionInfo(0, position, null));
    }

    private static void text(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String value(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Null when the field shows no validation error.
     */
    private static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    private static CompoundButton logo(Activity a) {
        return a.findViewById(R.id.sp_logo);
    }

    /**
     * Returns the text of the snackbar shown in the window, or null when none is shown.
     */
    private static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }
}
