/*
 * Collects a service package name in a dialog and returns it through OnPackageService. newInstance
 * stores OPTION, index and the initial name in the fragment arguments. onCreateDialog fills the
 * field from the stored name. OK validates the field and passes the trimmed name, with the same
 * OPTION and index, to the listener. Without setListener, OK only closes the dialog.
 */
package com.teltevo.talleralphalite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.callback.setting.OnPackageService;
import com.teltevo.talleralphalite.utility.Utility;

/** Asks for a service package name; OPTION 0 adds, 1 renames the package at index. */
public class DialogAddPackageService extends DialogFragment implements View.OnClickListener {

    private TextView txt_name;
    private ImageButton ibtn_cancel, ibtn_ok;
    /**
     * Kept only in this field, not in the arguments.
     */
    private OnPackageService listener;

    public static DialogAddPackageService newInstance(byte OPTION, int index, String name) {
        Bundle args = new Bundle();
        args.putByte("OPTION", OPTION);
        args.putInt("index", index);
        args.putString("name", name);
        DialogAddPackageService fragment = new DialogAddPackageService();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnPackageService listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_add_package_service, null);
        builder.setView(v);
        txt_name = v.findViewById(R.id.txt_name);
        ibtn_cancel = v.findViewById(R.id.ibtn_cancel);
        ibtn_ok = v.findViewById(R.id.ibtn_ok);
        // Only a freshly created dialog is filled from the arguments, so a restored dialog does
        // not have its field overwritten.
        if (savedInstanceState == null) txt_name.setText(getArguments().getString("name", ""));
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_ok:
                // An empty name is refused and the dialog stays open.
                if (Utility.IS_EMPTY_OR_NULL(txt_name)) {
                    txt_name.setError(getString(R.string.required_field));
                    return;
                }
                if (listener != null) {
                    // The name is trimmed before delivery, so leading and trailing spaces never
                    // reach the listener.
                    listener.onAddPackageService(txt_name.getText().toString().trim(),
                            getArguments().getByte("OPTION"), getArguments().getInt("index"));
                }
                dismiss();
                break;
            case R.id.ibtn_cancel:
                dismiss();
                break;
        }
    }
}
