/*
 * Delivers the exoneration fields a dialog collects, with the date passed as a Date.
 */
package com.teltevo.talleralphalite.callback;

import java.util.Date;

public interface OnDialogExoneration {
    void onDialogExoneration(int documentType, String number, String companyName, Date date, String percentage, String exonerated);
}
