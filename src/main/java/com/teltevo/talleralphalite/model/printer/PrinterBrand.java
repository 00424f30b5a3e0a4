/*
 * Id and name pair; toString gives the name, or null when unset, to any code that shows the object
 * by its text.
 */
package com.teltevo.talleralphalite.model.printer;

import java.io.Serializable;

public class PrinterBrand implements Serializable {
    private int id;
    private String name;
    public int getId() { return id; }
    public String getName() { return name; }
    @Override
    public String toString() { return name; }
}
