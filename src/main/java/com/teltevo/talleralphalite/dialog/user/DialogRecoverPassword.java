/*
 * Starts password recovery for an email address handed in through newInstance and shown in
 * tv_email. The recover button or the OK icon checks the trimmed text with Utility.IS_EMAIL. If it
 * passes, a non-cancelable progress dialog opens and the ApiAdapter request is queued with the
 * same trimmed text. The integer reply chooses one of three outcome alerts, each built by
 * showConfirmEmailSuccess, which first closes the progress dialog. Only the success alert closes
 * this fragment when OK is pressed.
 */
package com.teltevo.talleralphalite.dialog.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogRecoverPassword extends DialogFragment implements View.OnClickListener {
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_ok;
    private Button btn_recover_password;
    private TextView tv_email;
    /**
     * Filled from the arguments in onCreateDialog; later steps read tv_email's current text
     * instead of this field.
     */
    private String email;
    private ProgressDialog pd_loading;

    public static DialogRecoverPassword newInstance(String email) {
        Bundle args = new Bundle();
        // Stored under the key that onCreateDialog reads back; fragment arguments are kept when
        // the system recreates the fragment.
        args.putString("email", email);
        DialogRecoverPassword fragment = new DialogRecoverPassword();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_recover_password, null);
        builder.setView(dialogView);

        // Needs the bundle set by newInstance; a fragment built another way has no arguments here.
        email = getArguments().getString("email");

        ibtn_cancel = dialogView.findViewById(R.id.ibtn_cancel);
        ibtn_ok = dialogView.findViewById(R.id.ibtn_ok);
        btn_recover_password = dialogView.findViewById(R.id.btn_recover_password);
        tv_email = dialogView.findViewById(R.id.tv_email);

        tv_email.setText(email);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        btn_recover_password.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recover_password:
                recoveryPassword();
                break;
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_ok:
                recoveryPassword();
                break;
        }
    }

    private void recoveryPassword() {
        tv_email.setError(null);

        // Trimming here and again in sendEmail keeps the checked value and the sent value the
        // same; on failure the error stays on tv_email and no request is made.
        if (!Utility.IS_EMAIL(tv_email.getText().toString().trim())) {
            tv_email.setError(getResources().getString(R.string.error_invalid_email));
        } else {
            showLoadign();
            sendEmail();
        }
    }

    private void showLoadign() {
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(R.string.checking_mail);
        pd_loading.setMessage(getResources().getString(R.string.checking_mail_msj));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void showConfirmEmailSuccess(int title, int msj, boolean isSuccess) {
        if(pd_loading!=null && pd_loading.isShowing()) pd_loading.dismiss();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            // The message resource serves as a format pattern with the current tv_email text as
            // its argument, so the alert can name the address.
            builder.setMessage(String.format(getResources().getString(msj),tv_email.getText().toString()));

            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Failure and not-found alerts leave this dialog open so the address can be
                    // retried.
                    if (isSuccess)
                        dismmissDialog();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        Call<Integer> call = ApiAdapter.getApi().recoverPassword(tv_email.getText().toString().trim());
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if(response.isSuccessful()){
                    // 1 means the mail was sent and 0 that the address is unknown; any other
                    // value, such as 2, is a generic failure.
                    if(response.body()==1) {
                        onRecoverPasswordSuccess();
                    }else if(response.body()==0) {
                        onRecoverPasswordNotFound();
                    }else{
                        onRecoverPasswordFail();
                    }
                }else {
                    onRecoverPasswordFail();
                    // Non-2xx replies show the generic failure, then go to Utility.SERVER_ERROR
                    // with the sendEmail label.
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "sendEmail");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onRecoverPasswordFail();
                Utility.SERVER_ERROR(call, t, this.getClass().getName(), "sendEmail");
            }
        });
    }

    /**
     * Only dismisses this fragment; the host activity keeps running.
     */
    private void dismmissDialog(){
        dismiss();
    }

    public void onRecoverPasswordSuccess() {
        showConfirmEmailSuccess(R.string.confirmation_email_title, R.string.confirmation_email_message, true);
    }

    /**
     * Uses its own title and message so the user can tell an unknown address from a server
     * problem.
     */
    public void onRecoverPasswordNotFound() {
        showConfirmEmailSuccess(R.string.confirmation_fail_title, R.string.confirmation_email_fail_message, false);
    }

    public void onRecoverPasswordFail() {
        showConfirmEmailSuccess(R.string.confirmation_fail_title, R.string.tried_again_or_later, false);
    }
}
