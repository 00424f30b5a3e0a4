/*
 * Reports the position of the device tapped in DialogBluetoothDevice's list.
 */
package com.teltevo.talleralphalite.callback.printer;

public interface OnDialogBluetoothDevice {
    void onDialogBluetoothDevice(int position);
}
