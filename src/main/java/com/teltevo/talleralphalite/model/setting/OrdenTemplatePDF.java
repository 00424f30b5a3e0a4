/*
 * Template entry with an id, a name, an int type and an is_select flag, where only is_select has a
 * setter.
 */
package com.teltevo.talleralphalite.model.setting;

import java.io.Serializable;

public class OrdenTemplatePDF implements Serializable {
    private int id;
    private String name;
    private int orden_template_type;
    /**
     * setIs_select stores any int, and the class offers no boolean view of it.
     */
    private int is_select;
    public int getId() { return id; }
    public String getName() { return name; }
    public int getOrden_template_type() { return orden_template_type; }
    public int getIs_select() { return is_select; }
    public void setIs_select(int is_select) { this.is_select = is_select; }
}
