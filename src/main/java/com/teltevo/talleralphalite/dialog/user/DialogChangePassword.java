/*
 * Lets a signed-in user set a new password: two fields must match and hold at least six
 * characters, and the first is then sent through ApiAdapter with Config's token and user id.
 * Either the change button or the OK icon starts save. A passing check opens a non-cancelable
 * progress dialog and queues the Retrofit call. The callback turns the integer reply into one
 * result alert, which first closes the progress dialog. Only on success does the alert's OK close
 * this fragment and finish the hosting ProfileActivity; on failure the form stays open for another
 * try.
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
import com.teltevo.talleralphalite.activity.ProfileActivity;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogChangePassword extends DialogFragment implements View.OnClickListener {
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_ok;
    private Button btn_change_password;
    private TextView txt_password_a;
    private TextView txt_password_b;
    /**
     * Created anew by each showLoadign call and closed by showConfirmEmailSuccess once the server
     * replies or the call fails.
     */
    private ProgressDialog pd_loading;

    /**
     * The bundle is empty, and nothing in this class reads arguments, so the dialog needs no input
     * to be built.
     */
    public static DialogChangePassword newInstance() {
        Bundle args = new Bundle();
        DialogChangePassword fragment = new DialogChangePassword();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_change_password, null);
        builder.setView(dialogView);

        ibtn_cancel = dialogView.findViewById(R.id.ibtn_cancel);
        ibtn_ok = dialogView.findViewById(R.id.ibtn_ok);
        btn_change_password = dialogView.findViewById(R.id.btn_change_password);
        txt_password_a = dialogView.findViewById(R.id.txt_password_a);
        txt_password_b = dialogView.findViewById(R.id.txt_password_b);

        // All three controls share this fragment as listener, and onClick tells them apart by view
        // id.
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        btn_change_password.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_password:
                save();
                break;
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_ok:
                save();
                break;
        }
    }

    private void save() {
        // Texts are passed untrimmed, so spaces count towards the six-character minimum and must
        // match in both fields.
        if (validatePassword(txt_password_a.getText().toString(), txt_password_b.getText().toString())) {
            showLoadign();
            updatePassword();
        }
    }

    private void updatePassword() {
        // Only the first field is sent; validation has already proved it equals the second.
        Call<Integer> call = ApiAdapter.getApi().updateUserPassword(Config.getToken(),
                Config.getUserId(),
                txt_password_a.getText().toString());
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if(response.isSuccessful()){
                    // A reply of 1 is the only success; any other integer, such as 0, shows the
                    // failure alert.
                    if(response.body()==1) {
                        onChangePasswordSuccess();
                    }else {
                        onChangePasswordFail();
                    }
                }else {
                    onChangePasswordFail();
                    // The user sees the failure first, then the call and response go to
                    // Utility.SERVER_ERROR; this.getClass() here names the anonymous Callback
                    // class, not the dialog.
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "updatePassword");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onChangePasswordFail();
                Utility.SERVER_ERROR(call, t, this.getClass().getName(), "updatePassword");
            }
        });
    }

    /**
     * Every check runs even after one fails, so all bad fields show errors together. Example:
     * "abc" and "abd" first mark field b as mismatched, then the length check replaces that with
     * the minimum-length error and marks field a too.
     */
    private boolean validatePassword(String password, String passwordRegister) {
        boolean validate = true;

        // Errors from an earlier attempt are cleared so only the current problems remain.
        txt_password_a.setError(null);
        txt_password_b.setError(null);

        if (!password.equals(passwordRegister)) {
            txt_password_b.setError(getString(R.string.passwords_do_not_match));
            validate = false;
        }

        if (password.length() < 6) {
            txt_password_a.setError(getString(R.string.characters_minimum));
            validate = false;
        }

        if (passwordRegister.length() < 6) {
            txt_password_b.setError(getString(R.string.characters_minimum));
            validate = false;
        }
        return validate;
    }

    private void showLoadign() {
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getResources().getString(R.string.message_saving_changes));
        // Not cancelable, so it stays up until the reply reaches showConfirmEmailSuccess.
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Shared by both outcomes: it closes the progress dialog, then shows title and message;
     * isSuccess alone decides whether OK also closes this fragment.
     */
    public void showConfirmEmailSuccess(int title, int msj, boolean isSuccess) {
        if(pd_loading!=null && pd_loading.isShowing()) pd_loading.dismiss();
        // Any exception while building or showing the alert is printed and dropped, after the
        // progress dialog is already gone.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            builder.setMessage(msj);

            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isSuccess)
                        dismmissDialog();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses before finishing the activity; the cast means the dialog must be hosted by a
     * ProfileActivity or a ClassCastException follows.
     */
    private void dismmissDialog(){
        dismiss();
        ((ProfileActivity) getContext()).finishActivity();
    }

    public void onChangePasswordSuccess() {
        showConfirmEmailSuccess(R.string.change_password_title, R.string.password_changed_correctly, true);
    }

    public void onChangePasswordFail() {
        showConfirmEmailSuccess(R.string.change_password_title, R.string.password_changed_error_correctly, false);
    }
}
