package com.adventnet.sym.server.mdm.inv;

/**
 * Processor types of Mac devices, by the alias the inventory stores (MdDeviceInfo.PROCESSOR_TYPE).
 */
public enum ProcessorType {
    SILICON_M1_MAC("Apple M1");

    public final String alias;

    ProcessorType(String alias) {
        this.alias = alias;
    }
}
