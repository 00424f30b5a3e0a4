/*
 * Id and name pair whose toString returns the name, or null when no name is set.
 */
package com.teltevo.talleralphalite.model.electronicBilling;

import java.io.Serializable;

public class DocumentType implements Serializable {
    private int id;
    private String name;
    public int getId() { return id; }
    public String getName() { return name; }
    @Override
    public String toString() { return name; }
}
