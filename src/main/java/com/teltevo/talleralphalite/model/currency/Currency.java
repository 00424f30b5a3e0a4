/*
 * Currency entry with an integer id, a symbol and an exchange rate, all of which can change
 * through setters.
 */
package com.teltevo.talleralphalite.model.currency;

import java.io.Serializable;

public class Currency implements Serializable {
    private int currency_id;
    private String symbol;
    private double exchange_rate;
    /**
     * Leaves every field at its default: id 0, symbol null and rate 0.0.
     */
    public Currency() { }
    /**
     * Sets only the id and the symbol; exchange_rate stays 0.0 until setExchange_rate runs.
     */
    public Currency(int currency_id, String symbol) { this.currency_id = currency_id; this.symbol = symbol; }
    public int getCurrency_id() { return currency_id; }
    public String getSymbol() { return symbol; }
    public double getExchange_rate() { return exchange_rate; }
    public void setCurrency_id(int currency_id) { this.currency_id = currency_id; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public void setExchange_rate(double exchange_rate) { this.exchange_rate = exchange_rate; }
}
