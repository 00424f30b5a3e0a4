/*
 * Receives the date from DialogChooseDateTime together with the caller's id.
 */
package com.teltevo.talleralphalite.callback.schedule;

import java.util.Date;

public interface OnDialogChooseDateTime {
    void onDialogChooseDateTime(int id, Date date);
}
