package com.adventnet.sym.server.mdm.inv;

/**
 * One inventory report of a device: the device, the report's data (JSON text) and the scope it
 * was collected in.
 */
public class MDMInvdetails {

    public Long resourceId;
    public String strData;
    public Integer scope;

    public MDMInvdetails(Long resourceId, String strData, Integer scope) {
        this.resourceId = resourceId;
        this.strData = strData;
        this.scope = scope;
    }
}
