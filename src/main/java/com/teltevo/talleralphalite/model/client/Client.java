/*
 * Holds a client's contact and identification data plus two 0/1 flags that are read through
 * boolean getters.
 */
package com.teltevo.talleralphalite.model.client;

import java.io.Serializable;

public class Client implements Serializable {
    private int id;
    private String name;
    private String email;
    private String phone;
    private String identification;
    private int is_exempt;
    private int is_electronic_invoice;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public String getIdentification() { return identification; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setEmail(String email) { this.email = email; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setIdentification(String identification) { this.identification = identification; }
    public void setIs_exempt(int is_exempt) { this.is_exempt = is_exempt; }
    public void setIs_electronic_invoice(int is_electronic_invoice) { this.is_electronic_invoice = is_electronic_invoice; }
    /**
     * Only exactly 1 counts as true; 0, 2 or any other value reads as false. No getters expose the
     * raw ints of these flags.
     */
    public boolean isExempt() { return is_exempt == 1; }
    public boolean isElectronicInvoice() { return is_electronic_invoice == 1; }
}
