/*
 * Turns raw values in the quarantine compliance views into displayed text and front-end payloads,
 * and hides the action column for some users. `renderCell` lets the superclass render first, then
 * overwrites VALUE or PAYLOAD in the cell's attribute map. It picks a branch by the column's
 * localized display name or by its property alias. `getTableContextValue` reads other columns of
 * the same row, such as ids and owners, to fill the payloads. Any exception during rendering
 * leaves "--" as the value.
 */
package com.me.dc.compliance.intermediate.compliance;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.adventnet.sym.webclient.utils.TransformerUtils;
import com.me.dc.core.featureflags.VulnerabilityFeatureFlags;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class QuarantineComplianceTransformer extends NewViewRolecheckerTransformer
{
    static String className = QuarantineComplianceTransformer.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * The action column is hidden when the user has neither the admin nor the write role, when the
     * quarantine-not-allowed flag is set, or when the request is an export. Otherwise the
     * superclass decision stands. For example, a write-role user viewing the page normally with
     * the flag off keeps the superclass result.
     */
    @Override
    public boolean canRenderColumn(final TransformerContext tableContext) throws Exception
    {
        final String displayColumn = tableContext.getDisplayName();
        boolean canRenderColumn = super.canRenderColumn(tableContext);
        final HttpServletRequest request = tableContext.getViewContext().getRequest();
        final String isExportStr = request.getParameter("isExport");
        // Only the value "true", in any letter case, counts as an export. An absent parameter
        // means the page is not an export.
        final boolean isExport = isExportStr != null && isExportStr.equalsIgnoreCase("true");
        final boolean isProfessionalEdition = VulnerabilityFeatureFlags.getInstance().isQuarantinedNotAllowed();
        final boolean isAdmin = request.isUserInRole("VulnerabilityMgmt_Admin");
        final boolean isVulWrite = request.isUserInRole("VulnerabilityMgmt_Write");
        if (I18N.getMsg("dc.common.ACTION").equals(displayColumn) && ((!isAdmin && !isVulWrite) || isProfessionalEdition || isExport))
        {
            canRenderColumn = false;
        }
        return canRenderColumn;
    }

    @Override
    public void renderCell(final TransformerContext tableContext)
    {
        final String sourceMethod = "renderCell";
        // Writing VALUE or PAYLOAD into this map changes what the cell shows.
        final HashMap columnProperties = tableContext.getRenderedAttributes();
        try
        {
            // The superclass renders first so the branches below can overwrite its VALUE and
            // PAYLOAD.
            super.renderCell(tableContext);
            final ViewContext viewCtx = tableContext.getViewContext();
            final HttpServletRequest request = viewCtx.getRequest();
            final Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            final Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            final boolean isAllManagedCompRole = TransformerUtils.isUserInRole(request, "All_Managed_Computer");
            final String displayColumn = tableContext.getDisplayName();
            final String columnAlias = tableContext.getPropertyName();
            final Object data = tableContext.getPropertyValue();
            // The display-name checks compare against localized message text. The alias checks
            // further down compare raw property names.
            if (I18N.getMsg("dc.common.COMP_NAME").equals(displayColumn))
            {
                String rename = (String) data;
                final Object obj = tableContext.getPropertyValue();
                final JSONObject payload = new JSONObject();

                // If the row has no Resource.RESOURCE_ID, `String.valueOf` turns the null into the
                // text "null" in the payload.
                final Object resourceId = getTableContextValue(tableContext, "Resource.RESOURCE_ID");
                columnProperties.put("VALUE", rename);
                // The payload is passed in while still empty. Its fields are added afterwards, and
                // it is then stored under PAYLOAD.
                SYMClientUtil.renderResourceActionEmber(tableContext, columnProperties, obj, String.valueOf(resourceId), payload);
                final Integer platformId = (Integer) getTableContextValue(tableContext, "OSPlatformType.OS_PLATFORM_ID");
                final JSONObject params = new JSONObject();
                params.put("resourceId", String.valueOf(resourceId));
                params.put("platformId", platformId);
                payload.put("resourceAction", true);
                payload.put("params", params);
                payload.put("css", "anchor-text");
                columnProperties.put("PAYLOAD", payload);
            }
            else if (I18N.getMsg("vmp.quarantineCompliance.compliant").equals(displayColumn))
            {
                if (data != null)
                {
                    // `equals` compares against boxed Integers, so only Integer values 6, 7, 12 or
                    // 24 are mapped. Any other value keeps the superclass's VALUE.
                    if (data.equals(6))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("dc.compliance.COMPLIANT"));
                    }
                    else if (data.equals(7))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("dc.common.FAILURE"));
                    }
                    else if (data.equals(12))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("vmp.network.yet_to_apply"));
                    }
                    else if (data.equals(24))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("vmp.quarantineCompliance.non_compliant"));
                    }
                }
                else
                {
                    columnProperties.put("VALUE", "--");
                }
            }
            else if (I18N.getMsg("vmp.nwd.cg.group_name").equals(displayColumn))
            {
                final JSONObject payload = new JSONObject();
                final Object groupResourceId = getTableContextValue(tableContext, "QuarantineCustomGrp.GROUP_RESOURCE_ID");
                payload.put("groupResourceId", String.valueOf(groupResourceId));
                columnProperties.put("PAYLOAD", payload);
            }
            else if (columnAlias.equals("ComputerCount"))
            {
                // The grouped view's COALESCE gives 0 for groups without computers, so "NA" shows
                // only when the value is null.
                if (data != null)
                {
                    final JSONObject payload = new JSONObject();
                    final Object groupResourceId = getTableContextValue(tableContext, "QuarantineCustomGrp.GROUP_RESOURCE_ID");
                    payload.put("groupResourceId", String.valueOf(groupResourceId));
                    payload.put("defaultTab", "executionStatus");
                    columnProperties.put("PAYLOAD", payload);
                    columnProperties.put("VALUE", (Integer) data);
                }
                else
                {
                    columnProperties.put("VALUE", "NA");
                }
            }
            else if (columnAlias.equals("quarantineCGAction"))
            {
                final JSONObject payload = new JSONObject();
                // LOGIN_ID is present only when `setCriteria` selected the user-mapping column for
                // a user who does not manage all computers. Otherwise it reads as null.
                final Long groupOwnedBy = (Long) getTableContextValue(tableContext, "CustomGroupExtn.OWNED_BY");
                final Long isCGUnderScope = (Long) getTableContextValue(tableContext, "LOGIN_ID");
                // The status unboxes into an int. The payload marks the row as suspended exactly
                // when the status equals 5.
                final int status = (Integer) getTableContextValue(tableContext, "CollectionStatus.STATUS");
                payload.put("isSuspended", status == 5);
                // Actions are unrestricted for the group owner or an all-computers role. Failing
                // that, they are unrestricted when the mapped LOGIN_ID equals the current login.
                // In every other case they are restricted. For example, owner 7, user 9 and
                // LOGIN_ID 3 equal to login 3 gives isActionRestricted false.
                if (groupOwnedBy.equals(techId) || isAllManagedCompRole)
                {
                    payload.put("isActionRestricted", false);
                }
                else if (isCGUnderScope != null)
                {
                    if (isCGUnderScope.equals(loginId))
                    {
                        payload.put("isActionRestricted", false);
                    }
                    else
                    {
                        payload.put("isActionRestricted", true);
                    }
                }
                else
                {
                    payload.put("isActionRestricted", true);
                }
                columnProperties.put("PAYLOAD", payload);
            }
            else if (columnAlias.equals("ConfigStatusDefn.LABEL"))
            {
                // The label is stored as a message key and is translated for display.
                final String statusStr = I18N.getMsg(data.toString());
                columnProperties.put("VALUE", statusStr);
            }
            else if (columnAlias.equals("QuarantinePolicyActions.ACTION"))
            {
                if (data != null)
                {
                    // Only action values 2 and 1 get text. Other values keep whatever the
                    // superclass rendered.
                    if (data.equals(2))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("vmp.quarantineCompliance.quarantine"));
                    }
                    else if (data.equals(1))
                    {
                        columnProperties.put("VALUE", I18N.getMsg("vmp.quarantineCompliance.audit"));
                    }
                }
            }
            else if (columnAlias.equals("QuarantinePolicyStatus.REMARKS"))
            {
                if (data != null)
                {
                    String remarks = "";
                    // Remarks are stored separated by semicolons. Each part is parsed into a key
                    // and arguments, transformed, and joined with ", ". For example, "a;b" becomes
                    // the transformed a, then ", ", then the transformed b.
                    final String[] reasons = data.toString().split(";");
                    for (int i = 0; i < reasons.length; i++)
                    {
                        final String[] rem = I18NUtil.parseI18NString(reasons[i]);
                        remarks = remarks + I18NUtil.transformRemarks(rem[0], rem[1]);
                        if (i != reasons.length - 1)
                        {
                            remarks += ", ";
                        }
                    }
                    columnProperties.put("VALUE", remarks);
                }
                else
                {
                    columnProperties.put("VALUE", "--");
                }
            }
        }
        catch (Exception ex)
        {
            // A failure in any branch replaces the cell value with "--".
            QuarantineComplianceTransformer.logger.log(Level.SEVERE, QuarantineComplianceTransformer.className + " : " + sourceMethod + " :: Exception while using transformer for the column name: " + this.columnAlias, ex);
            columnProperties.put("VALUE", "--");
        }
    }

    /**
     * Returns the first non-null value among the given aliases for the current row. It returns
     * null when every alias is null or when none is given.
     */
    private Object getTableContextValue(final TransformerContext tableContext, final String... columnAlias)
    {
        Object data = null;
        for (final String alias : columnAlias)
        {
            data = tableContext.getAssociatedPropertyValue(alias);
            if (data != null)
            {
                return data;
            }
        }
        return data;
    }
}
