/*
 * Tells the caller that a warning was confirmed, passing back its index.
 */
package com.teltevo.talleralphalite.callback.proforma;

public interface OnDismissDialogWarning {
    void onDismissDialogWarningOk(int index);
}
