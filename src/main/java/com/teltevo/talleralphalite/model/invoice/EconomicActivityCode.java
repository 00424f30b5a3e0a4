/*
 * Read-only activity code entry with an id, a code, a name and a principal flag stored as an int.
 */
package com.teltevo.talleralphalite.model.invoice;

import java.io.Serializable;

public class EconomicActivityCode implements Serializable {
    private int id;
    private String code;
    private String name;
    private int principal;
    public int getId() { return id; }
    public String getCode() { return code; }
    public String getName() { return name; }
    /**
     * Only the value 1 counts as principal; 0, 2 or any other number gives false.
     */
    public boolean is_principal() { return principal == 1; }
    /**
     * Joins code and name, so code 123 with name Repair gives "123 - Repair".
     */
    @Override
    public String toString() { return code + " - " + name; }
}
