package com.teltevo.talleralphalite;

import static com.teltevo.talleralphalite.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltevo.talleralphalite.activity.AddClientActivity;
import com.teltevo.talleralphalite.activity.ClientActivity;
import com.teltevo.talleralphalite.activity.PaymentPosActivity;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.model.CashAdmin;
import com.teltevo.talleralphalite.model.client.Client;
import com.teltevo.talleralphalite.model.company.Company;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.model.credit.Credit;
import com.teltevo.talleralphalite.model.invoice.Invoice;
import com.teltevo.talleralphalite.model.order.RepairOrder;
import com.teltevo.talleralphalite.model.setting.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Drives PaymentPosActivity against the test backend for invoice, repair order and credit
 * payments. session() logs in through the API adapter, loads the company and settings, forces the
 * country and picks cash drawer 4, and start() opens the screen for one OPTION with one serialized
 * item. Each test then taps keypad keys and switches, reads amounts and snackbar messages,
 * confirms dialogs, hands results from ClientActivity or AddClientActivity back by hand, and
 * checks what the backend stored through row(). Totals such as 108, 95 and 226 follow from the
 * fixed invoice() and order() values.
 */
public class PaymentPosTest extends AppTest {
    /**
     * Reads the lenient JSON used below, with unquoted keys and single-quoted strings.
     */
    static final Gson G = new Gson();
    /**
     * Client 1, with electronic invoicing on.
     */
    static final String CARLOS = "{id:1,name:'Carlos Rojas',email:'carlos@mail.example',is_electronic_invoice:1}";

    static void session(int country) throws Exception {
        GlobalContext g = GlobalContext.getInstance();
        // Calls run synchronously with execute(); the login token authorizes the company and
        // setting reads.
        User u = ApiAdapter.getApi().login("admin@workshop.example", "secret123").execute().body();
        g.setUser(u);
        Company c = ApiAdapter.getApi().getCompanyById(u.getToken(), 1).execute().body();
        g.setCompany(c);
        g.setCurrency(c.getCurrency());
        g.setCurrencyDefault(c.getCurrency());
        Setting s = ApiAdapter.getApi().getSetting(u.getToken(), 1).execute().body();
        // Overrides the backend's country so each test picks the flow: 47 shows the economic
        // activity code, 1 hides it.
        s.setCountry_id(country);
        g.setSetting(s);
        // Drawer 4 is the cash_id the sent invoices and orders carry.
        g.setCashAdmin(G.fromJson("{id:4,name:'Drawer 4'}", CashAdmin.class));
    }

    static Invoice invoice(String client, int type) {
        // With subtotal 100, tax 13 and exoneration 5 a taxed client's total is 100 + 13 - 5 =
        // 108; for an exempt client the tax is dropped, giving 95.
        return G.fromJson("{subtotal:100,total_tax:13,total_exonerate:5,payment_type_id:" + type + ",client:" + client + "}", Invoice.class);
    }

    static PaymentPosActivity start(int option, String key, Serializable item) {
        // OPTION picks the flow: these tests use 10 with an invoice, 9 with a repair order, and 11
        // or 12 with a credit.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaymentPosActivity.class).putExtra("OPTION", option).putExtra(key, item);
        return Robolectric.buildActivity(PaymentPosActivity.class, i).setup().get();
    }

    static void tap(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
        // One idle after all the clicks lets their posted work run.
        await(() -> true);
    }

    static String tx(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String snack(Activity a) {
        return snack(a.getWindow().getDecorView());
    }

    static String snack(View v) {
        // Depth-first; a snackbar text found later in child order replaces an earlier one, and the
        // result is empty when none is shown.
        String s = v.getId() == com.google.android.material.R.id.snackbar_text ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String c = snack(((ViewGroup) v).getChildAt(i));
            if (!c.isEmpty()) s = c;
        }
        return s;
    }

    static void yes() {
        // Waits until an AlertDialog is the latest dialog and showing, then confirms it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    JsonObject row(String table, int i) {
        // The i-th record the backend stored in that table.
        return backend.table(table).get(i).getAsJsonObject();
    }

    @Test
    public void posSaleSendsMethodsAndReturnsInvoiceId() throws Exception {
        session(47);
        PaymentPosActivity a = start(10, "item", invoice(CARLOS, 1));
        // Country 47 loads activity codes from the backend; the spinner text appears once they
        // arrive.
        await(() -> tx(a, sp_activity_code).equals("502001 - Vehicle repair"));
        assertEquals("$108.00", tx(a, tv_total));
        assertEquals("Drawer 4", tx(a, tv_cash_name));
        // Turns card payment on, types 10 into the card amount, moves to the reference field and
        // types 77 there.
        tap(a, sw_card, btn_1, btn_0, txt_reference_number_card, btn_7, btn_7);
        // Cash stays at the full 108, so 108 + 10 paid leaves 10 to give back.
        assertEquals("$118.00", tx(a, txt_amount_payment_total));
        assertEquals("$10.00", tx(a, tv_amount_refund));
        tap(a, btn_do_invoice);
        await(a::isFinishing);
        // The activity returns the new invoice's id.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("invoice_id", 0));
        String sent = row("invoices", 0).toString();
        // The sent invoice marks both methods, splits 10 card and 108 cash, keeps drawer 4 and
        // reference 77, and carries activity code 2.
        for (String f : new String[]{"_card\":\"1\",\"payed_with_cash\":\"1\"", "\"amount_card\":\"10.0\",\"amount_cash\":\"108.0\"", "\"cash_id\":\"4\",\"reference_card_number\":\"77\"", "\"total\":108.0,", "\"economic_activity_code_id\":2"})
            assertTrue(f, sent.contains(f));
        // electronic_bill_type is added to the stored invoice after the screen closes, so it is
        // awaited separately.
        await(() -> row("invoices", 0).has("electronic_bill_type"));
        assertEquals(4, row("invoices", 0).get("electronic_bill_type").getAsInt());
    }

    @Test
    public void keypadAndSwitchesForExemptClient() throws Exception {
        session(1);
        PaymentPosActivity a = start(10, "item", invoice("{id:2,name:'Maria Solis',is_exempt:1}", 1));
        assertEquals(View.GONE, a.findViewById(ly_container_activity_code).getVisibility());
        assertEquals("$95.00", tx(a, tv_total));
        // C clears the cash amount down to the bare symbol.
        tap(a, btn_c);
        assertEquals("$", tx(a, txt_amount_cash));
        // A second point is ignored: 1, 2, ., 5, . gives 12.5.
        tap(a, btn_1, btn_2, btn_point, btn_5, btn_point);
        assertEquals("$12.5", tx(a, txt_amount_cash));
        // The difference 95 - 12.50 = 82.50 appears in tv_amount_refund.
        assertEquals("$12.50|$82.50", tx(a, txt_amount_payment_total) + "|" + tx(a, tv_amount_refund));
        // Each x removes one character: 12.5, 12., 12, then 1.
        tap(a, ibtn_x, ibtn_x, ibtn_x);
        assertEquals("$1", tx(a, txt_amount_cash));
        // Removing the last digit drops the symbol too.
        tap(a, ibtn_x);
        assertEquals("", tx(a, txt_amount_cash));
        // 9 in cash, then card on with 500 typed into the card field: 500 + 9 = 509.
        tap(a, btn_9, sw_card, btn_5, btn_00);
        assertEquals("$500|$509.00", tx(a, txt_amount_card) + "|" + tx(a, txt_amount_payment_total));
        // Turning card off clears its amount and removes it from the total.
        tap(a, sw_card);
        assertEquals("|$9.00", tx(a, txt_amount_card) + "|" + tx(a, txt_amount_payment_total));
        // Credit shows the end-date fields and relabels the difference as the new total: 95 - 9 =
        // 86.
        tap(a, sw_credit);
        assertEquals(View.VISIBLE, a.findViewById(lay_end_credit).getVisibility());
        assertEquals(a.getString(R.string.new_total_amount) + "|$86.00", tx(a, tv_payment_type) + "|" + tx(a, tv_amount_refund));
        // Counted turns credit off again and restores the refund label.
        tap(a, sw_counted);
        assertEquals(View.GONE, a.findViewById(lay_end_credit).getVisibility());
        assertEquals(a.getString(R.string.amount_refund), tx(a, tv_payment_type));
    }

    @Test
    public void refusalsThenCreditSaleTakesClientFromClientActivity() throws Exception {
        session(47);
        // Client id 0 is the walk-in client.
        PaymentPosActivity a = start(10, "item", invoice("{id:0,name:'Walk-in'}", 1));
        // Turning cash off leaves no payment method.
        tap(a, sw_cash, btn_do_invoice);
        assertEquals(a.getString(R.string.payment_method_required), snack(a));
        // Cash back on with 5, less than the 108 total.
        tap(a, sw_cash, btn_5, btn_do_invoice);
        assertEquals(a.getString(R.string.payment_amount_must_be_high_than_total), snack(a));
        // Credit on with no end date.
        tap(a, sw_credit, btn_do_invoice);
        assertEquals(a.getString(R.string.end_credit_date_required), snack(a));
        tap(a, txt_end_credit);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based, so month 0 shows as 01 in the dd/MM/yyyy text.
        d.updateDate(2030, 0, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals("15/01/2030", tx(a, txt_end_credit));
        // 200 paid toward a credit sale is more than the 108 owed.
        tap(a, btn_c, btn_2, btn_0, btn_0, btn_do_invoice);
        assertEquals(a.getString(R.string.amount_payment_cant_be_high_than_amount_paid), snack(a));
        // 50 on credit leads to a confirmation; accepting it opens ClientActivity for a result.
        tap(a, btn_c, btn_5, btn_0, sw_counted, sw_credit, btn_do_invoice);
        yes();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ClientActivity.class.getName(), pick.getComponent().getClassName());
        ClientActivity c = Robolectric.buildActivity(ClientActivity.class, pick).setup().get();
        ListView list = c.findViewById(lv_clients);
        // Waits for the backend's two clients; position 0 is client 1.
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        // Delivers the picked client back as the activity result.
        shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("Carlos Rojas", tx(a, tv_client_name));
        tap(a, btn_do_invoice);
        await(a::isFinishing);
        JsonObject inv = row("invoices", 0).getAsJsonObject("invoice");
        assertEquals(1, inv.getAsJsonObject("client").get("id").getAsInt());
        assertEquals(2, inv.get("payment_type_id").getAsInt());
        // 50 paid against 108 leaves an amount_change of 50 - 108 = -58.
        assertEquals(-58, inv.get("amount_change").getAsDouble(), 0.001);
    }

    @Test
    public void electronicBillForUnsetClientEditsItInAddClientActivity() throws Exception {
        session(47);
        // Client 2 has an empty email; with electronic billing on, invoicing leads to a
        // confirmation that opens AddClientActivity.
        PaymentPosActivity a = start(10, "item", invoice("{id:2,name:'Maria Solis',email:'',is_exempt:1}", 1));
        tap(a, sw_electronic_bill, btn_do_invoice);
        yes();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        // action_type 2 opens the client for editing.
        assertEquals(2, edit.getIntExtra("action_type", 0));
        AddClientActivity e = Robolectric.buildActivity(AddClientActivity.class, edit).setup().get();
        ((TextView) e.findViewById(txt_email)).setText("maria@mail.example");
        shadowOf(e).clickMenuItem(item_save);
        await(e::isFinishing);
        // Saving sets the stored client's electronic invoicing flag.
        assertEquals(1, row("clients", 1).get("is_electronic_invoice").getAsInt());
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // The client returned by AddClientActivity updates the screen.
        assertEquals("maria@mail.example", tx(a, tv_client_email));
        tap(a, btn_do_invoice);
        await(() -> backend.table("invoices").size() == 1 && row("invoices", 0).has("electronic_bill_type"));
        assertEquals(1, row("invoices", 0).get("electronic_bill_type").getAsInt());
    }

    static RepairOrder order(int id, String client) {
        // The screen rounds each amount to two decimals: 150.004 and 50.004 give a 200 subtotal,
        // 26.004 gives a 26 tax, and the total is 226.
        return G.fromJson("{id:" + id + ",vehicle:{vehicle_id:1},bill_to:'Walk-in',client:" + client
                + ",sub_total_e:150.004,sub_total_g:50.004,tax:26.004,discount:10}", RepairOrder.class);
    }

    @Test
    public void repairOrderInvoicesWithFeedback() throws Exception {
        session(1);
        // The order is set as current in GlobalContext as well as passed in the intent.
        GlobalContext.getInstance().setCurrent_order(order(1, CARLOS));
        PaymentPosActivity a = start(9, "order", order(1, CARLOS));
        assertEquals("$226.00", tx(a, tv_total));
        tap(a, sw_feedback, btn_do_invoice);
        await(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("invoice_id", 0));
        String sent = row("invoices", 0).getAsJsonObject("order").toString();
        // The sent order carries a discount of 20, the rounded subtotal and total, drawer 4, the
        // feedback flag and no activity code for country 1.
        for (String f : new String[]{"\"discount\":20.0,", "\"sub_total\":200.0,", "\"total\":226.0,", "\"cash_id\":4,", "\"send_feedback\":1,", "\"economic_activity_code_id\":0"})
            assertTrue(f, sent.contains(f));
        // Invoicing moves the stored order to state 2.
        assertEquals(2, row("orders", 0).get("state").getAsInt());
        await(() -> row("invoices", 0).has("is_with_feedback"));
        // The feedback flag reaches the stored invoice after the screen closes.
        assertEquals("1", row("invoices", 0).get("is_with_feedback").getAsString());
    }

    @Test
    public void exemptClientOrderIsSentWithoutTax() throws Exception {
        session(1);
        RepairOrder o = order(1, "{id:2,name:'Maria Solis',is_exempt:1}");
        GlobalContext.getInstance().setCurrent_order(o);
        PaymentPosActivity a = start(9, "order", o);
        // An exempt client pays no tax, only the 200 subtotal.
        assertEquals("$200.00", tx(a, tv_total));
        tap(a, btn_do_invoice);
        await(a::isFinishing);
        assertEquals(0, row("invoices", 0).getAsJsonObject("order").get("total_tax").getAsDouble(), 0.001);
    }

    @Test
    public void repairOrderStateClientLinkAndFailedInvoice() throws Exception {
        session(47);
        // Invoicing order 2 ends with the finished_order toast and the screen closing.
        PaymentPosActivity done = start(9, "order", order(2, CARLOS));
        tap(done, btn_do_invoice);
        await(done::isFinishing);
        assertEquals(done.getString(R.string.finished_order), ShadowToast.getTextOfLatestToast());
        // An order with client id 0, so the electronic bill asks for a client.
        RepairOrder o = order(1, "{id:0}");
        GlobalContext.getInstance().setCurrent_order(o);
        PaymentPosActivity a = start(9, "order", o);
        tap(a, sw_electronic_bill, btn_do_invoice);
        yes();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("item", G.fromJson("{id:2,name:'Maria Solis'}", Client.class)));
        // Picking client 2 fails: the current order keeps client 0 and select_client_fail is
        // shown.
        await(() -> GlobalContext.getInstance().getCurrent_order().getClient().getId() == 0);
        assertEquals(a.getString(R.string.select_client_fail), ShadowToast.getTextOfLatestToast());
        tap(a, btn_do_invoice);
        yes();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("item", G.fromJson(CARLOS, Client.class)));
        await(() -> tx(a, tv_client_name).equals("Carlos Rojas"));
        // Picking client 1 links it to the stored order.
        assertEquals(1, row("orders", 0).get("client_id").getAsInt());
        // Order 99 is unknown to the backend, so invoicing fails with a retry message whose action
        // closes the screen.
        PaymentPosActivity lost = start(9, "order", order(99, CARLOS));
        tap(lost, btn_do_invoice);
        await(() -> snack(lost).equals(lost.getString(R.string.something_wrong_try_again)));
        ((View) lost.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        assertTrue(lost.isFinishing());
    }

    @Test
    public void payOneCredit() throws Exception {
        session(1);
        // Option 11 pays the first stored credit, whose balance is 500.
        PaymentPosActivity a = start(11, "credit", G.fromJson(row("credits", 0), Credit.class));
        assertEquals("$500.00", tx(a, tv_total));
        tap(a, sw_cash, btn_do_invoice);
        assertEquals(a.getString(R.string.payment_method_required), snack(a));
        // Cash back on but no amount typed.
        tap(a, sw_cash, btn_do_invoice);
        assertEquals(a.getString(R.string.amount_payment_required), snack(a));
        // Paying 200 leaves 500 - 200 = 300, both in the backend and in the returned credit.
        tap(a, btn_2, btn_00, btn_do_invoice);
        await(a::isFinishing);
        assertEquals(300, row("credits", 0).get("current_credit_balance").getAsDouble(), 0.001);
        assertEquals(300, ((Credit) shadowOf(a).getResultIntent().getSerializableExtra("credit")).getCurrent_credit_balance(), 0.001);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payAllCreditsOfClient() throws Exception {
        session(1);
        // Option 12 pays across the client's credits.
        PaymentPosActivity a = start(12, "credit", G.fromJson(row("credits", 0), Credit.class));
        // 600 clears the first credit and leaves 100 on the second, both in the returned list and
        // in the backend.
        tap(a, btn_6, btn_00, btn_do_invoice);
        await(a::isFinishing);
        ArrayList<Credit> back = (ArrayList<Credit>) shadowOf(a).getResultIntent().getSerializableExtra("item_list");
        assertEquals(0, back.get(0).getCurrent_credit_balance(), 0.001);
        assertEquals(100, back.get(1).getCurrent_credit_balance(), 0.001);
        assertEquals(100, row("credits", 1).get("current_credit_balance").getAsDouble(), 0.001);
    }
}
