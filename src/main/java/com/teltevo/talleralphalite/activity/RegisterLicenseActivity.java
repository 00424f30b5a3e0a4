/*
 * Sends a licence serial to the licence service and, on acceptance, points the app's main API at
 * the returned URL and moves to login. onClick clears old messages, checks that the serial is not
 * empty and calls registerLicense, which shows a blocking dialog and enqueues the request. A reply
 * counts as accepted only when it is successful and carries a non-empty api_url. onRegisterSuccess
 * then saves the serial, URL and id to preferences, copies the URL and id into GlobalContext,
 * passes null to ApiAdapter.setApiService and opens LoginActivity.
 */
package com.teltevo.talleralphalite.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.model.company.CompanySetting;
import com.teltevo.talleralphalite.utility.PreferenceUtil;
import com.teltevo.talleralphalite.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Registers a licence serial with the manager API; a refusal stores nothing and is shown in tv_result. */
public class RegisterLicenseActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText txt_serial;
    private Button btn_register;
    private TextView tv_result;
    private ProgressDialog pd_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_license);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_serial = findViewById(R.id.txt_serial);
        btn_register = findViewById(R.id.btn_register);
        tv_result = findViewById(R.id.tv_result);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register) {
            txt_serial.setError(null);
            // Clearing the previous result first means a refusal from an earlier attempt is not
            // shown next to a new one.
            tv_result.setText(R.string.empty);
            String serial = txt_serial.getText().toString().trim();
            if (Utility.IS_EMPTY_OR_NULL(serial)) {
                txt_serial.setError(getString(R.string.required_field));
            } else {
                registerLicense(serial);
            }
        }
    }

    private void registerLicense(final String serial) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_loading_data);
        pd_loading.setMessage(getString(R.string.message_loading_data));
        pd_loading.setCancelable(false);
        pd_loading.show();
        ApiAdapterTallerAlphaManager.getApi().getApi(serial, 1, 1).enqueue(new Callback<CompanySetting>() {
            @Override
            public void onResponse(Call<CompanySetting> call, Response<CompanySetting> response) {
                hiddenDialog();
                // An unsuccessful status is treated like a null body, so both end in the refusal
                // branch.
                CompanySetting setting = response.isSuccessful() ? response.body() : null;
                // Example: a successful reply whose api_url is empty shows license_refused and is
                // not logged.
                if (setting != null && !Utility.IS_EMPTY_OR_NULL(setting.getApi_url())) {
                    onRegisterSuccess(serial, setting);
                } else {
                    tv_result.setText(R.string.license_refused);
                    if (!response.isSuccessful())
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "registerLicense");
                }
            }

            @Override
            public void onFailure(Call<CompanySetting> call, Throwable t) {
                hiddenDialog();
                tv_result.setText(R.string.something_wrong_try_again);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "registerLicense");
            }
        });
    }

    private void onRegisterSuccess(String serial, CompanySetting setting) {
        // All three values are stored as strings, so api_id is converted with String.valueOf.
        PreferenceUtil.saveStringToPreferences("serial", serial);
        PreferenceUtil.saveStringToPreferences("api_url", setting.getApi_url());
        PreferenceUtil.saveStringToPreferences("api_id", String.valueOf(setting.getApi_id()));
        GlobalContext.getInstance().setApi_url_V1(setting.getApi_url());
        GlobalContext.getInstance().setIs_default_url_V1(false);
        GlobalContext.getInstance().setApi_id(setting.getApi_id());
        // Runs after the URL and id are written to GlobalContext; moving it earlier would reset
        // the service before those values are set.
        ApiAdapter.setApiService(null);
        startActivity(new Intent(this, LoginActivity.class));
        // finish removes this screen, so going back from login does not return to registration.
        finish();
    }

    private void hiddenDialog() {
        if (pd_loading != null && pd_loading.isShowing()) pd_loading.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
