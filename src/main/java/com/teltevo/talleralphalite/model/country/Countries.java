/*
 * Read-only pair of an integer id and a name, with no setters and no constructor that takes
 * arguments.
 */
package com.teltevo.talleralphalite.model.country;

import java.io.Serializable;

public class Countries implements Serializable {
    private int id;
    private String name;
    public int getId() { return id; }
    public String getName() { return name; }
}
