/*
 * Lets a visitor register interest in the app and, once registered, sign in with one of four
 * shared demo accounts. The is_active preference decides which of two panels shows: the subscribe
 * form or the demo-user buttons. A successful addSubscribe request sets that preference, and the
 * confirmation dialog then animates from one panel to the other. Each demo button passes a fixed
 * email plus the pass field to userLogin, which stores the returned user in GlobalContext and
 * opens MainActivity. Leaving through home or back runs removePreference, which wipes stored
 * settings except is_active and then opens the user guide.
 */
package com.teltevo.talleralphalite.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.adapter.CountriesAdapter;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.config.Countries;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.model.country.Country;
import com.teltevo.talleralphalite.utility.ActionUtility;
import com.teltevo.talleralphalite.utility.AnimationUtil;
import com.teltevo.talleralphalite.utility.CountryCode;
import com.teltevo.talleralphalite.utility.KeyboardUtility;
import com.teltevo.talleralphalite.utility.PreferenceUtil;
import com.teltevo.talleralphalite.utility.Utility;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Shared demo account emails, one per demo button; updatePasswordByEmail compares against
     * these same four.
     */
    private static final String ACCESS_DEMO = "demo@workshop.example";
    private static final String ACCESS_FOREMAN = "demo.foreman@workshop.example";
    private static final String ACCESS_MECHANIC = "demo.mechanic@workshop.example";
    private static final String ACCESS_RECEPTION = "demo.reception@workshop.example";

    private EditText txt_email;
    private EditText txt_name;
    private TextView tv_country_code;
    private EditText txt_phone;
    private Button btn_subscribe;
    private Button btn_demo;
    private Button btn_foreman;
    private Button btn_mechanic;
    private Button btn_resection;
    private LinearLayout ly_subscribe;
    private EditText txt_last_name;
    private TextView tv_to_buy;
    private LinearLayout ly_users;
    private Spinner mSpinner;
    private Country mCountry;
    private ProgressDialog pd_dialog;
    private TextView tv_have_a_license_in;
    /**
     * Mirrors the is_active preference, where 1 means subscribed. It gates the demo buttons and is
     * written back by removePreference and onAddSubscribeSuccess.
     */
    private boolean isSubscribe;
    private TextView tv_log_in;
    private ProgressDialog pd_loading;
    /**
     * The pending login request, kept so onCancel can abort it when the user cancels the loading
     * dialog.
     */
    private Call<User> call;
    /**
     * Password sent with every demo login; onCreate sets it once.
     */
    private String pass  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        txt_email = findViewById(R.id.txt_email);
        txt_name = findViewById(R.id.txt_name);
        tv_country_code = findViewById(R.id.tv_country_code);
        txt_phone = findViewById(R.id.txt_phone);
        btn_subscribe = findViewById(R.id.btn_subscribe);
        btn_demo = findViewById(R.id.btn_demo);
        btn_foreman = findViewById(R.id.btn_foreman);
        btn_mechanic = findViewById(R.id.btn_mechanic);
        btn_resection = findViewById(R.id.btn_resection);
        ly_subscribe = findViewById(R.id.ly_subscribe);
        txt_last_name = findViewById(R.id.txt_last_name);
        tv_to_buy = findViewById(R.id.tv_to_buy);
        ly_users = findViewById(R.id.ly_users);
        tv_have_a_license_in = findViewById(R.id.tv_have_a_license_in);
        tv_log_in = findViewById(R.id.tv_log_in);

        // The spinner lists Countries.COUNTRIES, and each selection updates mCountry and the
        // dial-code label together.
        CountriesAdapter adapter = new CountriesAdapter(this, Countries.COUNTRIES);
        mSpinner = findViewById(R.id.mSpinner);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCountry = (Country) adapter.getItem(position);
                tv_country_code.setText(String.format(getString(R.string.country_code), String.valueOf(mCountry.getDialCode())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mCountry = null;
            }
        });
        setDefaultCountryZipCode();
        btn_subscribe.setOnClickListener(this);
        btn_demo.setOnClickListener(this);
        btn_foreman.setOnClickListener(this);
        btn_mechanic.setOnClickListener(this);
        btn_resection.setOnClickListener(this);
        tv_log_in.setOnClickListener(this);
        tv_to_buy.setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_to_buy).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.btn_whatsapp).setOnClickListener(this);
        // Demo password depends on the product version of this build
        switch (3) {
            case 1:
            case 3:
                pass = "<demo-password>";
                break;
            case 2:
            case 4:
                pass = "<demo-password-alt>";
                break;
            case 5:
            case 6:
                pass = "<demo-password>";
                break;
        }
        // Only a stored value of 1 counts as subscribed; any other value shows the subscribe form
        // instead of the demo-user buttons.
        isSubscribe = PreferenceUtil.readIntegerFromPreferences("is_active") == 1;
        if(isSubscribe){
            ly_users.setVisibility(View.VISIBLE);
            ly_subscribe.setVisibility(View.GONE);
        }else{
            ly_users.setVisibility(View.GONE);
            ly_subscribe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Utility.getRotationVertical returns true, the shorter text without the app name is
        // used; otherwise the app name is formatted into the message.
        if(Utility.getRotationVertical(this)){
            tv_have_a_license_in.setText(getString(R.string.you_don_t_have_a_license));
        }else{
            tv_have_a_license_in.setText(String.format(getString(R.string.you_don_t_have_a_license_in), getString(R.string.app_name)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Home is handled entirely here and returns true, so the superclass never sees it.
                removePreference();
                return true;

            case R.id.item_help:
                startActivity(new Intent(this, com.teltevo.talleralphalite.activity.HelpUserActivity.class));
                // Uses break rather than return, so the help item is also passed on to the
                // superclass.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the session by clearing preferences, the GlobalContext fields, the API service and
     * the cache. It then opens UserGuideActivity with NUM_FRAGMENTS as the position and finishes.
     * is_active is written only after the second clear, so it is the one preference that survives;
     * saving it any earlier would wipe it too.
     */
    public void removePreference(){
        PreferenceUtil.removePreference();
        GlobalContext.getInstance().setIs_default_url_V1(true);
        GlobalContext.getInstance().setCashAdmin(null);
        GlobalContext.getInstance().setApi_url_V1("");
        GlobalContext.getInstance().setApi_id(0);
        GlobalContext.getInstance().setUser(null);
        ApiAdapter.setApiService(null);
        Utility.deleteCache(this);
        PreferenceUtil.removePreference();
        PreferenceUtil.saveIntegerToPreferences("is_active", isSubscribe ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putInt("position", UserGuideActivity.NUM_FRAGMENTS);
        Intent intent = new Intent(this, UserGuideActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    /**
     * Picks the starting country from CountryCode.GetCountryZipCode. A code such as "52" parses to
     * 52, and the first entry whose getDialCode() is 52 is selected; if no entry matches, nothing
     * is selected here. With an empty or null code, entry 229 supplies the label, mCountry and the
     * spinner position.
     */
    private void setDefaultCountryZipCode() {
        String zipCode = CountryCode.GetCountryZipCode(this);
        if (!Utility.IS_EMPTY_OR_NULL(zipCode)) {
            int dialCode = Utility.GET_INTEGER_NUMBER(zipCode);
            // The scan starts at 1, so entry 0 is never chosen by dial code.
            for (int i = 1; i < Countries.COUNTRIES.size(); i++) {
                if (Countries.COUNTRIES.get(i).getDialCode() == dialCode) {
                    // The label shows the code exactly as the device returned it, not the list
                    // entry's value.
                    tv_country_code.setText(String.format(getString(R.string.country_code), zipCode));
                    mSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            tv_country_code.setText(String.format(getString(R.string.country_code), String.valueOf(Countries.COUNTRIES.get(229).getDialCode())));
            mCountry = Countries.COUNTRIES.get(229);
            mSpinner.setSelection(229);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the screen; removePreference then still clears settings
        // and starts the user guide.
        super.onBackPressed();
        removePreference();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_call:
                call();
                break;

            case R.id.btn_demo:
                // Demo logins are allowed only after subscribing; otherwise a message asks the
                // user to subscribe first.
                if(isSubscribe) {
                    userLogin(ACCESS_DEMO, pass);
                }else{
                    Utility.SHOW_MESSAGE_OK(btn_demo, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;

            case R.id.btn_foreman:
                if(isSubscribe) {
                    userLogin(ACCESS_FOREMAN, pass);
                }else{
                    Utility.SHOW_MESSAGE_OK(btn_foreman, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;

            case R.id.btn_mechanic:
                if(isSubscribe) {
                    userLogin(ACCESS_MECHANIC, pass);
                }else{
                    Utility.SHOW_MESSAGE_OK(btn_mechanic, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;

            case R.id.btn_resection:
                if(isSubscribe) {
                    userLogin(ACCESS_RECEPTION, pass);
                }else{
                    Utility.SHOW_MESSAGE_OK(btn_resection, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;

            case R.id.btn_subscribe:
                // The request is enqueued before showDialog runs. Retrofit delivers the callback
                // later on the main thread, so the dialog is normally up before
                // onAddSubscribeSuccess or onAddSubscribeFail hides it.
                if (isValidate()) {
                    addSubscribe();
                    showDialog();
                }
                break;

            case R.id.btn_whatsapp:
                ActionUtility.whatsApp506(this, "60000000",
                        String.format("%s %s!", getString(R.string.i_want_to_know_the_plans), getString(R.string.app_name)));
                break;

            case R.id.btn_help:
                // As in onCreate, the constant 3 selects the case 1/3 branch.
                switch (3){
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(this, "https://www.youtube.com/watch?v=jKe8VCSjVN0");
                        break;

                    case 2:
                    case 4:
                        ActionUtility.openWebsite(this, "https://www.youtube.com/watch?v=4oicOnW68Qw");
                        break;

                    case 5:
                    case 6:
                        ActionUtility.openWebsite(this, "https://www.youtube.com/watch?v=bHcZfEo4BaY");
                        break;
                }
                break;

            case R.id.tv_log_in:
                // Going to license registration finishes this screen without removePreference, so
                // stored settings are kept.
                startActivity(new Intent(this, RegisterLicenseActivity.class));
                finish();
                break;

            case R.id.btn_to_buy:
                // The constant 3 again selects the case 1/3 branch.
                switch (3){
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(this, "http://www.shop-one.example/");
                        break;

                    case 2:
                    case 4:
                        ActionUtility.openWebsite(this, "https://www.shop-two.example/tienda/");
                        break;

                    case 5:
                    case 6:
                        ActionUtility.openWebsite(this, "https://www.shop-three.example/tienda/");
                        break;
                }
                break;

            case R.id.tv_to_buy:
                startActivity(new Intent(this, PayPalActivity.class));
                break;
        }
    }

    /**
     * Shows a cancelable loading dialog, whose cancel reaches onCancel and aborts call, then logs
     * in asynchronously. A non-null body becomes the GlobalContext user, and MainActivity replaces
     * this screen. An unsuccessful response or an empty body shows an error and triggers
     * updatePasswordByEmail. A network failure or a cancel only dismisses the dialog.
     */
    public void userLogin(final String email, final String pass) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setMessage(getResources().getString(R.string.message_loging_in));
        pd_loading.setCancelable(true);
        pd_loading.setOnCancelListener(this);
        pd_loading.show();
        call = ApiAdapter.getApi().login(email, pass);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        GlobalContext.getInstance().setUser(response.body());
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    } else {
                        errorUser();
                        // This runs after every rejected login, but updatePasswordByEmail only
                        // acts for the demo accounts under specific serials.
                        updatePasswordByEmail(email, pass);
                    }
                } else {
                    errorUser();
                    updatePasswordByEmail(email, pass);
                }
                if (pd_loading.isShowing())
                    pd_loading.dismiss();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                if (pd_loading.isShowing())
                    pd_loading.dismiss();
            }
        });
    }

    /**
     * Sends the attempted password to the server as the new password for email. This happens only
     * when the stored serial equals one of three fixed values and the email is one of the four
     * demo accounts. Both the result and any failure are ignored.
     */
    private void updatePasswordByEmail(String email, String password) {
        String serial_key = PreferenceUtil.readStringFromPreferences("serial");
        if((serial_key.equals("<serial-1>") || serial_key.equals("<serial-2>") || serial_key.equals("<serial-3>"))
                &&
           (email.equals(ACCESS_DEMO) || email.equals(ACCESS_MECHANIC) || email.equals(ACCESS_FOREMAN) || email.equals(ACCESS_RECEPTION))){
            ApiAdapter.getApi().updatePasswordByEmail(email, password).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Reports a rejected login; network failures and cancels never reach here.
     */
    private void errorUser() {
        Snackbar.make(btn_demo, R.string.error_incorrect_data, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sends the email, the displayed dial-code label text, the phone and getVersionType(). The
     * full name is the first and last name joined by one space, e.g. "first" and "last" give
     * "first last". Only a successful response whose body is exactly 1 counts as success. A null
     * body, any other number, an HTTP error or a network failure all call onAddSubscribeFail, and
     * the last two are also logged through Utility.SERVER_ERROR.
     */
    private void addSubscribe() {
        int version_type = getVersionType();
        ApiAdapterTallerAlphaManager.getApi().addSubscribe(txt_email.getText().toString().trim(), tv_country_code.getText().toString().trim(), txt_phone.getText().toString().trim(),
                txt_name.getText().toString().trim() + " " + txt_last_name.getText().toString().trim(), version_type).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    // The null check comes first, so an empty body counts as a failure instead of
                    // failing on unboxing.
                    if (response.body() != null && response.body() == 1) {
                        onAddSubscribeSuccess();
                    } else {
                        onAddSubscribeFail();
                    }
                } else {
                    onAddSubscribeFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addSubscribe");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onAddSubscribeFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addSubscribe");
            }
        });
    }

    /**
     * Clears earlier errors, then runs every check without stopping at the first failure, so all
     * invalid fields show their error at once. Name, phone and last name must be non-empty, and
     * the email must pass Utility.IS_EMAIL. Returns true only when no check failed.
     */
    private boolean isValidate() {
        boolean isValidate = true;
        txt_name.setError(null);
        txt_email.setError(null);
        txt_phone.setError(null);
        txt_last_name.setError(null);
        if (Utility.IS_EMPTY_OR_NULL(txt_name)) {
            txt_name.setError(getResources().getString(R.string.required_field));
            isValidate = false;
        }
        if (!Utility.IS_EMAIL(txt_email.getText().toString().trim())) {
            txt_email.setError(getResources().getString(R.string.required_field));
            isValidate = false;
        }
        if (Utility.IS_EMPTY_OR_NULL(txt_phone)) {
            txt_phone.setError(getResources().getString(R.string.required_field));
            isValidate = false;
        }
        if (Utility.IS_EMPTY_OR_NULL(txt_last_name)) {
            txt_last_name.setError(getResources().getString(R.string.required_field));
            isValidate = false;
        }
        return isValidate;
    }

    /**
     * Clears the form, hides the progress dialog and keyboard, and persists is_active as 1. The
     * panels swap only when the user presses yes in the confirmation dialog. The demo buttons
     * already work before that, because isSubscribe is set here.
     */
    public void onAddSubscribeSuccess() {
        txt_email.setText(R.string.empty);
        txt_phone.setText(R.string.empty);
        txt_name.setText(R.string.empty);
        txt_last_name.setText(R.string.empty);
        hiddenDialog();
        KeyboardUtility.hiddenKeyboard(this, txt_email.getRootView());
        showDialogConfirm();
        isSubscribe = true;
        PreferenceUtil.saveIntegerToPreferences("is_active", isSubscribe ? 1 : 0);
    }

    public void onAddSubscribeFail() {
        hiddenDialog();
        Snackbar.make(btn_demo, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The dialog is not cancelable, so the form stays blocked until a subscribe callback calls
     * hiddenDialog.
     */
    private void showDialog() {
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(getResources().getString(R.string.title_saving_changes));
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    /**
     * Checks for null and for a showing dialog, so it is harmless when no dialog was created or it
     * is already closed.
     */
    private void hiddenDialog() {
        if(pd_dialog != null && pd_dialog.isShowing()){
            pd_dialog.dismiss();
        }
    }

    /**
     * Builds a non-cancelable dialog with a single button. That button collapses the subscribe
     * form and expands the demo-user panel, each over 1000 ms.
     */
    private void showDialogConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation_email_title_subscribe);
        builder.setMessage(R.string.confirmation_email_title_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnimationUtil.collapse(ly_subscribe, 1000);
                        AnimationUtil.expand(ly_users, 1000);
                    }
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Only pd_loading registers this listener, so cancelling the login dialog aborts the pending
     * login. Retrofit then reports the cancellation to onFailure, which only dismisses the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        call.cancel();
    }

    private void call() {
        ActionUtility.call(this, "20000000");
    }

    /**
     * Fixed version type sent with every subscribe request.
     */
    private int getVersionType() {
        return 1;
    }
}
