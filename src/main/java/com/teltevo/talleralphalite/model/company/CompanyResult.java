/*
 * Holds a list of Company objects in the field result, which only its getter exposes.
 */
package com.teltevo.talleralphalite.model.company;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanyResult implements Serializable {
    private ArrayList<Company> result;
    public ArrayList<Company> getResult() { return result; }
}
