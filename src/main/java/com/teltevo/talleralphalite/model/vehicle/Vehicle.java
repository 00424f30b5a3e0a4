/*
 * Mutable pair of a vehicle id and a plate string; RepairOrder holds one of these by reference.
 */
package com.teltevo.talleralphalite.model.vehicle;

import java.io.Serializable;

public class Vehicle implements Serializable {
    private int vehicle_id;
    private String plate;
    public int getVehicle_id() { return vehicle_id; }
    public String getPlate() { return plate; }
    public void setVehicle_id(int vehicle_id) { this.vehicle_id = vehicle_id; }
    public void setPlate(String plate) { this.plate = plate; }
}
