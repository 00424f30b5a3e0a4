/*
 * Name, code and dial code that are set once through the only constructor and then only read.
 */
package com.teltevo.talleralphalite.model.country;

import java.io.Serializable;

public class Country implements Serializable {
    private String name;
    private String code;
    private int dial_code;
    /**
     * The parameter dialCode lands in the field dial_code, which getDialCode reads back.
     */
    public Country(String name, String code, int dialCode) { this.name = name; this.code = code; this.dial_code = dialCode; }
    public String getName() { return name; }
    public String getCode() { return code; }
    public int getDialCode() { return dial_code; }
}
