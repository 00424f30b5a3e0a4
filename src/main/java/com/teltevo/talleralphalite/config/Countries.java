/*
 * Builds the country list for phone dial codes once, when the class loads. Every region
 * libphonenumber supports becomes a Country holding its English display name, its region code and
 * its numeric calling code. The list is then sorted by name.
 */
package com.teltevo.talleralphalite.config;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.teltevo.talleralphalite.model.country.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Every region libphonenumber knows, sorted by English name, with its dial code. */
public class Countries {

    public static final List<Country> COUNTRIES = build();

    private static List<Country> build() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> list = new ArrayList<>();
        for (String code : util.getSupportedRegions()) {
            list.add(new Country(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code, util.getCountryCodeForRegion(code)));
        }
        Collections.sort(list, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                // String.compareTo orders by character code, so capital letters and accented
                // characters affect where a name sorts.
                return a.getName().compareTo(b.getName());
            }
        });
        return list;
    }
}
