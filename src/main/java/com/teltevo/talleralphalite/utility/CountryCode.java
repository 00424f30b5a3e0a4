/*
 * Reads the SIM country ISO code and converts it with libphonenumber into a dialing code string.
 */
package com.teltevo.talleralphalite.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/** The dial code of the SIM's country. */
public class CountryCode {

    /** e.g. "506" for a Costa Rican SIM; "" when unknown. */
    public static String GetCountryZipCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = manager == null ? null : manager.getSimCountryIso();
            if (Utility.IS_EMPTY_OR_NULL(iso)) return "";
            // Upper-cased because region codes are upper case, so "cr" becomes "CR" and maps to
            // 506. An unknown region gives 0, which is returned as "".
            int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.trim().toUpperCase(Locale.US));
            return code == 0 ? "" : String.valueOf(code);
        } catch (Exception e) {
            // Any exception during lookup yields "" instead of propagating.
            return "";
        }
    }
}
