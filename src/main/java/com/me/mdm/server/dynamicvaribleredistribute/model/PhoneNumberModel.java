package com.me.mdm.server.dynamicvaribleredistribute.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SIM cards a device reports (IMEI, PHONE_NUMBER of each), against its stored ones
 * (Resource, MdDeviceInfo, MdSIMInfo rows of the inventory details).
 */
public class PhoneNumberModel extends InventoryChangeModel {

    private ArrayList<HashMap> simInfoList = new ArrayList<>();

    public ArrayList<HashMap> getSimInfoList() {
        return simInfoList;
    }

    public void setSimInfoList(ArrayList<HashMap> simInfoList) {
        this.simInfoList = simInfoList;
    }
}
