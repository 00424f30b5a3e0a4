/*
 * Records a purchase as a device id, a product id and an int paid flag.
 */
package com.teltevo.talleralphalite.model;

import java.io.Serializable;

public class Purchase implements Serializable {
    private String android_id;
    private String product_id;
    /**
     * Stored as an int; this class does not interpret which values mean paid.
     */
    private int is_paid;
    public String getAndroid_id() { return android_id; }
    public String getProduct_id() { return product_id; }
    public int getIs_paid() { return is_paid; }
    public void setAndroid_id(String android_id) { this.android_id = android_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }
    public void setIs_paid(int is_paid) { this.is_paid = is_paid; }
}
