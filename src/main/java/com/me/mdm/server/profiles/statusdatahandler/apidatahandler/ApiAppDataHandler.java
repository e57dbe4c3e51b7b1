/*
 * Builds the status summary for app profiles. It narrows the shared profile count query to profile
 * type 2. The inherited query step fills the profile and trash counts, and this class then adds
 * two update counts and three flags for the customer, one for each store integration. It is
 * reached through getProfileStatus in the base class, which builds the query before calling the
 * override here.
 */
package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.sym.server.mdm.inv.AppDataHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;
import com.me.mdm.server.apps.ios.vpp.VPPTokenDataHandler;
import com.me.mdm.server.profiles.api.model.AppStatusModel;
import com.me.mdm.server.profiles.api.model.ProfileStatusModel;
import com.me.mdm.server.windows.apps.WpAppSettingsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class ApiAppDataHandler extends ApiStatusDataHandler {

    private static final String DOMAIN_NAME = "domain_name";
    private static final String ORGANISATION = "organisation";

    /**
     * The single code 2 matches the case that getInstance maps to this class, and setCriteria uses
     * it as the IN list.
     */
    @Override
    protected List<Integer> getProfileType() {
        List<Integer> profileType = new ArrayList<Integer>();
        profileType.add(2);
        return profileType;
    }

    @Override
    protected AppStatusModel setProfileStatus(ProfileStatusModel profileStatusModel) {
        AppStatusModel result = new AppStatusModel();
        try {
            // The base implementation runs the count query and stores the results in the inherited
            // count and trashCount fields, which are read further down. Its returned model is not
            // used.
            super.setProfileStatus(profileStatusModel);
            DMDataSetWrapper.executeQuery(selectQuery);
            Long customerID = profileStatusModel.getCustomerId();
            // The same lookup is called twice: the FALSE result becomes the update count and the
            // TRUE result becomes the store app update count.
            int updateCount = new AppDataHandler().getTheUpdateAvailableAppsCount(customerID, Boolean.FALSE);
            int storeAppUpdateCount = new AppDataHandler().getTheUpdateAvailableAppsCount(customerID, Boolean.TRUE);
            Boolean isVppConfigured = VPPTokenDataHandler.getInstance().isVppTokenConfigured(customerID);
            Boolean isPfwConfigured = GoogleForWorkSettings.isAFWSettingsConfigured(customerID);
            JSONObject bStoreDetails = new JSONObject();
            // putBstoreData fills the empty JSON object, so the store counts as configured when
            // either key was written to it.
            WpAppSettingsHandler.getInstance().putBstoreData(bStoreDetails, customerID);
            boolean bStoreConfigured = (bStoreDetails.has(DOMAIN_NAME) || bStoreDetails.has(ORGANISATION));
            result.setProfileCount(count);
            result.setTrashProfileCount(trashCount);
            result.setUpdateCount(updateCount);
            result.setStoreAppUpdateCount(storeAppUpdateCount);
            result.setVppConfigured(isVppConfigured);
            result.setPfwConfigured(isPfwConfigured);
            result.setBstoreConfigured(bStoreConfigured);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting profileType values of profile Table", e);
            throw new APIHTTPException("COM0004");
        }
        return result;
    }

}
