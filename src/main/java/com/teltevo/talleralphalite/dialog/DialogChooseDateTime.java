/*
 * Lets the user pick a calendar date for an id the caller supplies. newInstance packs the id, the
 * starting date (the current moment when none is given) and an optional title resource into the
 * arguments, and sets the listener directly. onCreateDialog seeds a DatePicker from that date. On
 * OK it copies the picked year, month and day onto a Calendar that still holds the original time
 * of day, then reports it.
 */
package com.teltevo.talleralphalite.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.callback.schedule.OnDialogChooseDateTime;

import java.util.Calendar;
import java.util.Date;

/** A date picker; OK reports the picked date (keeping the time of day) with the caller's id. */
public class DialogChooseDateTime extends DialogFragment {

    private OnDialogChooseDateTime listener;

    /** Called on an instance: returns a new dialog set up with these values. */
    public DialogChooseDateTime newInstance(int id, Date date, int titleRes, OnDialogChooseDateTime listener) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putSerializable("date", date == null ? new Date() : date);
        args.putInt("title", titleRes);
        DialogChooseDateTime fragment = new DialogChooseDateTime();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK handler captures this Calendar, so its original hour, minute and second carry
        // into the result.
        final Calendar calendar = Calendar.getInstance();
        Date date = (Date) getArguments().getSerializable("date");
        if (date != null) calendar.setTime(date);
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A title resource of 0 means no title is set.
        if (getArguments().getInt("title") != 0) builder.setTitle(getArguments().getInt("title"));
        builder.setView(datePicker);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, a start of 5 March at 14:30 and a pick of 9 April gives 9 April at
                // 14:30. DatePicker months are 0-based like Calendar's, so no conversion is
                // needed.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (listener != null) listener.onDialogChooseDateTime(getArguments().getInt("id"), calendar.getTime());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
