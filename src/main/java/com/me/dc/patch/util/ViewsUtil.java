/*
 * Decides whether approval-related columns of patch views should be shown. A static map from view
 * name to column aliases is filled once, during the first getInstance call.
 * isCustomerPatchStatusColummnsRenderable returns false only when three things hold: the view is a
 * key in the map, the alias is in its list, and the current customer's PATCH_APPROVAL general
 * setting is off. Every other combination returns true, so the map should be reached through
 * getInstance to be sure it is filled.
 */
package com.me.dc.patch.util;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ViewsUtil
{
    /**
     * Single shared instance, created lazily; getInstance is synchronized, so concurrent first
     * calls create it and fill the map only once.
     */
    private static ViewsUtil viewsutil = null;
    /**
     * Keys are view names and values are exact column alias strings. Filter views use short table
     * aliases such as csd and cps, while detail views use full table names, so a lookup succeeds
     * only with the exact form that view uses.
     */
    public static HashMap<String,ArrayList<String>> viewAndRespectiveColumnAlias = new HashMap<String,ArrayList<String>>();
    
    public static synchronized ViewsUtil getInstance()
    {
        if(viewsutil == null)
        {
            viewsutil = new ViewsUtil();
            // If anything was put into this public map before the first getInstance call, none of
            // the default entries below are added.
            if(viewAndRespectiveColumnAlias.isEmpty())
            {
                // Views and the column aliases that are shown only when manual patch approval is enabled
                viewAndRespectiveColumnAlias.put("missingPatchFilterView",new ArrayList<String>(Arrays.asList("csd.LABEL","cps.UPDATED_TIME","au.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("missingDetailView",new ArrayList<String>(Arrays.asList("ApproveStatusDefn.LABEL","CustomerPatchStatus.UPDATED_TIME","AaaUser.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("installedPatchFilterView",new ArrayList<String>(Arrays.asList("csd.LABEL","cps.UPDATED_TIME","au.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("installedDetailView",new ArrayList<String>(Arrays.asList("ApproveStatusDefn.LABEL","CustomerPatchStatus.UPDATED_TIME","AaaUser.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("applicablePatchFilterView",new ArrayList<String>(Arrays.asList("csd.LABEL","cps.UPDATED_TIME","au.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("patchAuditDetailView",new ArrayList<String>(Arrays.asList("ApproveStatusDefn.LABEL","CustomerPatchStatus.UPDATED_TIME","AaaUser.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("criticalMissingPatchFilterView",new ArrayList<String>(Arrays.asList("csd.LABEL","cps.UPDATED_TIME","au.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("detailedApplicableFilterView",new ArrayList<String>(Arrays.asList("ApproveStatusDefn.LABEL","CustomerPatchStatus.UPDATED_TIME","AaaUser.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("allPatchesViewTableEC",new ArrayList<String>(Arrays.asList("ConfigStatusDefn.LABEL","CustomerPatchStatus.UPDATED_TIME","ApprovedUser.FIRST_NAME")));
                // Views listing only ConfigStatusDefn.LABEL let this class hide just the status
                // label; their time and user columns always come back as renderable.
                viewAndRespectiveColumnAlias.put("UnapprovedMissingPatchView",new ArrayList<String>(Arrays.asList("ConfigStatusDefn.LABEL")));
                viewAndRespectiveColumnAlias.put("ROPatchReport",new ArrayList<String>(Arrays.asList("ConfigStatusDefn.LABEL")));
                viewAndRespectiveColumnAlias.put("TenableIOPatchView",new ArrayList<String>(Arrays.asList("ApproveStatusDefn.LABEL","CustomerPatchStatus.UPDATED_TIME","AaaUser.FIRST_NAME")));
                viewAndRespectiveColumnAlias.put("invAllPatchesViewTable",new ArrayList<String>(Arrays.asList("ConfigStatusDefn.LABEL")));
                viewAndRespectiveColumnAlias.put("SMPMissingPatchesViewTable",new ArrayList<String>(Arrays.asList("ConfigStatusDefn.LABEL")));
                viewAndRespectiveColumnAlias.put("SMPInstalledPatchesViewTable",new ArrayList<String>(Arrays.asList("ConfigStatusDefn.LABEL")));
                viewAndRespectiveColumnAlias.put("detailedSSPView",new ArrayList<String>(Arrays.asList("ApproveStatusDefn.LABEL")));
            }
        }
        return viewsutil;
    }

    /**
     * For example, ("ROPatchReport", "ConfigStatusDefn.LABEL") with approval off gives false.
     * ("ROPatchReport", "CustomerPatchStatus.UPDATED_TIME") gives true because the alias is not
     * listed, and an unknown view gives true without any settings lookup.
     */
    public boolean isCustomerPatchStatusColummnsRenderable(String viewName, String columnalias)
    {
        if(viewAndRespectiveColumnAlias.containsKey(viewName))
        {
        	// contains compares with equals, so aliases match case-sensitively and character for
        	// character.
        	ArrayList columnaliases = viewAndRespectiveColumnAlias.get(viewName);
            if (columnaliases.contains(columnalias)){
                // The customer's approval setting is read only after both the view and the alias
                // have matched, so columns that are not listed cost no settings lookup.
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                boolean isManualApprovalEnabled = PatchUtil.getInstance()
                        .isgeneralPatchSettingsEnabled(customerID,
                                "PATCH_APPROVAL");
                if(!isManualApprovalEnabled)
                {
                    return false;
                }
            }
        }
        return true;
    }

}
