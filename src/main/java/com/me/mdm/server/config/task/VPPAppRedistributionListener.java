/*
 * Finds devices that were given an app collection inside a fixed applied-time window and whose
 * device model is covered by the app's supported-devices mask, and packages them for an
 * InstallApplication command. getInstance() runs one grouped, joined query and folds its rows into
 * DeviceProfileProperties entries keyed by collection, user, customer and silent-install flag. It
 * wraps that list in a ProfileRedistributionHandler marked as an app configuration. canExecute()
 * gates the listener on a feature flag, and the returned handler performs the association when
 * executed.
 */
package com.me.mdm.server.config.task;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.mdm.server.tracker.MDMTrackerUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class VPPAppRedistributionListener implements DistributedProfileReDistributionListener {


    @Override
    public ProfileRedistributionHandler getInstance() {
        ProfileRedistributionHandler profileRedistributionHandler=null;

        try {

            //Fetch the ios packages with their app data
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdPackage"));
            Criteria iosPackageCriteria = new Criteria(Column.getColumn("MdPackage", "PACKAGE_ID"), Column.getColumn("MdPackageToAppData", "PACKAGE_ID"), QueryConstants.EQUAL);
            iosPackageCriteria = iosPackageCriteria.and(new Criteria(Column.getColumn("MdPackage", "PLATFORM_TYPE"), 1, QueryConstants.EQUAL));
            // All joins here are inner joins. A row survives only if the package, app data, app
            // group, collection, history, user, managed device, device info, model info and
            // deployment policy all match.
            selectQuery.addJoin(new Join("MdPackage", "MdPackageToAppData", iosPackageCriteria, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "SUPPORTED_DEVICES"));

            //Joining the package to app group, skipping packages of type 2
            Criteria packageTypeCriteria = new Criteria(Column.getColumn("MdPackage", "PACKAGE_ID"), Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"), QueryConstants.EQUAL);
            // A package linked to several app groups yields one joined row per group. These rows
            // collapse in the GROUP BY, since no app group column is selected.
            packageTypeCriteria = packageTypeCriteria.and(new Criteria(Column.getColumn("MdPackageToAppGroup", "PACKAGE_TYPE"), 2, QueryConstants.NOT_EQUAL));
            selectQuery.addJoin(new Join("MdPackage", "MdPackageToAppGroup", packageTypeCriteria, Join.INNER_JOIN));



            //Fetching collection for the app
            selectQuery.addJoin(new Join("MdPackageToAppData", "MdAppToCollection", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));



            //Fetching the resources applied through configuration
            selectQuery.addJoin(new Join("MdAppToCollection", "RecentProfileForResource", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));

            //Fetching the resources and collections from CollectionToResources table where status is 8.
            Criteria collnToResourceCri = new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), Column.getColumn("CollnToResources", "RESOURCE_ID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("RecentProfileForResource", "COLLECTION_ID"), Column.getColumn("CollnToResources", "COLLECTION_ID"), QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("CollnToResources", "STATUS"), 8, QueryConstants.EQUAL));

            // Matching on both resource and collection ties each recent profile row to its own
            // status row. That way the STATUS and APPLIED_TIME filters apply per device and
            // collection.
            selectQuery.addJoin(new Join("RecentProfileForResource", "CollnToResources", collnToResourceCri, Join.INNER_JOIN));


            //Joining ResourceToProfileHistory to fetch the user who has associated for this device
            selectQuery.addJoin(new Join("RecentProfileForResource", "ResourceToProfileHistory", new String[]{"COLLECTION_ID", "RESOURCE_ID"}, new String[]{"COLLECTION_ID", "RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("ResourceToProfileHistory", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceToProfileHistory", "PROFILE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceToProfileHistory", "ASSOCIATED_BY"));

            // ASSOCIATED_BY is matched to a user row, supplying the USER_ID and FIRST_NAME read
            // later as the associating user.
            selectQuery.addJoin(new Join("ResourceToProfileHistory", "AaaUser", new String[]{"ASSOCIATED_BY"}, new String[]{"USER_ID"}, Join.INNER_JOIN));

            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));



            //Joining Managed Deivce to fetch the ios devices from the managed devices
            Criteria managedDeviceCri = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), Column.getColumn("CollnToResources", "RESOURCE_ID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), 1, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL));

            selectQuery.addJoin(new Join("CollnToResources", "ManagedDevice", managedDeviceCri, Join.INNER_JOIN));

            selectQuery.addJoin(new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            selectQuery.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            //Joining Model Info to fetch the converted model type from model Infro table
            //The converted model type depends on the model type: ipod - 4, phone - 2,
            //tablet - 1, laptop - 16, desktop - 16, TV - 8.
            selectQuery.addJoin(new Join("MdDeviceInfo", "MdModelInfo", new String[]{"MODEL_ID"}, new String[]{"MODEL_ID"}, Join.INNER_JOIN));

            selectQuery.addSelectColumn(Column.getColumn("MdModelInfo", "MODEL_ID"));


            // Deployment settings are looked up by resource and profile. This gives the
            // FORCE_APP_INSTALL value that becomes each entry's silent-install flag.
            selectQuery.addJoin(new Join("RecentProfileForResource", "MDMResourceToDeploymentConfigs", new String[]{"RESOURCE_ID", "PROFILE_ID"}, new String[]{"RESOURCE_ID", "PROFILE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("MDMResourceToDeploymentConfigs", "DeploymentPolicy", new String[]{"DEPLOYMENT_CONFIG_ID"}, new String[]{"DEPLOYMENT_CONFIG_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("DeploymentPolicy", "AppDeploymentPolicy", new String[]{"DEPLOYMENT_POLICY_ID"}, new String[]{"DEPLOYMENT_POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "DEPLOYMENT_POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "FORCE_APP_INSTALL"));




            // Maps MODEL_TYPE to a single-bit value that can be ANDed with the app's
            // supported-devices mask. Example: a model type of 2 gives 1, so an app with
            // SUPPORTED_DEVICES 3 passes because 3 AND 1 is 1, while an app with mask 4 gives 0
            // and is filtered out. Model types outside 0 to 5 match no WHEN branch.
            CaseExpression convertedDeviceModel = new CaseExpression("CONVERTED_MODEL_TYPE");
            Column modelType = Column.getColumn("MdModelInfo", "MODEL_TYPE");
            Criteria ipodCri = new Criteria(modelType, 0, QueryConstants.EQUAL);
            convertedDeviceModel.addWhen(ipodCri, 4);
            Criteria smartPhoneCri = new Criteria(modelType, 1, QueryConstants.EQUAL);
            convertedDeviceModel.addWhen(smartPhoneCri, 2);
            Criteria tabCri = new Criteria(modelType, 2, QueryConstants.EQUAL);
            convertedDeviceModel.addWhen(tabCri, 1);
            Criteria laptopCri = new Criteria(modelType, 3, QueryConstants.EQUAL);
            convertedDeviceModel.addWhen(laptopCri, 16);
            Criteria desktopCri = new Criteria(modelType, 4, QueryConstants.EQUAL);
            convertedDeviceModel.addWhen(desktopCri, 16);
            Criteria tvCri = new Criteria(modelType, 5, QueryConstants.EQUAL);
            convertedDeviceModel.addWhen(tvCri, 8);


            //Fetch only the max of the converted modell
            //Fetching the max of the convered model type from apps supported devices

            GroupByClause groupByClause = new GroupByClause(selectQuery.getSelectColumns());
            selectQuery.setGroupByClause(groupByClause);

            MDMTrackerUtil trackerUtility = new MDMTrackerUtil();
            // The aggregate over the case expression is referenced below through its table and
            // column aliases to build the mask test.
            Column column = trackerUtility.getMaxCaseExpressionColumn(convertedDeviceModel, 4, "MODEL_TYPE");
            selectQuery.addSelectColumn(column);


            //Only collections applied within this fixed time range
            Criteria deviceTimeRange = new Criteria(Column.getColumn("CollnToResources", "APPLIED_TIME"), new Long[]{1695105000000L, 1695407340000L}, 14);

            //Bitwise AND of the app's supported devices with the converted model type must be non-zero
            Column supportedDevicesColumn = Column.createFunction("AND", new Object[]{new Column("MdPackageToAppData", "SUPPORTED_DEVICES"),new Column(column.getTableAlias(), column.getColumnAlias())});
            supportedDevicesColumn.setType(4);
            Criteria supDeviceCriteria = new Criteria(supportedDevicesColumn, new Integer(0), 5);
            // Both conditions must hold. The window bounds are fixed in code, so each run selects
            // the same rows until the underlying data changes.
            selectQuery.setCriteria(deviceTimeRange.and(supDeviceCriteria));


            // Sorting by collection first keeps all rows of one collection together, with user and
            // then resource order inside it. Entries are therefore added to the list grouped by
            // collection, which lets the handler's collection limit count each collection once.
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("ResourceToProfileHistory", "COLLECTION_ID"), true));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("ResourceToProfileHistory", "ASSOCIATED_BY"), true));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID"), true));

            DMDataSetWrapper dataSetWrapper = DMDataSetWrapper.executeQuery(selectQuery);



            List<ProfileRedistributionHandler.DeviceProfileProperties> deviceProfileProperties = new LinkedList<>();

            while(dataSetWrapper.next()) {

                LOGGER.log(Level.INFO, "VPPAppRedistributionListener got the data and started");

                Long profileId = (Long) dataSetWrapper.getValue("PROFILE_ID");
                Long collectionId = (Long) dataSetWrapper.getValue("COLLECTION_ID");
                Long resourceId = (Long) dataSetWrapper.getValue("RESOURCE_ID");
                Long userId = (Long) dataSetWrapper.getValue("USER_ID");
                String userName = (String) dataSetWrapper.getValue("FIRST_NAME");
                Long customerId = (Long) dataSetWrapper.getValue("CUSTOMER_ID");
                Boolean forceInstall=(Boolean) dataSetWrapper.getValue("FORCE_APP_INSTALL");
                // A candidate entry is built for each row; its constructor already places this
                // row's device in the entry's resource set.
                ProfileRedistributionHandler.DeviceProfileProperties deviceProfileProperty = new ProfileRedistributionHandler.DeviceProfileProperties(profileId, collectionId, resourceId, userId, userName, customerId);
                deviceProfileProperty=deviceProfileProperty.silentInstall(forceInstall);

                // create a list of property which will contains all resourceIds of a single collection.
                if (!deviceProfileProperties.contains(deviceProfileProperty)) {
                    deviceProfileProperties.add(deviceProfileProperty);
                }
                // Switches to the stored entry when one exists, then adds the device to it. For a
                // newly added entry, the add repeats a device already in the set and changes
                // nothing.
                deviceProfileProperty = deviceProfileProperty.getObjectInList(deviceProfileProperties);// added this for multiple iteration , so that we can get object from existing index
                deviceProfileProperty.addResourceId(resourceId);
            }
            // The handler is built even when no rows matched, in which case executing it sends
            // nothing.
            profileRedistributionHandler = new ProfileRedistributionHandler(deviceProfileProperties, "InstallApplication");
            profileRedistributionHandler.setAppConfig(true);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while redistributing the vpp apps to the devices ", exception);
        }

        return  profileRedistributionHandler;
    }

    @Override
    public boolean canExecute() {
        return MDMFeatureParamsHandler.getInstance().isFeatureEnabled("AllowVPPRedistribution");
    }
}
