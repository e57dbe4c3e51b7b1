package com.adventnet.sym.server.admin;

/**
 * A custom group to be created (CustomGroupFactory.getCGObject().addGroup): its name, customer,
 * domain, type, whether it can be edited, and its member resources.
 */
public class CustomGroupDetails {
    public Long customerId;
    public String groupName;
    public String groupDescription;
    public String description;
    public int groupType;
    public boolean isSecurityAddonFreeEditionCG;
    public String domainName;
    public String resourceIdStr;
    public boolean isEditable;
    public Long[] resourceIds;
}
