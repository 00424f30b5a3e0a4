/*
 * Mutable, Serializable record of terms text: an id, a title, a description, a show flag, and
 * company and type ids, all kept as ints except the two strings. Every field has a matching getter
 * and setter, and no method checks or derives any value.
 */
package com.teltevo.talleralphalite.model.company;

import java.io.Serializable;

public class TermsConditions implements Serializable {
    private int id;
    private String title;
    private String description;
    /**
     * Stored as an int, not a boolean; no method here turns it into true or false.
     */
    private int show_terms_and_conditions;
    private int company_id;
    private int type_conditions_id;
    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getShow_terms_and_conditions() { return show_terms_and_conditions; }
    public int getCompany_id() { return company_id; }
    public int getType_conditions_id() { return type_conditions_id; }
    public void setId(int id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setShow_terms_and_conditions(int show_terms_and_conditions) { this.show_terms_and_conditions = show_terms_and_conditions; }
    public void setCompany_id(int company_id) { this.company_id = company_id; }
    public void setType_conditions_id(int type_conditions_id) { this.type_conditions_id = type_conditions_id; }
}
