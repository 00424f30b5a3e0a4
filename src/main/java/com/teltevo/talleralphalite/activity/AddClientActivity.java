/*
 * Lets the user edit an existing Client passed in the launching Intent and send the changes to the
 * server. onCreate reads the extras, closes the screen unless action_type is 2 and a client is
 * present, and then fills the fields. The save menu item runs isValidate and, only if that passes,
 * save. save copies the fields back into the same Client object, shows a progress dialog that
 * cannot be cancelled and enqueues updateClient. A reply body of 1 returns the edited Client to
 * the caller under "client" with RESULT_OK; any other outcome keeps the screen open with an error
 * message.
 */
package com.teltevo.talleralphalite.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.model.client.Client;
import com.teltevo.talleralphalite.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Edits the Client handed in as "item" ("action_type" 2), saves it on the server and returns it as "client". */
public class AddClientActivity extends AppCompatActivity {
    private EditText txt_name;
    private EditText txt_email;
    private EditText txt_phone;
    private EditText txt_identification;
    private SwitchCompat sw_electronic_invoice;
    private ProgressDialog pd_loading;
    /**
     * Set only from the "item" extra in onCreate. save changes this instance before sending it, so
     * after a failed update it still holds the edited values.
     */
    private Client client;
    /**
     * Stays 0 when there are no extras or no "action_type" key, which makes onCreate finish the
     * screen.
     */
    private int action_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_name = findViewById(R.id.txt_name);
        txt_email = findViewById(R.id.txt_email);
        txt_phone = findViewById(R.id.txt_phone);
        txt_identification = findViewById(R.id.txt_identification);
        sw_electronic_invoice = findViewById(R.id.sw_electronic_invoice);

        boolean is_electronic_bill = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action_type = extras.getInt("action_type", 0);
            is_electronic_bill = extras.getBoolean("is_electronic_bill", false);
            client = (Client) extras.getSerializable("item");
        }
        // Only editing an existing client (action_type 2) is offered.
        if (action_type != 2 || client == null) {
            // Returning right after finish stops the field-filling below from dereferencing a null
            // client.
            finish();
            return;
        }
        txt_name.setText(client.getName());
        txt_email.setText(client.getEmail());
        txt_phone.setText(client.getPhone());
        txt_identification.setText(client.getIdentification());
        // The switch starts on if the caller asked for electronic billing or the client already
        // has it. A false extra therefore never turns off a client's stored setting.
        sw_electronic_invoice.setChecked(is_electronic_bill || client.isElectronicInvoice());
    }

    /**
     * Clears old errors first so a corrected field loses its mark, then runs every check without
     * stopping, so all faulty fields are flagged at once. The name must not be empty. The email
     * may be blank only while the electronic-invoice switch is off, and when it is given it must
     * pass Utility.IS_EMAIL. Example: a blank email with the switch on gets required_field, and
     * "abc" with the switch off gets error_invalid_email.
     */
    private boolean isValidate() {
        boolean isValidate = true;
        txt_name.setError(null);
        txt_email.setError(null);
        String email = txt_email.getText().toString().trim();
        if (Utility.IS_EMPTY_OR_NULL(txt_name)) {
            txt_name.setError(getString(R.string.required_field));
            isValidate = false;
        }
        if (Utility.IS_EMPTY_OR_NULL(email)) {
            if (sw_electronic_invoice.isChecked()) {
                txt_email.setError(getString(R.string.required_field));
                isValidate = false;
            }
        } else if (!Utility.IS_EMAIL(email)) {
            txt_email.setError(getString(R.string.error_invalid_email));
            isValidate = false;
        }
        return isValidate;
    }

    /**
     * Expects isValidate to have passed. It trims every text field, maps the switch to 1 or 0, and
     * blocks input with a dialog that cannot be cancelled until a callback dismisses it.
     */
    private void save() {
        client.setName(txt_name.getText().toString().trim());
        client.setEmail(txt_email.getText().toString().trim());
        client.setPhone(txt_phone.getText().toString().trim());
        client.setIdentification(txt_identification.getText().toString().trim());
        client.setIs_electronic_invoice(sw_electronic_invoice.isChecked() ? 1 : 0);
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
        ApiAdapter.getApi().updateClient(Config.getToken(), client).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                hiddenDialog();
                // Only a successful HTTP status with a body equal to 1 counts as saved, and
                // Integer.valueOf(1).equals avoids unboxing a null body. A successful reply whose
                // body is 0 or null goes to the error branch.
                if (response.isSuccessful() && Integer.valueOf(1).equals(response.body())) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("client", client);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Utility.SHOW_MESSAGE_OK(txt_name, R.string.something_wrong_try_again);
                    // A successful status with an unexpected body shows the message but is not
                    // logged through SERVER_ERROR.
                    if (!response.isSuccessful())
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "save");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                hiddenDialog();
                Utility.SHOW_MESSAGE_OK(txt_name, R.string.something_wrong_try_again);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "save");
            }
        });
    }

    /**
     * Called first in both callbacks. The null and isShowing checks make it harmless when no
     * dialog was created or it is already gone.
     */
    private void hiddenDialog() {
        if (pd_loading != null && pd_loading.isShowing()) pd_loading.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_save:
                // A failed check leaves the error marks on the fields and sends nothing.
                if (isValidate()) save();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
