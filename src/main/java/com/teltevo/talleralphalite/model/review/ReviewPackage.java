/*
 * Review package record with an id, a name, a company id and a user id.
 */
package com.teltevo.talleralphalite.model.review;

import java.io.Serializable;

public class ReviewPackage implements Serializable {
    private int id;
    private String name;
    private int company_id;
    private int user_id;
    public ReviewPackage() { }
    /**
     * Fills the name and the company and user ids; id stays 0. Afterward, only id and name can
     * change through setters.
     */
    public ReviewPackage(String name, int company_id, int user_id) { this.name = name; this.company_id = company_id; this.user_id = user_id; }
    public int getId() { return id; }
    public String getName() { return name; }
    public int getCompany_id() { return company_id; }
    public int getUser_id() { return user_id; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
}
