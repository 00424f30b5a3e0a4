/*
 * Mutable, Serializable repair order that ties a Client and a Vehicle to billing, totals, payment
 * and electronic billing data. Payment is described per method, with one int flag and one double
 * amount each for card, cash, check and transfer, plus reference strings for card, transfer and
 * check. Most fields have only setters. Getters exist just for id, client, vehicle, bill_to,
 * get_all_product, discount, the two partial subtotals, tax and total. No method sums the parts or
 * checks that the payment amounts match the total.
 */
package com.teltevo.talleralphalite.model.order;

import com.teltevo.talleralphalite.model.client.Client;
import com.teltevo.talleralphalite.model.vehicle.Vehicle;
import java.io.Serializable;

public class RepairOrder implements Serializable {
    private int id;
    private Client client;
    private Vehicle vehicle;
    private String bill_to;
    /**
     * A byte, not a boolean. setGet_all_product takes a byte, so an int value needs a cast, for
     * example (byte) 1.
     */
    private byte get_all_product;
    private double discount;
    /**
     * Two partial subtotals are kept beside sub_total. sub_total has only a setter, and nothing
     * here adds sub_total_g and sub_total_e into it.
     */
    private double sub_total_g;
    private double sub_total_e;
    private double sub_total;
    /**
     * tax and total_tax are separate fields, and only tax has a getter, so a value set through
     * setTotal_tax can't be read back through this class.
     */
    private double tax;
    private double total_tax;
    private double total;
    private double payment;
    private int currency_id;
    private int currency_base_id;
    private int payment_type;
    private int cash_id;
    /**
     * Each payment method has its own int flag, so more than one flag can be set at once. Nothing
     * links a flag to its amount_* field.
     */
    private int send_feedback;
    private int payed_with_card;
    private int payed_with_cash;
    private int payed_with_check;
    private int payed_with_transfer;
    private double amount_card;
    private double amount_cash;
    private double amount_check;
    private double amount_transfer;
    private String reference_card_number;
    private String reference_transfer_number;
    private String reference_check_number;
    /**
     * Kept as a String here, while Invoice holds a field of the same name as a Date. Callers must
     * therefore format this value themselves.
     */
    private String end_date_payment_credit;
    private int electronic_bill_type;
    private int economic_activity_code_id;
    public int getId() { return id; }
    public Client getClient() { return client; }
    public Vehicle getVehicle() { return vehicle; }
    public String getBill_to() { return bill_to; }
    public byte getGet_all_product() { return get_all_product; }
    public double getDiscount() { return discount; }
    public double getSub_total_g() { return sub_total_g; }
    public double getSub_total_e() { return sub_total_e; }
    public double getTax() { return tax; }
    public double getTotal() { return total; }
    public void setId(int id) { this.id = id; }
    public void setClient(Client client) { this.client = client; }
    public void setVehicle(Vehicle vehicle) { this.vehicle = vehicle; }
    public void setBill_to(String bill_to) { this.bill_to = bill_to; }
    public void setGet_all_product(byte get_all_product) { this.get_all_product = get_all_product; }
    public void setDiscount(double discount) { this.discount = discount; }
    public void setSub_total_g(double sub_total_g) { this.sub_total_g = sub_total_g; }
    public void setSub_total_e(double sub_total_e) { this.sub_total_e = sub_total_e; }
    public void setSub_total(double sub_total) { this.sub_total = sub_total; }
    public void setTax(double tax) { this.tax = tax; }
    public void setTotal_tax(double total_tax) { this.total_tax = total_tax; }
    public void setTotal(double total) { this.total = total; }
    public void setPayment(double payment) { this.payment = payment; }
    public void setCurrency_id(int currency_id) { this.currency_id = currency_id; }
    public void setCurrency_base_id(int currency_base_id) { this.currency_base_id = currency_base_id; }
    public void setPayment_type(int payment_type) { this.payment_type = payment_type; }
    public void setCash_id(int cash_id) { this.cash_id = cash_id; }
    public void setSend_feedback(int send_feedback) { this.send_feedback = send_feedback; }
    public void setPayed_with_card(int payed_with_card) { this.payed_with_card = payed_with_card; }
    public void setPayed_with_cash(int payed_with_cash) { this.payed_with_cash = payed_with_cash; }
    public void setPayed_with_check(int payed_with_check) { this.payed_with_check = payed_with_check; }
    public void setPayed_with_transfer(int payed_with_transfer) { this.payed_with_transfer = payed_with_transfer; }
    public void setAmount_card(double amount_card) { this.amount_card = amount_card; }
    public void setAmount_cash(double amount_cash) { this.amount_cash = amount_cash; }
    public void setAmount_check(double amount_check) { this.amount_check = amount_check; }
    public void setAmount_transfer(double amount_transfer) { this.amount_transfer = amount_transfer; }
    public void setReference_card_number(String reference_card_number) { this.reference_card_number = reference_card_number; }
    public void setReference_transfer_number(String reference_transfer_number) { this.reference_transfer_number = reference_transfer_number; }
    public void setReference_check_number(String reference_check_number) { this.reference_check_number = reference_check_number; }
    public void setEnd_date_payment_credit(String end_date_payment_credit) { this.end_date_payment_credit = end_date_payment_credit; }
    public void setElectronic_bill_type(int electronic_bill_type) { this.electronic_bill_type = electronic_bill_type; }
    public void setEconomic_activity_code_id(int economic_activity_code_id) { this.economic_activity_code_id = economic_activity_code_id; }
}
