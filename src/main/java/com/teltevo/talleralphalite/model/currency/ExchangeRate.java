/*
 * Read-only base code plus a map from code to rate. Both stay null unless something fills the
 * private fields.
 */
package com.teltevo.talleralphalite.model.currency;

import java.io.Serializable;
import java.util.Map;

public class ExchangeRate implements Serializable {
    private String base;
    private Map<String, Double> rates;
    public String getBase() { return base; }
    public Map<String, Double> getRates() { return rates; }
}
