/*
 * Loads the company's type-3 terms into a switch and two text fields, and sends them back when the
 * user leaves. loadTermConditions runs once from onCreate, and a successful response goes to
 * bindTermConditions. That method replaces the termsConditions object and sets is_loaded.
 * saveTermConditions copies the fields into that same object, so any value the form does not show
 * is sent back exactly as loaded. Both requests share one progress field, pd_loading, which
 * onDestroy also dismisses.
 */
package com.teltevo.talleralphalite.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.model.company.TermsConditions;
import com.teltevo.talleralphalite.utility.ConnectivityUtility;
import com.teltevo.talleralphalite.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the company's terms and conditions of type 3. Home, the save item and back all save. The
 * screen closes only when the server answers 1, so a failed save leaves it open with the edits
 * intact. When the terms could not be loaded they close it without saving, so blank fields never
 * replace the stored terms.
 */
public class TermsConditionsProformActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat sw_show_terms_and_conditions;
    private EditText txt_title;
    private EditText txt_terms_and_conditions;
    private TermsConditions termsConditions;
    private ProgressDialog pd_loading;
    /**
     * Only bindTermConditions sets this; while it is false, a save just closes the screen.
     */
    private boolean is_loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions_proform);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sw_show_terms_and_conditions = findViewById(R.id.sw_show_terms_and_conditions);
        txt_title = findViewById(R.id.txt_title);
        txt_terms_and_conditions = findViewById(R.id.txt_terms_and_conditions);
        sw_show_terms_and_conditions.setOnCheckedChangeListener(this);
        // Placeholder until a load succeeds; saveTermConditions never sends it while is_loaded is
        // false.
        termsConditions = new TermsConditions();
        loadTermConditions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveTermConditions();
                break;

            case R.id.item_save:
                saveTermConditions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself. Only a successful save,
        // or a failed load, finishes it.
        saveTermConditions();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onResume and closes any open dialog, so the
        // dialog does not outlive the activity window.
        ConnectivityUtility.unregisterReceiver(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registers on every resume; onDestroy is the only place that unregisters.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_show_terms_and_conditions:

                break;
        }
    }

    private void loadTermConditions() {
        showProgressDialog(R.string.title_loading_data, R.string.message_loading_data);
        // Asks for type 3 with the current token and company id. An HTTP error or network failure
        // leaves is_loaded false, so later saves close the screen without sending.
        ApiAdapter.getApi().getTermsAndConditions(Config.getToken(), Config.getCompanyId(), 3).enqueue(new Callback<TermsConditions>() {
            @Override
            public void onResponse(Call<TermsConditions> call, Response<TermsConditions> response) {
                if (response.isSuccessful()) {
                    bindTermConditions(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadTermConditions");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<TermsConditions> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadTermConditions");
            }
        });
    }

    /**
     * Copies the trimmed title and description, the switch as 1 or 0, the company id and type 3
     * into the loaded object, then sends it. Only a successful response with body 1 finishes the
     * screen. Other numbers, HTTP errors and network failures are logged and leave the screen
     * open.
     */
    private void saveTermConditions() {
        if (!is_loaded) {
            finishActivity();
            return;
        }
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        termsConditions.setTitle(txt_title.getText().toString().trim());
        termsConditions.setDescription(txt_terms_and_conditions.getText().toString().trim());
        termsConditions.setShow_terms_and_conditions(sw_show_terms_and_conditions.isChecked() ? 1 : 0);
        termsConditions.setCompany_id(Config.getCompanyId());
        termsConditions.setType_conditions_id(3);
        ApiAdapter.getApi().addOrUpdateTermAndConditions(Config.getToken(), termsConditions).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    if (response.body().intValue() == 1) {
                        finishActivity();
                    } else {
                        Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveTermConditions");
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveTermConditions");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "saveTermConditions");
            }
        });
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Runs only after a successful load. It sets is_loaded before filling the views, so any later
     * save sends the server's object with the edited fields.
     */
    private void bindTermConditions(TermsConditions termsConditions) {
        this.termsConditions = termsConditions;
        is_loaded = true;
        sw_show_terms_and_conditions.setChecked(termsConditions.getShow_terms_and_conditions() == 1);
        txt_title.setText(termsConditions.getTitle());
        txt_terms_and_conditions.setText(termsConditions.getDescription());
    }

    /**
     * Replaces pd_loading with a new non-cancelable dialog each time, so dismissProgressDialog
     * reaches only the most recent one.
     */
    public void showProgressDialog(int title, int message) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void dismissProgressDialog() {
        if (pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
    }
}
