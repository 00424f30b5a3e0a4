/*
 * Mutable settings record with a country id, an electronic billing flag, order and review template
 * ids, and a list of Currency objects. The only constructor takes the currency list, so every
 * instance starts with that list and with every int field at 0.
 */
package com.teltevo.talleralphalite.model.setting;

import com.teltevo.talleralphalite.model.currency.Currency;
import java.io.Serializable;
import java.util.ArrayList;

public class Setting implements Serializable {
    private int country_id;
    private int is_electronic_billing;
    private int order_template_id;
    private int review_template_id;
    private ArrayList<Currency> currencies;
    /**
     * Stores the given list reference, so later changes to that list show through getCurrencies; a
     * null list is accepted as is.
     */
    public Setting(ArrayList<Currency> currencies) { this.currencies = currencies; }
    public int getCountry_id() { return country_id; }
    public int getOrder_template_id() { return order_template_id; }
    public int getReview_template_id() { return review_template_id; }
    public ArrayList<Currency> getCurrencies() { return currencies; }
    public void setCountry_id(int country_id) { this.country_id = country_id; }
    public void setIs_electronic_billing(int is_electronic_billing) { this.is_electronic_billing = is_electronic_billing; }
    public void setOrder_template_id(int order_template_id) { this.order_template_id = order_template_id; }
    public void setReview_template_id(int review_template_id) { this.review_template_id = review_template_id; }
    public void setCurrencies(ArrayList<Currency> currencies) { this.currencies = currencies; }
    /**
     * Only the stored value 1 means true, so 0 and 2 both give false. No getter returns the raw
     * int.
     */
    public boolean is_electronic_billing() { return is_electronic_billing == 1; }
}
