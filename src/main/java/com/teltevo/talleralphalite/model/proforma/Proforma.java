/*
 * Read-only holder of one proform_number string, which stays null unless the private field is
 * filled.
 */
package com.teltevo.talleralphalite.model.proforma;

import java.io.Serializable;

public class Proforma implements Serializable {
    private String proform_number;
    public String getProform_number() { return proform_number; }
}
