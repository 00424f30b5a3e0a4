/*
 * Shows a warning dialog for one proforma, with its number and a message given as a string
 * resource. The caller passes the proforma, listener, list index and message through setProforma,
 * and onResume writes the number and message into the views. OK reports the index to the listener
 * and closes the dialog; cancel only closes it.
 */
package com.teltevo.talleralphalite.dialog.proforma;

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
import com.teltevo.talleralphalite.callback.proforma.OnDismissDialogWarning;
import com.teltevo.talleralphalite.model.proforma.Proforma;

public class DialogWarning extends DialogFragment implements View.OnClickListener {

    private TextView tv_proforma_id, tv_msj;
    private Proforma proforma;
    private OnDismissDialogWarning listener;
    private int index, resurce;
    private ImageButton ibtn_cancel, ibtn_ok;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_warning, null);
        builder.setView(v);
        tv_proforma_id = v.findViewById(R.id.tv_proforma_id);
        tv_msj = v.findViewById(R.id.tv_msj);
        ibtn_cancel = v.findViewById(R.id.ibtn_cancel);
        ibtn_ok = v.findViewById(R.id.ibtn_ok);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The listener gets the index handed to setProforma, so the caller can tell which item
            // was confirmed.
            case R.id.ibtn_ok:
                if (listener != null) {
                    listener.onDismissDialogWarningOk(index);
                }
                dismiss();
                break;
            case R.id.ibtn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Must be called before the dialog is shown, because onResume reads these fields. resurce is a
     * string resource id passed to setText.
     */
    public void setProforma(OnDismissDialogWarning listener, Proforma proforma, int index, int resurce) {
        this.proforma = proforma;
        this.listener = listener;
        this.resurce = resurce;
        this.index = index;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a proforma, both text views keep their layout defaults.
        if (proforma != null) {
            tv_proforma_id.setText(" " + proforma.getProform_number());
            tv_msj.setText(resurce);
        }
    }
}
