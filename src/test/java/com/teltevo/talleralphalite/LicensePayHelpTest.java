package com.teltevo.talleralphalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teltevo.talleralphalite.activity.HelpUserActivity;
import com.teltevo.talleralphalite.activity.PayPalActivity;
import com.teltevo.talleralphalite.activity.RegisterLicenseActivity;
import com.teltevo.talleralphalite.activity.SubscribeActivity;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.utility.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Opens three screens linked from SubscribeActivity the way a user reaches them and checks each
 * outcome: a refused license leaves nothing stored, PayPal reports an unfinished payment, and help
 * shows the app's help text. from() clicks the link, or selects it through the options menu for
 * help, then launches whatever intent SubscribeActivity started, extras included.
 */
public class LicensePayHelpTest extends AppTest {

    /**
     * The cast is unchecked because the activity class is known only from the started intent's
     * component name.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T from(int link) throws Exception {
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // Help is an options-menu item, not a view, so it is delivered through
        // onOptionsItemSelected.
        if (link == R.id.item_help) subscribe.onOptionsItemSelected(new RoboMenuItem(link));
        else subscribe.findViewById(link).performClick();
        Intent intent = shadowOf(subscribe).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void licenceIsRefusedAndNothingStored() throws Exception {
        // Undoes the custom URL that AppTest stored, putting the app back on its default address.
        PreferenceUtil.removePreference("api_url");
        GlobalContext.getInstance().setIs_default_url_V1(true);
        RegisterLicenseActivity a = from(R.id.tv_log_in);
        EditText serial = a.findViewById(R.id.txt_serial);
        // An empty serial puts an error on the field.
        a.findViewById(R.id.btn_register).performClick();
        assertNotNull(serial.getError());
        serial.setText("ABC-123-XYZ");
        a.findViewById(R.id.btn_register).performClick();
        await(() -> screenText(a).contains(a.getString(R.string.license_refused)));
        // Concatenating both reads checks at once that neither the serial nor an api_url was
        // saved.
        assertEquals("", PreferenceUtil.readStringFromPreferences("serial") + PreferenceUtil.readStringFromPreferences("api_url"));
        // The login URL stays on the default address after the refusal.
        assertEquals("https://workshop-api.example/app/public/api/v1/", GlobalContext.getInstance().getLoginUrlV1());
    }

    @Test
    public void payPalSaysUnpaid() throws Exception {
        PayPalActivity a = from(R.id.tv_to_buy);
        // The message is checked right after the click, without waiting on the looper.
        a.findViewById(R.id.btn_pay).performClick();
        assertTrue(screenText(a).contains(a.getString(R.string.payment_not_completed)));
    }

    @Test
    public void helpShowsText() throws Exception {
        HelpUserActivity a = from(R.id.item_help);
        assertTrue(screenText(a).contains(a.getString(R.string.help_user_text, a.getString(R.string.app_name))));
    }
}
