/*
 * Keeps the security add-on's managed resources in line with custom group changes. On deletion of
 * an applicable group, the add-on is removed for the group and for the resources fetched for it.
 * On modification, newly added resources become security-managed and each module handler adds the
 * add-on for them. Removed resources that are no longer applicable lose the add-on, and the
 * resource metadata is then regenerated. Group creation is ignored, and every exception is logged
 * at INFO without being rethrown.
 */
package com.me.dc.server.addons.listener;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.server.addons.SecurityAddonHandler;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityAddonCGListener implements CustomGroupListener {
    private static SecurityAddonCGListener securityAddonCGListener = null;
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    /**
     * The private constructor means instances come only from the synchronized getInstance.
     */
    private SecurityAddonCGListener() {
    }

    public static synchronized SecurityAddonCGListener getInstance() {
        if (securityAddonCGListener == null) {
            securityAddonCGListener = new SecurityAddonCGListener();
        }
        return securityAddonCGListener;
    }

    @Override
    public void customGroupAdded(CustomGroupEvent customGroupEvent) {
        //Need not do anything
    }

    @Override
    public void customGroupDeleted(CustomGroupEvent customGroupEvent) {
        // A new handler is created for each event, so the listener keeps no state between events.
        SecurityAddonHandler addonHandler = new SecurityAddonHandler();
        try {
            logger.log(Level.INFO, "Entered customGroupDeleted in SecurityAddonCGListener");
            // Nothing to do unless the custom group is applicable for the add-on
            if (!addonHandler.isEntityApplicableForAddon(customGroupEvent.customGroupID)) {
                return;
            }

            // The group-level add-on is removed first, and only then are the group's resources
            // fetched and removed from the security-managed set.
            addonHandler.removeAddonForResource(customGroupEvent.customGroupID);
            addonHandler.removeMultipleSecurityManagedResource(addonHandler.fetchResourcesForCG(customGroupEvent.customGroupID), customGroupEvent.customerID);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred while updating SECURITYMANAGEDENTITY based on CG Deletion", e);
        }
    }

    @Override
    public void customGroupModified(CustomGroupEvent customGroupEvent) {
        Properties cgProperties = customGroupEvent.cgProperties;
        SecurityAddonHandler addonHandler = new SecurityAddonHandler();
        try {
            logger.log(Level.INFO, "Entered customGroupModified in SecurityAddonCGListener");
            // Nothing to do unless the custom group is applicable for the add-on
            if (!addonHandler.isEntityApplicableForAddon(customGroupEvent.customGroupID)) {
                return;
            }

            // The flag must be present and true; the null check keeps the unboxing from throwing.
            // A non-Boolean value throws, and the outer catch then skips every later step,
            // including the metadata regeneration.
            if (cgProperties.get("newResourceAdded") != null && (Boolean) cgProperties.get("newResourceAdded")) {
                Long[] newlyAddedResourcesLongList = (Long[]) cgProperties.get("newlyAddedResourcesLongList");
                logger.log(Level.INFO, "newlyAddedResourcesLongList - " + Arrays.toString(newlyAddedResourcesLongList));
                // The same fixed-size list goes to the managed-resource update and to each module
                // handler.
                List<Long> resourceIds = Arrays.asList(newlyAddedResourcesLongList);
                addonHandler.addMultipleSecurityManagedResources(resourceIds);
                // Module handlers are called in list order, after the resources are marked as
                // managed.
                for (AddOnsApplicationHandler addOnsApplicationHandler : SecurityAddonListenerHandler.getInstance().getModuleSpecificApplicationHandlerList()) {
                    addOnsApplicationHandler.addAddonForResources(resourceIds);
                }
            }

            if (cgProperties.get("resourcesRemoved") != null && (Boolean) cgProperties.get("resourcesRemoved")) {
                // The customer ID here comes from CustomerInfoUtil, not from the event.
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                Long[] removedResourcesLongList = (Long[]) cgProperties.get("removedResourcesLongList");
                logger.log(Level.INFO, "removedResourcesLongList - " + Arrays.toString(removedResourcesLongList));
                List<Long> resourceIds = Arrays.asList(removedResourcesLongList);
                List<Long> applicableResIds = new ArrayList<Long>();
                // Only resources that are no longer applicable are collected. For example, if 10
                // and 20 are removed and 10 is still applicable, only 20 is passed on.
                for (Long resourceId : removedResourcesLongList) {
                    // Skip resources that are still applicable for the add-on
                    if (addonHandler.isEntityApplicableForAddon(resourceId)) {
                        continue;
                    }
                    applicableResIds.add(resourceId);
                }
                // An empty list is passed when every removed resource is still applicable.
                addonHandler.removeAddonForResources(applicableResIds, customerId);
            }

            // generating the addons resource meta data info custom group modified
            addonHandler.generateAddonsResourceMeta();

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred while updating SECURITYMANAGEDRESOURCE based on CG Modification", e);
        }
    }
}
