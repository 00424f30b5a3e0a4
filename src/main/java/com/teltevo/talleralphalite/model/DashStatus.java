package com.teltevo.talleralphalite.model;

import java.io.Serializable;

/**
 * Read-only counts of open and finished orders, with getters and no setters.
 */
public class DashStatus implements Serializable {
    private int open_orders;
    private int finished_orders;
    public int getOpen_orders() { return open_orders; }
    public int getFinished_orders() { return finished_orders; }
}
