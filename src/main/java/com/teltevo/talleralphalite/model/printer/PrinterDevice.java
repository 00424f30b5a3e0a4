/*
 * Mutable, Serializable description of one printer. It holds display names for size, type and
 * brand as strings, type and size ids as ints, Bluetooth name, address, brand and logo values, an
 * Ethernet IP string and an in-use flag. Every field has a getter and setter, and no method
 * validates or derives any value.
 */
package com.teltevo.talleralphalite.model.printer;

import java.io.Serializable;

public class PrinterDevice implements Serializable {
    private int id;
    private String name;
    /**
     * Size and type appear both as text here and as ids in printer_size_id and printer_type_id.
     * Setting one does not update the other.
     */
    private String printer_size;
    private String printer_type;
    /**
     * printer_brand is text, while bluetooth_printer_brand below is an int; the class does not
     * keep the two in step.
     */
    private String printer_brand;
    private int printer_type_id;
    private int printer_size_id;
    private String bluetooth_printer_name;
    private String bluetooth_printer_address;
    private int bluetooth_printer_brand;
    /**
     * An int, not a boolean; no method gives its values any meaning.
     */
    private int bluetooth_printer_logo;
    private String ethernet_printer_ip;
    /**
     * An int flag that no method reads as a boolean, so callers compare the number themselves.
     */
    private int in_use;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getPrinter_size() { return printer_size; }
    public String getPrinter_type() { return printer_type; }
    public String getPrinter_brand() { return printer_brand; }
    public int getPrinter_type_id() { return printer_type_id; }
    public int getPrinter_size_id() { return printer_size_id; }
    public String getBluetooth_printer_name() { return bluetooth_printer_name; }
    public String getBluetooth_printer_address() { return bluetooth_printer_address; }
    public int getBluetooth_printer_brand() { return bluetooth_printer_brand; }
    public int getBluetooth_printer_logo() { return bluetooth_printer_logo; }
    public String getEthernet_printer_ip() { return ethernet_printer_ip; }
    public int getIn_use() { return in_use; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setPrinter_size(String printer_size) { this.printer_size = printer_size; }
    public void setPrinter_type(String printer_type) { this.printer_type = printer_type; }
    public void setPrinter_brand(String printer_brand) { this.printer_brand = printer_brand; }
    public void setPrinter_type_id(int printer_type_id) { this.printer_type_id = printer_type_id; }
    public void setPrinter_size_id(int printer_size_id) { this.printer_size_id = printer_size_id; }
    public void setBluetooth_printer_name(String bluetooth_printer_name) { this.bluetooth_printer_name = bluetooth_printer_name; }
    public void setBluetooth_printer_address(String bluetooth_printer_address) { this.bluetooth_printer_address = bluetooth_printer_address; }
    public void setBluetooth_printer_brand(int bluetooth_printer_brand) { this.bluetooth_printer_brand = bluetooth_printer_brand; }
    public void setBluetooth_printer_logo(int bluetooth_printer_logo) { this.bluetooth_printer_logo = bluetooth_printer_logo; }
    public void setEthernet_printer_ip(String ethernet_printer_ip) { this.ethernet_printer_ip = ethernet_printer_ip; }
    public void setIn_use(int in_use) { this.in_use = in_use; }
}
