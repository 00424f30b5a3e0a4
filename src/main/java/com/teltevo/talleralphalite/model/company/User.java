/*
 * Mutable, Serializable account record with an id, name, email, password, token and company id.
 * Each field has a getter and setter.
 */
package com.teltevo.talleralphalite.model.company;

import java.io.Serializable;

public class User implements Serializable {
    private int id;
    private String name;
    private String email;
    private String password;
    private String token;
    private int company_id;
    public User() { }
    /**
     * Fills only email and password. The id and company_id stay 0, and name and token stay null,
     * until their setters run.
     */
    public User(String email, String password) { this.email = email; this.password = password; }
    public int getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getPassword() { return password; }
    public String getToken() { return token; }
    public int getCompany_id() { return company_id; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setEmail(String email) { this.email = email; }
    public void setPassword(String password) { this.password = password; }
    public void setToken(String token) { this.token = token; }
    public void setCompany_id(int company_id) { this.company_id = company_id; }
}
