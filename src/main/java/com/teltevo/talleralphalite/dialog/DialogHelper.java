/*
 * Shows a help dialog built from resource ids passed in at creation. newInstance stores the ids in
 * the arguments. onCreateDialog inflates the helper layout, sets the title and message texts and
 * the icon, and adds an OK button that only closes the dialog.
 */
package com.teltevo.talleralphalite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.talleralphalite.R;

/** Shows a help title, message and icon; OK closes. */
public class DialogHelper extends DialogFragment {

    public static DialogHelper newInstance(int title, int message, int icon, int option) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("icon", icon);
        args.putInt("option", option);
        DialogHelper fragment = new DialogHelper();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_helper, null);
        ((TextView) v.findViewById(R.id.tv_title)).setText(getArguments().getInt("title"));
        ((TextView) v.findViewById(R.id.tv_msj)).setText(getArguments().getInt("message"));
        ImageView iv_icon = v.findViewById(R.id.iv_icon);
        // An icon id of 0 hides the image instead of leaving an empty slot.
        if (getArguments().getInt("icon") != 0) iv_icon.setImageResource(getArguments().getInt("icon"));
        else iv_icon.setVisibility(View.GONE);
        return new AlertDialog.Builder(getActivity()).setView(v).setPositiveButton(R.string.dialog_ok, null).create();
    }
}
