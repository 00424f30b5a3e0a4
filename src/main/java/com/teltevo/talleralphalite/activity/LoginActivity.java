/*
 * Signs the user in with email and password and opens the home screen on success. onClick routes
 * three controls: the login button runs isValidate and then userLogin, the demo button shows
 * DialogProfileDemo, and the forgot-password link opens DialogRecoverPassword with the typed
 * email. userLogin keeps the Retrofit call in a field, so cancelling the progress dialog through
 * onCancel can cancel the request in flight. When the reply carries a User, it is stored in
 * GlobalContext before MainActivity starts and reads it there.
 */
package com.teltevo.talleralphalite.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.dialog.user.DialogRecoverPassword;
import com.teltevo.talleralphalite.dialog.userGuide.DialogProfileDemo;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Email and password sign-in; also offers the demo profiles and password recovery. */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
    private EditText txt_email;
    private EditText txt_password;
    private Button btn_login;
    private Button btn_demo;
    private TextView tv_forgot_password;
    private ProgressDialog pd_loading;
    /**
     * Holds the latest login request so onCancel can reach it; each userLogin call replaces it.
     */
    private Call<User> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_email = findViewById(R.id.txt_email);
        txt_password = findViewById(R.id.txt_password);
        btn_login = findViewById(R.id.btn_login);
        btn_demo = findViewById(R.id.btn_demo);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        btn_login.setOnClickListener(this);
        btn_demo.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (isValidate()) {
                    // The email is trimmed but the password is sent as typed, so spaces in a
                    // password stay part of it.
                    userLogin(txt_email.getText().toString().trim(), txt_password.getText().toString());
                }
                break;
            case R.id.btn_demo:
                new DialogProfileDemo().show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_forgot_password:
                DialogRecoverPassword.newInstance(txt_email.getText().toString().trim()).show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Runs both checks even when the first fails, so both fields can show errors together. The
     * email must pass Utility.IS_EMAIL and the password must not be empty.
     */
    private boolean isValidate() {
        boolean isValidate = true;
        txt_email.setError(null);
        txt_password.setError(null);
        if (!Utility.IS_EMAIL(txt_email.getText().toString().trim())) {
            txt_email.setError(getString(R.string.error_invalid_email));
            isValidate = false;
        }
        if (Utility.IS_EMPTY_OR_NULL(txt_password.getText().toString())) {
            txt_password.setError(getString(R.string.required_field));
            isValidate = false;
        }
        return isValidate;
    }

    /** Signs in; a user in the answer is kept and MainActivity opens, anything else shows an error. */
    public void userLogin(final String email, final String pass) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setMessage(getString(R.string.message_loging_in));
        // Unlike the other loading dialogs, this one can be dismissed with back, which fires
        // onCancel and cancels the call.
        pd_loading.setCancelable(true);
        pd_loading.setOnCancelListener(this);
        pd_loading.show();
        call = ApiAdapter.getApi().login(email, pass);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hiddenDialog();
                // Any unsuccessful status or empty body is reported as incorrect data, not logged
                // as a server error.
                if (response.isSuccessful() && response.body() != null) {
                    GlobalContext.getInstance().setUser(response.body());
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    Snackbar.make(btn_login, R.string.error_incorrect_data, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                hiddenDialog();
                // Cancelling through the dialog also lands in onFailure, and this check keeps a
                // cancel from being logged. No message is shown to the user for a network failure
                // on this path.
                if (!call.isCanceled()) {
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "userLogin");
                }
            }
        });
    }

    private void hiddenDialog() {
        if (pd_loading != null && pd_loading.isShowing()) pd_loading.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The null check covers a cancel that arrives before any request has been assigned.
        if (call != null) call.cancel();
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
