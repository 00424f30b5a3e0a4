/*
 * Read-only version name with an is_required value kept as an int, not a boolean.
 */
package com.teltevo.talleralphalite.model.setting;

import java.io.Serializable;

public class VersionControl implements Serializable {
    private String version_name;
    private int is_required;
    public String getVersion_name() { return version_name; }
    public int getIs_required() { return is_required; }
}
