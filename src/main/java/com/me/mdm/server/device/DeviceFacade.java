package com.me.mdm.server.device;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks on the managed devices a REST request names.
 */
public class DeviceFacade {

    /** Every device must be a managed device of the customer (COM0008 with the others otherwise). */
    public void validateIfDevicesExists(List<Long> deviceIds, Long customerId) throws APIHTTPException {
        List<Long> unknown = new ArrayList<>(deviceIds);
        unknown.removeAll(ManagedDeviceHandler.getInstance().getResourceIdToUdidMap(deviceIds, customerId).keySet());
        if (!unknown.isEmpty()) {
            throw new APIHTTPException("COM0008", unknown);
        }
    }

    public void validateIfDeviceExists(Long deviceId, Long customerId) throws APIHTTPException {
        validateIfDevicesExists(java.util.Collections.singletonList(deviceId), customerId);
    }
}
