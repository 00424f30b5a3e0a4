/*
 * Offers a list of Bluetooth devices passed in at creation and reports which one the user taps.
 * newInstance stores the devices in the arguments as a parcelable list. onCreateDialog builds a
 * label for each device, its name above its address, in the same order. The listener's position
 * therefore indexes the same list the caller passed in.
 */
package com.teltevo.talleralphalite.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.callback.printer.OnDialogBluetoothDevice;

import java.util.ArrayList;

/** Lists paired Bluetooth devices; a tap reports its position and closes. */
public class DialogBluetoothDevice extends DialogFragment {

    private OnDialogBluetoothDevice listener;

    public static DialogBluetoothDevice newInstance(ArrayList<BluetoothDevice> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("items", items);
        DialogBluetoothDevice fragment = new DialogBluetoothDevice();
        fragment.setArguments(args);
        return fragment;
    }

    /** May be set after show(): it is read when a device is tapped. */
    public void setListener(OnDialogBluetoothDevice listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    @SuppressWarnings("MissingPermission")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<BluetoothDevice> items = getArguments().getParcelableArrayList("items");
        // If the arguments hold no list, an empty one is used, which leads to the no-devices
        // message.
        if (items == null) items = new ArrayList<>();
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // A device whose name is null shows the text "null" above its address, because of
            // string concatenation.
            names[i] = items.get(i).getName() + "\n" + items.get(i).getAddress();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.bluetooth_devices);
        // With no devices, a message is shown instead of a blank body.
        if (names.length == 0) builder.setMessage(R.string.no_paired_devices);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onDialogBluetoothDevice(which);
                dismiss();
            }
        });
        // Cancel has no handler, so closing this way reports nothing to the listener.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
