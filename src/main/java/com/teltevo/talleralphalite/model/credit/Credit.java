/*
 * Mutable, Serializable record of a client's credit. It holds company, client and currency ids,
 * the client name, a currency symbol, and a total and a current balance stored as doubles. Every
 * field has a getter and setter, and nothing ties the balance to the total or the symbol to the
 * currency id.
 */
package com.teltevo.talleralphalite.model.credit;

import java.io.Serializable;

public class Credit implements Serializable {
    private int id;
    private int company_id;
    private int client_id;
    private String client_name;
    private int currency_id;
    /**
     * Kept next to currency_id, but no method checks that the two agree.
     */
    private String symbol;
    private double total;
    private double current_credit_balance;
    public int getId() { return id; }
    public int getCompany_id() { return company_id; }
    public int getClient_id() { return client_id; }
    public String getClient_name() { return client_name; }
    public int getCurrency_id() { return currency_id; }
    public String getSymbol() { return symbol; }
    public double getTotal() { return total; }
    public double getCurrent_credit_balance() { return current_credit_balance; }
    public void setId(int id) { this.id = id; }
    public void setCompany_id(int company_id) { this.company_id = company_id; }
    public void setClient_id(int client_id) { this.client_id = client_id; }
    public void setClient_name(String client_name) { this.client_name = client_name; }
    public void setCurrency_id(int currency_id) { this.currency_id = currency_id; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public void setTotal(double total) { this.total = total; }
    public void setCurrent_credit_balance(double current_credit_balance) { this.current_credit_balance = current_credit_balance; }
}
