/*
 * Holds a company's contact data, tax value, number format and currency, the last two as nested
 * objects.
 */
package com.teltevo.talleralphalite.model.company;

import com.teltevo.talleralphalite.model.CurrencyFormat;
import com.teltevo.talleralphalite.model.currency.Currency;
import java.io.Serializable;

public class Company implements Serializable {
    private int id;
    private String name;
    private String email;
    private String phone;
    /**
     * A float, so a value such as 0.13f becomes 0.12999999523 when widened to double.
     */
    private float tax;
    /**
     * The nested objects stay null until they are set, and the getters return the held instances
     * themselves.
     */
    private CurrencyFormat currency_format;
    private Currency currency;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public float getTax() { return tax; }
    public CurrencyFormat getCurrency_format() { return currency_format; }
    public Currency getCurrency() { return currency; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setEmail(String email) { this.email = email; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setTax(float tax) { this.tax = tax; }
    public void setCurrency_format(CurrencyFormat currency_format) { this.currency_format = currency_format; }
    public void setCurrency(Currency currency) { this.currency = currency; }
}
