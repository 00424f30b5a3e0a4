package com.teltevo.talleralphalite;

import static com.teltevo.talleralphalite.R.id.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.teltevo.talleralphalite.dialog.DialogChooseDateTime;
import com.teltevo.talleralphalite.dialog.DialogHelper;
import com.teltevo.talleralphalite.dialog.pos.DialogExoneration;
import com.teltevo.talleralphalite.model.invoice.Invoice;
import com.teltevo.talleralphalite.serializer.DateSerializer;
import com.teltevo.talleralphalite.utility.PatternFormatUtility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exercises DialogExoneration inside a bare AppCompatActivity with a session loaded for one
 * country. show() parses the invoice JSON, wires a listener that copies its six arguments into
 * got, and shows the dialog at once, while v and click reach into the dialog's own window. For
 * country 47 the dialog loads document types from the backend, validates date and percentage,
 * clamps the percentage and offers a date picker and help; for countries 79 and 1 those fields are
 * hidden and the listener gets type 0 and an empty company.
 */
public class ExonerationTest extends AppTest {
    /**
     * The listener's six values in order, type, number, company, date, percentage, exonerated;
     * null until it fires.
     */
    Object[] got;
    AppCompatActivity host;

    /**
     * Registers DateSerializer so stored dates in the invoice JSON parse;
     * executePendingTransactions makes the dialog exist before it is returned.
     */
    DialogExoneration show(int country, String invoice) throws Exception {
        PaymentPosTest.session(country);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogExoneration d = DialogExoneration.newInstance(new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create().fromJson(invoice, Invoice.class));
        d.setListener((type, number, company, date, percentage, exonerated) -> got = new Object[]{type, number, company, date, percentage, exonerated});
        d.show(host.getSupportFragmentManager(), "exoneration");
        host.getSupportFragmentManager().executePendingTransactions();
        return d;
    }

    static TextView v(DialogExoneration d, int id) {
        return d.getDialog().findViewById(id);
    }

    static void click(DialogExoneration d, int id) {
        d.getDialog().findViewById(id).performClick();
        // Runs the main looper once so work posted by the click takes effect.
        await(() -> true);
    }

    @Test
    public void country47LoadsTypesValidatesAndHandsValuesToListener() throws Exception {
        DialogExoneration d = show(47, "{document_type:2,company_name:'ACME',exoneration_registry:'AL-1'}");
        // Country 47 fetches document types from the backend; the spinner shows type 2's name once
        // they arrive.
        await(() -> v(d, sp_documente_type).getText().toString().equals("Diplomatic exemption"));
        assertEquals(View.GONE, d.getDialog().findViewById(tvl_exonerated).getVisibility());
        // With no date or percentage, OK sets required errors on both, keeps the dialog open and
        // does not call the listener.
        click(d, ibtn_ok);
        String required = host.getString(R.string.required_field);
        assertEquals(required, v(d, tv_date).getError().toString());
        assertEquals(required, v(d, tv_percentage).getError().toString());
        assertNull(got);
        assertTrue(d.getDialog().isShowing());
        // 150 is out of range: the field is reset to 100.00 and invalid_percentage is shown in the
        // dialog's window.
        v(d, tv_percentage).setText("150");
        await(() -> true);
        assertEquals("100.00", v(d, tv_percentage).getText().toString());
        assertEquals(host.getString(R.string.invalid_percentage), PaymentPosTest.snack(d.getDialog().getWindow().getDecorView()));
        click(d, tv_date);
        DialogChooseDateTime picker = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (f instanceof DialogChooseDateTime) picker = (DialogChooseDateTime) f;
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        String shown = v(d, tv_date).getText().toString();
        click(d, ibtn_help);
        // The help dialog is a child fragment of the exoneration dialog.
        DialogHelper help = (DialogHelper) d.getChildFragmentManager().getFragments().get(0);
        assertEquals(host.getString(R.string.document_number_helper), ((TextView) help.getDialog().findViewById(tv_msj)).getText().toString());
        click(d, ibtn_ok);
        // Type, number and company come from the invoice, the percentage keeps its clamped text,
        // and exonerated is empty for this country; got[3] is checked apart because its value
        // comes from the picker.
        assertArrayEquals(new Object[]{2, "AL-1", "ACME", "100.00", ""}, new Object[]{got[0], got[1], got[2], got[4], got[5]});
        assertEquals(shown, PatternFormatUtility.GET_DATE_FORMAT_US_12((Date) got[3]));
        // A valid OK dismisses the dialog.
        assertNull(d.getDialog());
    }

    @Test
    public void closingBeforeTypesArriveAndStoredDateHandedBack() throws Exception {
        DialogExoneration closed = show(47, "{document_type:2}");
        // Kept so its visibility can still be read after the dialog closes.
        View wheel = closed.getDialog().findViewById(pw_loading);
        closed.getDialog().findViewById(ibtn_cancel).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // The loading wheel is hidden once the answer arrives, even though the dialog was already
        // cancelled.
        await(() -> wheel.getVisibility() == View.GONE);
        DialogExoneration d = show(47, "{document_type:2,company_name:'ACME',exoneration_registry:'AL-1',percentage:13,date_exoneration:'2026-03-01 09:30:00'}");
        await(() -> v(d, sp_documente_type).getText().length() > 0);
        click(d, ibtn_ok);
        // With no date picked, OK hands back the invoice's stored date_exoneration, parsed with
        // the serializer's format.
        assertEquals(new SimpleDateFormat(DateSerializer.FORMAT, Locale.US).parse("2026-03-01 09:30:00"), got[3]);
    }

    @Test
    public void otherCountriesHideTypeCompanyAndDate() throws Exception {
        // Countries 79 and 1 share the reduced form; only the number field's hint differs.
        for (int country : new int[]{79, 1}) {
            // Reset each round so values from the previous country can't satisfy the check.
            got = null;
            DialogExoneration d = show(country, "{exoneration_registry:'R-9',exoneration_order:'EX-1',percentage:50}");
            for (int id : new int[]{ly_documente_type, tv_company_name, tv_date, ibtn_help, pw_loading})
                assertEquals(View.GONE, d.getDialog().findViewById(id).getVisibility());
            assertEquals(View.VISIBLE, d.getDialog().findViewById(tvl_exonerated).getVisibility());
            String hint = ((TextInputLayout) d.getDialog().findViewById(tvl_number_document)).getHint().toString();
            assertEquals(host.getString(country == 79 ? R.string.no_exempt_registration : R.string.document_number), hint);
            // No await here: nothing is loaded from the network, so the listener runs during the
            // click.
            d.getDialog().findViewById(ibtn_ok).performClick();
            // Type 0 and an empty company, the percentage as entered without decimals, and
            // exonerated taken from exoneration_order.
            assertArrayEquals(new Object[]{0, "R-9", "", "50", "EX-1"}, new Object[]{got[0], got[1], got[2], got[4], got[5]});
        }
    }
}
