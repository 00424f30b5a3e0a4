/*
 * Holds a number format: a count of decimals and the thousands and decimal separator strings.
 */
package com.teltevo.talleralphalite.model;

import java.io.Serializable;

public class CurrencyFormat implements Serializable {
    private int number_of_decimals;
    /**
     * The separators are Strings, not chars, so they can be empty, null or longer than one
     * character.
     */
    private String thousands;
    private String decimal;
    public int getNumber_of_decimals() { return number_of_decimals; }
    public String getThousands() { return thousands; }
    public String getDecimal() { return decimal; }
    public void setNumber_of_decimals(int number_of_decimals) { this.number_of_decimals = number_of_decimals; }
    public void setThousands(String thousands) { this.thousands = thousands; }
    public void setDecimal(String decimal) { this.decimal = decimal; }
}
