/*
 * Receives the name accepted by DialogAddPackageService, with the OPTION and index it was opened
 * with.
 */
package com.teltevo.talleralphalite.callback.setting;

public interface OnPackageService {
    void onAddPackageService(String name, byte OPTION, int index);
}
