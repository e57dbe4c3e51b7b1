package com.me.devicemanagement.framework.addons;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The hooks an add-on application gives the add-on framework: before and after its status
 * changes (and the undoing of each when a later step fails), the resources it manages, role
 * changes, and the views it handles.
 */
public interface AddOnsApplicationHandler {

    String getAddonApplicationName();

    boolean addOnStatusUpdated(int status, JSONObject jsonObject);

    boolean addOnPreHandling(int status, JSONObject jsonObject);

    boolean addOnPostHandling(int status, JSONObject jsonObject);

    void addOnPreHandlingRevert(int status, JSONObject jsonObject);

    void addOnPostHandlingRevert(int status, JSONObject jsonObject);

    void addOrModifyAddonsForBulkResources(JSONObject jsonObject);

    void addAddonForResource(Long resourceId);

    void addAddonForResources(List<Long> resourceIds);

    void removeAddonForResource(Long resourceId);

    void removeAddonForResources(List<Long> resourceIds, Long customerId);

    void rolesUpdated();

    Set<Long> getViewIdListToBeHandled();

    /** the add-on modules that must be on for this one to work; none unless a module says so */
    default List<String> getDependentModules() {
        return null;
    }
}
