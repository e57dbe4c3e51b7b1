/*
 * License queries for the enrollment API. They cover an over-limit fix-up that moves leftover
 * devices to waiting-for-license status, a security-edition test, and a details model built from
 * LicenseProvider, MDMLicenseImpl and ManagedDeviceHandler. For MSP setups, the details also
 * include the device allocation for the requesting customer, found through a CUSTOMER_ID criteria
 * on DeviceLimitToCustomerMapping.
 */
package com.me.mdm.server.enrollment.api.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.mdm.server.enrollment.api.model.LicenseDetailsModel;
import com.me.mdm.server.enrollment.api.model.LicenseResolveModel;
import com.me.mdm.server.license.MDMLicenseImpl;
import com.me.mdm.server.license.MDMLicenseImplMSP;
import com.me.mdm.server.util.MDMLicenseUtil;

import javax.ws.rs.container.ContainerRequestContext;

public class MDMLicenseService{

    /**
     * All work is delegated to MDMLicenseUtil, which receives the whole request model.
     */
    public void resolveMDMLicenseCount(LicenseResolveModel licenseResolveModel) throws Exception{
        MDMLicenseUtil util = new MDMLicenseUtil();
        util.moveRemainingDevicesToWaitingForLicenseStatus(licenseResolveModel);
    }

    /**
     * With considerTrialAndFree true, a trial or free license counts as security edition whatever
     * the edition name is. Otherwise only an edition named "Security", in any case, counts. For
     * example, false with edition "Professional" gives false. A null argument fails on unboxing.
     */
    public static Boolean isSecurityEdition(Boolean considerTrialAndFree) {
        Boolean isSecurityEdition = false;
        if(considerTrialAndFree){
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            // "T" is the trial license type, "F" the free one
            isSecurityEdition = licenseType.equalsIgnoreCase("T")||licenseType.equalsIgnoreCase("F");
        }
        isSecurityEdition = isSecurityEdition || new MDMLicenseImpl().getCurrentProductEdition().equalsIgnoreCase("Security");
        return isSecurityEdition;
    }

    public LicenseDetailsModel getLicenseDetails(ContainerRequestContext requestContext) throws Exception{
        LicenseDetailsModel licenseDetailsModel = new LicenseDetailsModel();
        // "X-Customer" is parsed as in the enrollment service: absent or "All" gives null, and
        // anything else must parse as a long.
        String customerIdStr = (String)requestContext.getProperty("X-Customer");
        Long customerId = null;
        if(customerIdStr!=null){
            if(!customerIdStr.equalsIgnoreCase("All"))
                customerId = Long.parseLong(customerIdStr);
        }
        MDMLicenseImpl mdmLicenseImpl = new MDMLicenseImpl();

        licenseDetailsModel.setIsLicenseLimitReached(MDMEnrollmentUtil.getInstance().isLicenseLimitReached(customerId));
        licenseDetailsModel.setLicenseType(LicenseProvider.getInstance().getLicenseType());
        // License count is the managed-device figure from the license API. Enrolled count is taken
        // without the customer id.
        licenseDetailsModel.setLicenseCount(LicenseProvider.getInstance().getMDMLicenseAPI().getNoOfMobileDevicesManaged());
        licenseDetailsModel.setEdition(mdmLicenseImpl.getCurrentProductEdition());
        licenseDetailsModel.setEnrolledCount(ManagedDeviceHandler.getInstance().getTotalManagedDeviceCount());

        // Only MSP setups get a customer license count, the allocation matched by CUSTOMER_ID
        // equal to the parsed customer id. In other setups that field is never set.
        if(CustomerInfoUtil.getInstance().isMSP()){
            MDMLicenseImplMSP mdmLicenseImplMSP = new MDMLicenseImplMSP();
            Criteria selectCriteriaToGetCustomerSpecificLicense = new Criteria(Column.getColumn("DeviceLimitToCustomerMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            licenseDetailsModel.setCustomerLicenseCount(mdmLicenseImplMSP.getTotalDeviceAllocated(selectCriteriaToGetCustomerSpecificLicense));
        }
        return licenseDetailsModel;
    }

}
