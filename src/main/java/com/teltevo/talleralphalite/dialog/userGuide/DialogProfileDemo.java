/*
 * Offers two paths from the hosting LoginActivity: register contact details as a subscriber, or,
 * once subscribed, log in with one of four fixed demo accounts. Subscription state lives in the
 * "is_active" preference. It is read once into isSubscribe when the dialog is built and set to 1
 * after a successful addSubscribe. The country spinner and tv_country_code are kept in step, first
 * by setDefaultCountryZipCode and then by the spinner listener, and the code's displayed text is
 * what addSubscribe sends. A constant variant switch picks the demo password and the pages that
 * the help and buy buttons open before closing the dialog.
 */
package com.teltevo.talleralphalite.dialog.userGuide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.activity.LoginActivity;
import com.teltevo.talleralphalite.adapter.CountriesAdapter;
import com.teltevo.talleralphalite.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.talleralphalite.config.Countries;
import com.teltevo.talleralphalite.model.country.Country;
import com.teltevo.talleralphalite.utility.ActionUtility;
import com.teltevo.talleralphalite.utility.CountryCode;
import com.teltevo.talleralphalite.utility.KeyboardUtility;
import com.teltevo.talleralphalite.utility.PreferenceUtil;
import com.teltevo.talleralphalite.utility.Utility;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogProfileDemo extends DialogFragment implements View.OnClickListener {

    private ImageButton ibtn_cancel;
    private ImageButton ibtn_ok;
    private EditText txt_email;
    private EditText txt_name;
    private EditText txt_phone;
    private TextView tv_country_code;
    private Button btn_subscribe;
    private Button btn_demo;
    private Button btn_foreman;
    private Button btn_mechanic;
    private Button btn_resection;
    private Button btn_to_buy;
    private Button btn_help;
    private ProgressDialog pd_dialog;
    /**
     * Set by the spinner listener or by the default path in setDefaultCountryZipCode, and cleared
     * when the spinner reports no selection.
     */
    private Country mCountry;
    private Spinner mSpinner;
    /**
     * Read once in onCreateDialog; onAddSubscribeSuccess writes the preference but does not change
     * this field, and its confirm alert logs in on its own.
     */
    private boolean isSubscribe;
    /**
     * Empty until the variant switch in onCreateDialog assigns it; every demo login passes it to
     * LoginActivity.userLogin.
     */
    private String pass = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_subscribe, null);
        builder.setView(dialogView);

        ibtn_cancel = dialogView.findViewById(R.id.ibtn_cancel);
        ibtn_ok = dialogView.findViewById(R.id.ibtn_ok);

        txt_email = dialogView.findViewById(R.id.txt_email);
        txt_name = dialogView.findViewById(R.id.txt_name);
        tv_country_code = dialogView.findViewById(R.id.tv_country_code);
        txt_phone = dialogView.findViewById(R.id.txt_phone);
        btn_subscribe = dialogView.findViewById(R.id.btn_subscribe);
        btn_demo = dialogView.findViewById(R.id.btn_demo);
        btn_foreman = dialogView.findViewById(R.id.btn_foreman);
        btn_mechanic = dialogView.findViewById(R.id.btn_mechanic);
        btn_resection = dialogView.findViewById(R.id.btn_resection);
        btn_to_buy = dialogView.findViewById(R.id.btn_to_buy);
        btn_help = dialogView.findViewById(R.id.btn_help);

        // Spinner positions match indices in Countries.COUNTRIES, which setDefaultCountryZipCode
        // relies on when it calls setSelection with a list index.
        CountriesAdapter adapter = new CountriesAdapter(getContext(), Countries.COUNTRIES);

        mSpinner = dialogView.findViewById(R.id.mSpinner);

        mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pick rewrites tv_country_code from the country's dial code through the
                // country_code format string, so the shown and sent code follow the spinner.
                mCountry = (Country) adapter.getItem(position);
                tv_country_code.setText(String.format(getString(R.string.country_code),
                        String.valueOf(mCountry.getDialCode())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mCountry = null;
            }
        });

        // Runs after the listener is attached, so once the chosen position takes effect the
        // listener can also rewrite tv_country_code and mCountry.
        setDefaultCountryZipCode();

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        btn_subscribe.setOnClickListener(this);
        btn_demo.setOnClickListener(this);
        btn_foreman.setOnClickListener(this);
        btn_mechanic.setOnClickListener(this);
        btn_resection.setOnClickListener(this);
        btn_to_buy.setOnClickListener(this);
        btn_help.setOnClickListener(this);

        // The app variant is fixed at build time
        switch (3) {
            // Cases 1 and 3 share one password, as do 5 and 6; the switched value picks which
            // group sets pass.
            case 1:
            case 3:
                pass = "<DEMO_PASSWORD>";
                break;
            case 2:
            case 4:
                pass = "<DEMO_PASSWORD_2>";
                break;
            case 5:
            case 6:
                pass = "<DEMO_PASSWORD>";
                break;
        }

        // Only a stored value of exactly 1 counts as subscribed; any other value blocks the demo
        // buttons.
        isSubscribe = PreferenceUtil.readIntegerFromPreferences("is_active") == 1;

        return builder.create();
    }

    /**
     * Derives a default country from CountryCode. Utility.GET_INTEGER_NUMBER turns the zip code
     * text into an integer, which is compared with each dial code from index 1 up; the first match
     * is selected. Example: if the text yields 52, the lowest index above 0 whose dial code is 52
     * is selected and the label shows the text as read. With no match nothing is set here. With an
     * empty or null code the entry at index 229 is used, so the list must hold at least 230
     * entries.
     */
    private void setDefaultCountryZipCode() {
        String zipCode = CountryCode.GetCountryZipCode(getContext());
        if(!Utility.IS_EMPTY_OR_NULL(zipCode)) {
            int dialCode = Utility.GET_INTEGER_NUMBER(zipCode);
            for (int i = 1; i < Countries.COUNTRIES.size(); i++) {
                if (Countries.COUNTRIES.get(i).getDialCode() == dialCode) {
                    // The label uses the raw zipCode text, not the matched country's dial code;
                    // mCountry is left to the spinner listener on this path.
                    tv_country_code.setText(String.format(getString(R.string.country_code), zipCode));
                    mSpinner.setSelection(i);
                    return;
                }
            }
        }else {
            tv_country_code.setText(String.format(getString(R.string.country_code),
                    String.valueOf(Countries.COUNTRIES.get(229).getDialCode())));
            // Set directly here, so it holds a value even before the listener fires.
            mCountry = Countries.COUNTRIES.get(229);
            mSpinner.setSelection(229);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Help and buy open a web page through ActionUtility and then close this dialog.
            case R.id.btn_help:
                switch (3) {
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(getContext(), "https://www.youtube.com/watch?v=jKe8VCSjVN0");
                        break;
                    case 2:
                    case 4:
                        ActionUtility.openWebsite(getContext(), "https://www.youtube.com/watch?v=4oicOnW68Qw");
                        break;
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(getContext(), "https://www.youtube.com/watch?v=bHcZfEo4BaY");
                        break;
                }
                dismiss();
                break;
            case R.id.btn_to_buy:
                switch (3) {
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(getContext(), "http://www.product-a.example/");
                        break;
                    case 2:
                    case 4:
                        ActionUtility.openWebsite(getContext(), "https://www.product-b.example/tienda/");
                        break;
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(getContext(), "https://www.product-c.example/tienda/");
                        break;
                }
                dismiss();
                break;
            // The four demo buttons share one rule. When subscribed, the hosting LoginActivity
            // logs in with that button's fixed account and pass, and this dialog closes. Otherwise
            // a message anchored on btn_demo asks the user to subscribe, naming the app. The cast
            // needs a LoginActivity host.
            case R.id.btn_mechanic:
                if (isSubscribe) {
                    ((LoginActivity) getContext()).userLogin("demo.mechanic@company.example", pass);
                    dismiss();
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_demo, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;
            case R.id.btn_resection:
                if (isSubscribe) {
                    ((LoginActivity) getContext()).userLogin("demo.reception@company.example", pass);
                    dismiss();
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_demo, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;
            case R.id.btn_foreman:
                if (isSubscribe) {
                    ((LoginActivity) getContext()).userLogin("demo.foreman@company.example", pass);
                    dismiss();
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_demo, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;
            case R.id.btn_demo:
                if (isSubscribe) {
                    ((LoginActivity) getContext()).userLogin("demo@company.example", pass);
                    dismiss();
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_demo, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;
            case R.id.btn_subscribe:
                // The request is queued before the progress dialog is shown; Retrofit delivers
                // callbacks on the main thread after this handler returns, so showDialog has run
                // before hiddenDialog can close it.
                if (isValidate()) {
                    addSubscribe();
                    showDialog();
                }
                break;
            case R.id.ibtn_cancel:
                dismiss();
                break;
            // The OK icon only closes the dialog; subscribing needs btn_subscribe.
            case R.id.ibtn_ok:
                dismiss();
                break;
        }
    }

    private void addSubscribe() {
        switch (3) {
            default:
                // Sends the trimmed email, the displayed country code text, phone and name, plus a
                // constant 1; the code goes out as formatted by the country_code string, not as a
                // bare number.
                Call<Integer> call = ApiAdapterTallerAlphaManager.getApi().addSubscribe(txt_email.getText().toString().trim(),
                        tv_country_code.getText().toString().trim(),
                        txt_phone.getText().toString().trim(),
                        txt_name.getText().toString().trim(),
                        1);
                call.enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        if(response.isSuccessful()){
                            // A reply of 1 is the only success; other values and non-2xx replies
                            // both end in onAddSubscribeFail.
                            if(response.body()==1) {
                                onAddSubscribeSuccess();
                            }else{
                                onAddSubscribeFail();
                            }
                        }else {
                            onAddSubscribeFail();
                            // The error goes to Utility.SERVER_ERROR after the user has been told.
                            Utility.SERVER_ERROR(call, response, this.getClass().getName(), "addSubscribe");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        onAddSubscribeFail();
                        Utility.SERVER_ERROR(call, t, this.getClass().getName(), "addSubscribe");
                    }
                });
                break;
        }
    }

    /**
     * All three checks run, so each bad field shows its error at once; an invalid email also gets
     * the required-field text.
     */
    private boolean isValidate() {
        boolean isValidate = true;

        txt_name.setError(null);
        txt_email.setError(null);
        txt_phone.setError(null);

        if (Utility.IS_EMPTY_OR_NULL(txt_name)) {
            txt_name.setError(getString(R.string.required_field));
            isValidate = false;
        }

        if (!Utility.IS_EMAIL(txt_email.getText().toString().trim())) {
            txt_email.setError(getString(R.string.required_field));
            isValidate = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_phone)) {
            txt_phone.setError(getString(R.string.required_field));
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * Clears the form and closes the progress dialog before the confirm alert, then stores
     * is_active as 1 so a later opening of this dialog lets the demo buttons through.
     */
    public void onAddSubscribeSuccess() {
        txt_email.setText(R.string.empty);
        txt_phone.setText(R.string.empty);
        txt_name.setText(R.string.empty);
        hiddenDialog();
        // The email field's root view serves as the handle for hiding the keyboard.
        KeyboardUtility.hiddenKeyboard(getContext(), txt_email.getRootView());
        showDialogConfirm();
        PreferenceUtil.saveIntegerToPreferences("is_active", 1);
    }

    public void onAddSubscribeFail() {
        hiddenDialog();
        // The dialog and its entries stay as they were, so the user can resubmit.
        Snackbar.make(btn_demo, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
    }

    private void showDialog() {
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getResources().getString(R.string.title_saving_changes));
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        // Not cancelable, so it only goes away through hiddenDialog.
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    /**
     * Checks for null and for a hidden dialog, so it can run before showDialog or more than once.
     */
    private void hiddenDialog() {
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
    }

    /**
     * The confirm alert cannot be cancelled. Its yes button logs in with the general demo account
     * through the host, which must be a LoginActivity for the cast.
     */
    private void showDialogConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.confirmation_email_title_subscribe);
        builder.setMessage(R.string.confirmation_email_title_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((LoginActivity) getContext()).userLogin("demo@company.example", pass);
                    }
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }
}
