/*
 * Loads the company and the setting for the configured company in parallel after sign-in, and
 * sends the buttons to the other screens. onCreate shows one progress dialog that cannot be
 * cancelled, sets pending to 2 and fires getCompany and getSetting. Each of their callbacks calls
 * onLoadDone exactly once on every path, which decrements pending and dismisses the dialog at
 * zero. Loaded data goes into the GlobalContext singleton for later reads. The user name comes
 * from GlobalContext, where LoginActivity stores the user before starting this screen.
 */
package com.teltevo.talleralphalite.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.model.company.Company;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.model.printer.PrinterDevice;
import com.teltevo.talleralphalite.model.setting.Setting;
import com.teltevo.talleralphalite.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Home after sign-in: loads the user's company and setting and opens the other screens. */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_company_name;
    private TextView tv_user_name;
    private ProgressDialog pd_loading;
    /**
     * Number of requests whose callback has not run yet. The dialog closes only when this reaches
     * zero, so the value set in onCreate must equal the number of calls made there.
     */
    private int pending = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_company_name = findViewById(R.id.tv_company_name);
        tv_user_name = findViewById(R.id.tv_user_name);
        // Every id here must exist in the layout, since the result of findViewById is used without
        // a null check.
        int[] buttons = {R.id.btn_profile, R.id.btn_printer, R.id.btn_service_package, R.id.btn_setting, R.id.btn_terms};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        User user = GlobalContext.getInstance().getCurrentUser();
        if (user != null) tv_user_name.setText(user.getName());

        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_loading_data);
        pd_loading.setMessage(getString(R.string.message_loading_data));
        pd_loading.setCancelable(false);
        pd_loading.show();
        pending = 2;
        getCompany();
        getSetting();
    }

    private void getCompany() {
        ApiAdapter.getApi().getCompanyById(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Company company = response.body();
                    GlobalContext.getInstance().setCompany(company);
                    // The current currency and the default currency both start as the company's
                    // currency.
                    GlobalContext.getInstance().setCurrency(company.getCurrency());
                    GlobalContext.getInstance().setCurrencyDefault(company.getCurrency());
                    tv_company_name.setText(company.getName());
                } else {
                    // A failed company load only shows a message, and the company name field keeps
                    // its layout text.
                    onLoadFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getCompany");
                }
                // Runs on both branches so pending always drops. Example: if the company call
                // fails and the setting call succeeds, pending goes 2, 1, 0 and the dialog still
                // closes.
                onLoadDone();
            }

            @Override
            public void onFailure(Call<Company> call, Throwable t) {
                onLoadFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getCompany");
                onLoadDone();
            }
        });
    }

    private void getSetting() {
        ApiAdapter.getApi().getSetting(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<Setting>() {
            @Override
            public void onResponse(Call<Setting> call, Response<Setting> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GlobalContext.getInstance().setSetting(response.body());
                } else {
                    onLoadFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getSetting");
                }
                onLoadDone();
            }

            @Override
            public void onFailure(Call<Setting> call, Throwable t) {
                onLoadFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getSetting");
                onLoadDone();
            }
        });
    }

    private void onLoadFail() {
        // Called once per failed request, so when both requests fail the message is raised twice.
        Utility.SHOW_MESSAGE_OK(tv_company_name, R.string.something_wrong_try_again);
    }

    private void onLoadDone() {
        pending--;
        // Using <= 0 keeps the dismiss working even if the count passes zero, and the isShowing
        // check makes a repeated call harmless.
        if (pending <= 0 && pd_loading != null && pd_loading.isShowing()) pd_loading.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.btn_printer:
                Intent intent = new Intent(this, AddPrinterActivity.class);
                Bundle bundle = new Bundle();
                // AddPrinterActivity is opened with a new empty PrinterDevice and index 0.
                bundle.putSerializable("item", new PrinterDevice());
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_service_package:
                startActivity(new Intent(this, ServicePackageActivity.class));
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingGeneralActivity.class));
                break;
            case R.id.btn_terms:
                startActivity(new Intent(this, TermsConditionsProformActivity.class));
                break;
        }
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
