/*
 * Mutable, Serializable holder for an API URL string, an integer API id and a serial string. Each
 * field has a plain getter and setter, and no method checks or derives any value.
 */
package com.teltevo.talleralphalite.model.company;

import java.io.Serializable;

public class CompanySetting implements Serializable {
    private String api_url;
    private int api_id;
    private String serial;
    public String getApi_url() { return api_url; }
    public int getApi_id() { return api_id; }
    public String getSerial() { return serial; }
    public void setApi_url(String api_url) { this.api_url = api_url; }
    public void setApi_id(int api_id) { this.api_id = api_id; }
    public void setSerial(String serial) { this.serial = serial; }
}
