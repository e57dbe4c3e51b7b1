/*
 * Serves two enrollment API calls. One reports whether a chosen enrollment tab has anything to
 * show; the other renames a managed device. checkForDevices reads the "tab" and "product" query
 * parameters, the user principal and the "X-Customer" request property, then runs exactly one
 * EnrollmentFacade check for the matching tab. updateDeviceNameService checks that the device
 * belongs to the customer, looks up its enrollment request id, and passes both to
 * MDMEnrollmentRequestHandler.
 */
package com.me.mdm.server.enrollment.api.service;

import com.adventnet.sym.server.mdm.message.MDMMessageHandler;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.device.DeviceFacade;
import com.me.mdm.server.enrollment.EnrollmentFacade;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import com.me.mdm.server.enrollment.api.model.EnrollmentCheckForDevicesModel;
import com.me.mdm.server.enrollment.api.model.UpdateDeviceNameModel;

import java.util.Collections;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

public class MDMEnrollmentService {
    Logger logger = Logger.getLogger("MDMEnrollment");
    /**
     * PRODUCT is the query-parameter key; RAP_PRODUCT is the value it must hold for the combined
     * managed/pending tab to be checked.
     */
    private String PRODUCT = "product";
    private String RAP_PRODUCT = "rap";

    /**
     * The "tab" parameter must be present, since it is dereferenced with no null check. A tab
     * matching no branch returns a model whose hasDevices was never set.
     */
    public EnrollmentCheckForDevicesModel checkForDevices(ContainerRequestContext requestContext) throws Exception {
        EnrollmentCheckForDevicesModel enrollmentCheckForDevicesModel = new EnrollmentCheckForDevicesModel();
        EnrollmentFacade enrollmentFacade = new EnrollmentFacade();
        UriInfo uriInfo = requestContext.getUriInfo();
        MultivaluedMap<String, String> queryParams = uriInfo.getQueryParameters();
        String tab = queryParams.getFirst("tab");
        String product = queryParams.containsKey(PRODUCT) ? queryParams.getFirst(PRODUCT) : null;
        User user = (User) requestContext.getSecurityContext().getUserPrincipal();
        // A missing property or "All" in any case leaves customerId null, and that null goes to
        // every facade call. Any other value is parsed as a long, so "12" gives 12 and non-numeric
        // text throws NumberFormatException.
        String customerIdStr = (String) requestContext.getProperty("X-Customer");
        Long customerId = null;
        if (customerIdStr != null) {
            if (!customerIdStr.equalsIgnoreCase("All"))
                customerId = Long.parseLong(customerIdStr);
        }
        if (tab.equalsIgnoreCase("all")) {
            // Only the "all" tab fires the LICENSE_LIMIT_REACHED message action for the customer
            // before checking for requests. The request check is also narrowed by the caller's
            // user id and login id.
            MDMMessageHandler.getInstance().messageAction("LICENSE_LIMIT_REACHED", customerId);
            enrollmentCheckForDevicesModel.setHasDevices(enrollmentFacade.hasRequest(customerId, user.getUserID(), user.getLoginID()));
        } else if (tab.equalsIgnoreCase("managedTab")) {
            enrollmentCheckForDevicesModel.setHasDevices(enrollmentFacade.hasDeviceInManaged(customerId));
        } else if (tab.equalsIgnoreCase("stagedTab")) {
            enrollmentCheckForDevicesModel.setHasDevices(enrollmentFacade.hasDeviceInStaged(customerId));
        } else if (tab.equalsIgnoreCase("retiredTab")) {
            enrollmentCheckForDevicesModel.setHasDevices(enrollmentFacade.hasDeviceInRetired(customerId));
        } else if (tab.equalsIgnoreCase("pendingReqTab")) {
            enrollmentCheckForDevicesModel.setHasDevices(enrollmentFacade.hasPendingRequest(customerId, user.getUserID(), user.getLoginID()));
        } else if (tab.equalsIgnoreCase("licenseTab")) {
            enrollmentCheckForDevicesModel.setHasDevices(enrollmentFacade.hasWaitingForLicense(customerId));
        } else if (tab.equalsIgnoreCase("managedTabOrPendingReqTab") && Objects.equals(RAP_PRODUCT, product)) {
            enrollmentCheckForDevicesModel.setHasDevices(enrollmentFacade.hasAnyRapPendingRequestOrManagedDevice(customerId));
        }
        return enrollmentCheckForDevicesModel;
    }


    /**
     * The device is checked against the customer before renaming; that check's error (COM0008)
     * reaches the caller as it is. Any other failure is logged and rethrown as "COM0004".
     */
    public void updateDeviceNameService(UpdateDeviceNameModel updateDeviceNameModel) throws Exception {
        try {
            Long managedDeviceId = updateDeviceNameModel.getManagedDeviceId();
            DeviceFacade deviceFacade = new DeviceFacade();
            // The single id is wrapped in a one-element list because the existence check takes a
            // list.
            deviceFacade.validateIfDevicesExists(Collections.singletonList(managedDeviceId), updateDeviceNameModel.getCustomerId());
            // The rename needs the enrollment request id as well as the managed device id, so that
            // id is looked up first from the device id.
            MDMEnrollmentRequestHandler.getInstance().updateDeviceName(managedDeviceId, MDMEnrollmentRequestHandler.getInstance().getEnrollmentRequestIdFromManagedDeviceID(managedDeviceId), updateDeviceNameModel.getDeviceName(), Boolean.TRUE);

        } catch (APIHTTPException exception) {
            throw exception;
        } catch (Exception exception) {
            // The original cause is kept only in this log entry. The caller receives a new
            // exception whose message is "COM0004", with no cause attached.
            logger.log(Level.SEVERE, "Exception in updateDeviceNameService func ", exception);
            throw new Exception("COM0004");
        }
    }

}
