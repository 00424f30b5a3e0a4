/*
 * Mutable, Serializable invoice record: a Client, a billing name, money totals as doubles, payment
 * and currency data, and exoneration details. Some fields, such as payment, amount_change, the
 * currency ids and the exchange value, have only setters here. Others, such as total_exonerate,
 * the exoneration fields, company_name and percentage, have only getters. No method computes one
 * total from another.
 */
package com.teltevo.talleralphalite.model.invoice;

import com.teltevo.talleralphalite.model.client.Client;
import java.io.Serializable;
import java.util.Date;

public class Invoice implements Serializable {
    private int id;
    /**
     * Held by reference, so setClient stores the given object, and later changes to that Client
     * show through getClient.
     */
    private Client client;
    private String bill_to;
    private double subtotal;
    private double total_tax;
    private double total_exonerate;
    private double total;
    private double payment;
    private double amount_change;
    private int payment_type_id;
    /**
     * A java.util.Date. If a Gson instance registers DateSerializer, it is written as yyyy-MM-dd
     * HH:mm:ss text.
     */
    private Date end_date_payment_credit;
    private int electronic_billing_document_type;
    private int currency_id;
    private int currency_base_id;
    /**
     * Stored as a plain double beside currency_id and currency_base_id; no method here converts
     * any amount with it.
     */
    private double currency_exchange;
    private int economic_activity_code_id;
    /**
     * An int flag with only a getter. Unlike is_electronic_billing in Setting, no method maps it
     * to a boolean.
     */
    private int apply_exoneration;
    private int document_type;
    private Date date_exoneration;
    private String exoneration_registry;
    private String exoneration_order;
    private String company_name;
    /**
     * An int with only a getter; nothing in this class applies it to any amount.
     */
    private int percentage;
    public int getId() { return id; }
    public Client getClient() { return client; }
    public String getBill_to() { return bill_to; }
    public double getSubtotal() { return subtotal; }
    public double getTotal_tax() { return total_tax; }
    public double getTotal_exonerate() { return total_exonerate; }
    public double getTotal() { return total; }
    public int getPayment_type_id() { return payment_type_id; }
    public int getApply_exoneration() { return apply_exoneration; }
    public int getDocument_type() { return document_type; }
    public Date getDate_exoneration() { return date_exoneration; }
    public String getExoneration_registry() { return exoneration_registry; }
    public String getExoneration_order() { return exoneration_order; }
    public String getCompany_name() { return company_name; }
    public int getPercentage() { return percentage; }
    public void setId(int id) { this.id = id; }
    public void setClient(Client client) { this.client = client; }
    public void setBill_to(String bill_to) { this.bill_to = bill_to; }
    public void setSubtotal(double subtotal) { this.subtotal = subtotal; }
    public void setTotal_tax(double total_tax) { this.total_tax = total_tax; }
    public void setTotal(double total) { this.total = total; }
    public void setPayment(double payment) { this.payment = payment; }
    public void setAmount_change(double amount_change) { this.amount_change = amount_change; }
    public void setPayment_type_id(int payment_type_id) { this.payment_type_id = payment_type_id; }
    public void setEnd_date_payment_credit(Date end_date_payment_credit) { this.end_date_payment_credit = end_date_payment_credit; }
    public void setElectronic_billing_document_type(int electronic_billing_document_type) { this.electronic_billing_document_type = electronic_billing_document_type; }
    public void setCurrency_id(int currency_id) { this.currency_id = currency_id; }
    public void setCurrency_base_id(int currency_base_id) { this.currency_base_id = currency_base_id; }
    public void setCurrency_exchange(double currency_exchange) { this.currency_exchange = currency_exchange; }
    public void setEconomic_activity_code_id(int economic_activity_code_id) { this.economic_activity_code_id = economic_activity_code_id; }
}
