/*
 * Rewrites the rendered output of the headers and cells of several system-level patch and
 * vulnerability report tables. Each override first lets the parent role-checking transformer
 * render, then changes the rendered attribute map (VALUE, PAYLOAD, CSS, ICON, ACTUAL_VALUE),
 * chosen by comparing the column's display name with localized messages and by the view's unique
 * id. renderCell first collects shared inputs from the request: resource id, selected tab, tree
 * element, export flag and product checks. It then runs a long series of independent column
 * blocks, so a later block can overwrite what an earlier one wrote. Counts become either HTML
 * anchor strings in VALUE or PAYLOAD objects with navigation parameters, and exports mostly get
 * plain text. renderHeader adds help icons and fills EOL tooltips, and checkIfColumnRendererable
 * hides the checkbox and customer-name columns in some contexts.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.adventnet.sym.webclient.patch.PatchTransformUtil;
import com.adventnet.sym.webclient.utils.TransformerUtils;
import com.me.dc.vulnerability.core.factory.SMPAPIFactoryProvider;
import com.me.dc.vulnerability.core.utils.VulUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Extends the role-checking transformer, and every override defers to the parent before adjusting
 * the result. It has no instance fields, so all per-cell state comes from the TransformerContext
 * and its request.
 */
public class VulSystemViewColumnTransformer extends NewViewRolecheckerTransformer {

  /**
   * Class name used only to obtain the logger below; out logs FINE entry and exit traces for the
   * header and a WARNING when a cell fails.
   */
  static String className = VulSystemViewColumnTransformer.class.getName();
  static Logger out = Logger.getLogger(className);

  /**
   * Replaces the five HTML-special characters with entities and returns null for null. For
   * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // Capacity starts at the input length, and each escaped character grows the builder past it;
    // for example, one ampersand adds four characters.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote becomes a numeric entity, so the escaped text can also sit inside a
        // single-quoted attribute without ending it.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Header hook: the parent renders first, and only the three listed views get changes, to the
   * owner, location and two EOL software columns. Columns are matched by equality with the
   * localized message, so the match follows the current locale.
   */
  @Override
  public void renderHeader(TransformerContext tableContext) {

    out.log(Level.FINE, "Entered into VulSystemViewColumnTransformer.renderHeader()");
    super.renderHeader(tableContext);
    ViewContext viewCtx = tableContext.getViewContext();
    HttpServletRequest request = viewCtx.getRequest();
    // Any value of isExport, even the text false, counts as an export here: the help-icon markup
    // is added only when the parameter is absent altogether.
    String isExport = request.getParameter("isExport");
    HashMap headerProperties = tableContext.getRenderedAttributes();
    String displayName = tableContext.getDisplayName();
    String viewName = tableContext.getViewContext().getUniqueId();
    // Configured EOL day count. It is read for every header but used only as the message argument
    // of the two EOL tooltips.
    int numberOfDays = VulUtil.getInstance().getEOLDaysSettings();
    Row row = tableContext.getColumnConfigRow();
    // PROPERTIES is the column's configuration text. For the EOL columns it holds the tooltip
    // message key as literal text, which is replaced below.
    String header = (String) row.getOriginalValue("PROPERTIES");

    // With a null unique id no header customisation happens and the parent's output stands as is.
    if (viewName != null){
    	if ((viewName.equalsIgnoreCase("systemPMViewTable") || (viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.equalsIgnoreCase("riskySoftwareSystemView")))) {
    		 if (displayName.equals(I18N.getMsg("dc.common.OWNER"))) {
                 if (isExport == null) {
                     String title = I18N.getMsg("desktopcentral.som.show_help_owner_field_msg");
                     // Wraps the display name in a div whose title holds the localized help text,
                     // followed by a 16 by 16 help image, so hovering shows the help message.
                     displayName = "<div title=\"" + title + "\" >" + displayName
                             + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"ownerConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
                 }
                 // VALUE is written in both cases, so an export receives the bare display name
                 // while a normal view gets the wrapped markup.
                 headerProperties.put("VALUE", displayName);
             } else if (displayName.equals(I18N.getMsg("dc.common.LOCATION"))) {
                 if (isExport == null) {
                     String title = I18N.getMsg("desktopcentral.som.show_help_location_field_msg");
                     displayName = "<div title=\"" + title + "\" >" + displayName
                             + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"locationConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
                 }
                 headerProperties.put("VALUE", displayName);
             }else if(I18N.getMsg("vmp.vuln.near_eol_SW").equals(displayName)){
         		// Replaces the literal key text inside PROPERTIES with the localized tooltip,
         		// formatted with the EOL day count as its argument. The row.set call is what
         		// stores the change; without it the replacement would live only in the local
         		// string.
         		header = header.replace("vmp.vuln.near_eol_SW_toolTip", I18N.getMsg("vmp.vuln.near_eol_SW_toolTip", new Object[] {numberOfDays}));
         		row.set("PROPERTIES",header);
         	}else if(I18N.getMsg("vmp.vuln.greater_eol_SW").equals(displayName)){
         		header = header.replace("vmp.vuln.greater_eol_SW_toolTip", I18N.getMsg("vmp.vuln.greater_eol_SW_toolTip", new Object[] {numberOfDays}));
         		row.set("PROPERTIES",header);
         	}
    	 }
    }
    out.log(Level.FINE, "Finished Executing VulSystemViewColumnTransformer.renderHeader()");
  }

  /**
   * Cell hook: the parent renders first, then each matching block overwrites entries of the
   * rendered attribute map. The blocks are plain ifs rather than else-ifs, so one column can pass
   * through several of them. Any exception in any block lands in the final catch, which sets VALUE
   * to --.
   */
  @Override
  public void renderCell(TransformerContext tableContext) {

    out.log(Level.FINE, "Entered into VulSystemViewColumnTransformer.renderCell()");
    try {
      super.renderCell(tableContext);
      ViewContext viewCtx = tableContext.getViewContext();
      HttpServletRequest request = viewCtx.getRequest();
      // hardeningId and misconfigId are read from request parameters. They are only forwarded into
      // the payload of the web-hardening and misconfiguration count columns, and only when
      // non-empty.
      String hardeningId = request.getParameter("hardeningId");
      String misconfigId = request.getParameter("misconfigId");
      boolean isVMPProduct = TransformerUtils.isVMPProduct(request);
      boolean isVulnerabilityEnabled = TransformerUtils.isVulnerabilityEnabled(request);
      boolean isPMP = TransformerUtils.isPMP(request);
      // The raw property value of this cell. Each block casts it to the type it expects (String,
      // Long, Integer), so a value of another type throws into the outer catch.
      Object data = tableContext.getPropertyValue();
      HashMap columnProperties = tableContext.getRenderedAttributes();
      String displyColumn = tableContext.getDisplayName();
      String viewName = tableContext.getViewContext().getUniqueId();
      String resourceId = null;
      // Used only by the two OS platform blocks to build the platform payload.
      PatchTransformUtil patchTransformUtil = PatchTransformUtil.getInstance();
      // resourceId is the first non-null of four aliases, tried in this fixed order, so a view
      // that joins both ManagedComputer and Resource uses the ManagedComputer value. It stays null
      // when none is present, and the Long.parseLong(resourceId) calls in the URL branches then
      // throw into the outer catch.
      if (tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID") != null) {
        resourceId = tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID").toString();
      } else if (tableContext.getAssociatedPropertyValue("r.RESOURCE_ID") != null) {
        resourceId = tableContext.getAssociatedPropertyValue("r.RESOURCE_ID").toString();
      } else if (tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID") != null) {
        resourceId = tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString();
      } else if (tableContext.getAssociatedPropertyValue("ResourceToMSSoftware.RESOURCE_ID") != null) {
        resourceId = tableContext.getAssociatedPropertyValue("ResourceToMSSoftware.RESOURCE_ID").toString();
      }
      Integer scanStatusId = null;
      if (tableContext.getAssociatedPropertyValue("PatchClientScanStatus.SCAN_STATUS_ID") != null) {
        scanStatusId = (Integer) tableContext.getAssociatedPropertyValue("PatchClientScanStatus.SCAN_STATUS_ID");
      }
      // selectedTab comes from the session first and falls back to the request attribute only when
      // the session has none. Unlike checkIfColumnRendererable, a request attribute does not
      // override a session value here.
      String selectedTab = "";
      if (request.getSession() != null) {
        selectedTab = (String) request.getSession().getAttribute("selectedTab");
      }
      if (selectedTab == null) {
        selectedTab = (String) request.getAttribute("selectedTab");
      }
      // These two views always act as if opened from Reports. That adds the backRoute suffix
      // wherever an isVMPProduct URL is built. Because Reports never equals sysTab, their cells
      // never get the fromVulSystems parameters.
      if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch")) {
        selectedTab = "Reports";
      }
      String isExport = request.getParameter("isExport");
      // Blocks use three different export tests. isExport == null treats any value as an export.
      // "null or false" treats the text false as a normal view. isexport is true only for the text
      // true in any case. Example: with isExport=false the checkbox is skipped, because it needs
      // null, while the computer-name link for the listed views is still built.
      Boolean isexport = isExport != null && isExport.equalsIgnoreCase("true") ? true : false;
      String selectedTreeElem = "";
      // The request parameter overrides the request attribute when both exist, and for PMP both
      // are replaced by scanNetwork just below.
      if (request.getAttribute("selectedTreeElem") != null) {
        selectedTreeElem = (String) request.getAttribute("selectedTreeElem");
      }
      if (request.getParameter("selectedTreeElem") != null) {
        selectedTreeElem = request.getParameter("selectedTreeElem");
      }
      // sysTab is the tab name that marks a cell as opened from the systems page. Only when
      // selectedTab equals it do the payload blocks add fromVulSystems and selectedTreeElem.
      String sysTab = isPMP ? "PatchMgmt_Computer" : "PatchMgmt";
      if (isPMP) {
        selectedTreeElem = "scanNetwork";
      }
      // The checkbox value is the resolved resourceId. If no alias gave an id, string
      // concatenation writes the text null into the value attribute.
      if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && isExport == null) {
        String checkvalue = resourceId;
        String rename = "<input type=\"checkbox\" value=\"" + checkvalue + "\" name=\"object_list\" onclick=\"\">";
        columnProperties.put("VALUE", rename);
      }
      if (I18N.getMsg("dc.common.COMP_NAME").equals(displyColumn)) {
        // Two paths for the computer name. The listed views, and any view whose id starts with SS,
        // get a structured payload. Other views get HTML anchors, built through the vulnerability
        // API when vulnerability features are on, or as a plain system-summary link otherwise.
        if (viewName.equalsIgnoreCase("systemPMHealthViewTable_Healthy") 
        		|| viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") 
        		|| viewName.equalsIgnoreCase("systemPMHealthViewTable_Vul") 
        		|| viewName.equalsIgnoreCase("systemPMHealthViewTable_HighVul") 
        		|| viewName.equalsIgnoreCase("systemPMViewTable") 
        		|| viewName.equalsIgnoreCase("FailedMisconfiguredSystems") 
        		|| viewName.equalsIgnoreCase("FailedUninstallSystems") 
        		|| viewName.equalsIgnoreCase("deploymentFailedSystems") 
        		|| viewName.equalsIgnoreCase("CriticalThreatSystemsView") 
        		|| viewName.equalsIgnoreCase("riskySoftwareSystemView") 
        		|| viewName.equalsIgnoreCase("SystemVulnMgmtViewTable") 
        		|| viewName.equalsIgnoreCase("SysMisconfiguredSystems") 
        		|| viewName.equalsIgnoreCase("WebServerMisconSystemsView") 
        		|| viewName.startsWith("SS")) {
          // Here an isExport value of false still counts as a normal view; only true or another
          // non-false value suppresses the payload.
          if (isExport == null || isExport.equalsIgnoreCase("false")) {
            String resourceName = (String) data;
            // This path reads the id from Resource.RESOURCE_ID directly instead of the fallback
            // chain, except riskySoftwareSystemView, which uses ResourceToMSSoftware. A missing id
            // turns into the text null through String.valueOf.
            Long resourceID = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
            if (viewName.equalsIgnoreCase("riskySoftwareSystemView")) {
              resourceID = (Long) tableContext.getAssociatedPropertyValue("ResourceToMSSoftware.RESOURCE_ID");
            }
            String rename = resourceName;
            Object obj = tableContext.getPropertyValue();
            JSONObject payload = new JSONObject();
            columnProperties.put("VALUE", rename);
            // renderResourceActionEmber receives the payload object while it is still empty. The
            // params, the resourceAction flag and the anchor-text CSS are added to the same object
            // afterwards, and that object is then stored as PAYLOAD.
            SYMClientUtil.renderResourceActionEmber(tableContext, columnProperties, obj, String.valueOf(resourceID), payload);
            JSONObject params = new JSONObject();
            if (sysTab.equals(selectedTab)) {
              params.put("fromVulSystems", "true");
              params.put("selectedTreeElem", selectedTreeElem);
            }
            params.put("resourceId", String.valueOf(resourceID));
            params.put("selectedTab", selectedTab);
            payload.put("resourceAction", true);
            payload.put("params", params);
            payload.put("css", "anchor-text");
            columnProperties.put("PAYLOAD", payload);
          }
        } else if (isVulnerabilityEnabled) {
          String rename = (String) data;
          if (isExport == null) {
            // When the parent set a TRIMMED_VALUE, that shortened text becomes the link text in
            // place of the full name. Both are HTML-escaped; the href is inserted as the API
            // returned it.
            String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
            // A null additional-properties argument asks the API for the resource URL without
            // status or view filters.
            String url = SMPAPIFactoryProvider.getVulnerabilityAPI().formResourceURLFromCountsForEmber(tableContext, columnProperties, Long.parseLong(resourceId), null);
            if (trimmedVal != null) {
              rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" href=\"" + url + "\">" + escapeHtml(trimmedVal) + "</a>";
            } else {
              rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" href=\"" + url + "\">" + escapeHtml(rename) + "</a>";
            }
            // This branch never writes VALUE itself; it hands the anchor string, the raw data and
            // the id to renderResourceAction.
            SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, rename);
          }
        } else {
          String compName = (String) data;
          String rename = compName;
          if (isExport == null) {
            // Without vulnerability features the link points to the fixed system-summary route for
            // resourceId, escaped link text included.
            String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary";
            String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
            if (trimmedVal != null) {
              rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + escapeHtml(trimmedVal) + "</a>";
            } else {
              rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + escapeHtml(compName) + "</a>";
            }
            SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, rename);
          }
        }
      }
      // Runs after the computer-name block, so for these two views it replaces the VALUE written
      // there and sets a PAYLOAD that names a route and a view instead of params. data.toString()
      // is used here, where the block above casts to String.
      if (I18N.getMsg("dc.common.COMP_NAME").equals(displyColumn) && (viewName.equalsIgnoreCase("MCDeployedSystemsView") || viewName.equalsIgnoreCase("OpenPortInstanceView"))) {
    	  if(isExport == null || isExport.equalsIgnoreCase("false")) {
    		  String resourceName = data.toString();
              Long resourceID = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
              JSONObject payload = new JSONObject();
              payload.put("resourceId", String.valueOf(resourceID));
              payload.put("route", "patch-mgmt.systems.computer.summary");
              payload.put("viewToOpen", "ResMCView");
              columnProperties.put("PAYLOAD", payload);
              columnProperties.put("VALUE", resourceName);
    	  }
      }
      // A count of 0, or any export, stays plain text. Otherwise isVMPProduct products get an API
      // URL filtered to STATUS Available with the installed-patches default view. From Reports,
      // &backRoute=reports.predefined is appended. Other products link to the system summary with
      // status=Available.
      if (I18N.getMsg("dc.common.INSTALLED_PATCHES").equals(displyColumn)) {
        String installPatch = data.toString();
        String rename = installPatch;
        if (isExport == null) {
          if (!installPatch.equals("0")) {
            String url = "";
            if (isVMPProduct) {
            	Properties additionalProps = new Properties();
            	additionalProps.put("STATUS","Available");
            	additionalProps.put("defaultView", "patch/installed-patches");
               url = SMPAPIFactoryProvider.getVulnerabilityAPI().formResourceURLFromCountsForEmber(tableContext, columnProperties, Long.parseLong(resourceId),additionalProps);
              if (selectedTab != null && selectedTab.equals("Reports")) {
                url = url + "&backRoute=reports.predefined";
              }
              rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" href=\"" + url + "\">" + installPatch + "</a>";
            } else {
              url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?status=Available";
              rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + installPatch + "</a>";
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // data is taken as an offset in minutes. The sign comes from the whole offset and hours and
      // minutes are absolute values. So -330 gives GMT-5:30, and -30 gives GMT-0:30 because
      // integer division yields 0 hours. Minutes are not padded: 60 gives GMT+1:0.
      if (I18N.getMsg("desktopcentral.common.Time_Zone").equals(displyColumn)) {
        String offsetValue = data.toString();
        String rename = "--";
        // An empty value or -- displays --. Any other non-numeric text makes parseInt throw into
        // the outer catch.
        if (offsetValue != null && !offsetValue.equals("") && !offsetValue.equals("--")) {
          Integer offset = Integer.parseInt(offsetValue);
          rename = "GMT";
          if (offset >= 0) {
            rename = rename + "+";
          } else {
            rename = rename + "-";
          }
          String hours = String.valueOf(Math.abs(offset / 60));
          String minutes = String.valueOf(Math.abs(offset % 60));
          rename = rename + hours + ":" + minutes;
        }
        columnProperties.put("VALUE", rename);
      }
      // Same shape as the installed-patches column but with STATUS Missing and the missing-patches
      // view. The non-isVMPProduct link carries no status filter.
      if (I18N.getMsg("dc.common.MISSING_PATCHES").equals(displyColumn)) {
        String missingPatch = data.toString();
        String rename = missingPatch;
        if (isExport == null) {
          if (!missingPatch.equals("0")) {
            String url = "";
            if (isVMPProduct) {
              Properties additionalProps = new Properties();
              additionalProps.put("STATUS", "Missing");
              additionalProps.put("defaultView", "patch/missing-patches");
              url = SMPAPIFactoryProvider.getVulnerabilityAPI().formResourceURLFromCountsForEmber(tableContext, columnProperties, Long.parseLong(resourceId),additionalProps);
              if (selectedTab != null && selectedTab.equals("Reports")) {
                url = url + "&backRoute=reports.predefined";
              }
              rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" href=\"" + url + "\">" + missingPatch + "</a>";
            } else {
              url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary";
              rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + missingPatch + "</a>";
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // Null data shows 0. For a non-zero count outside exports there are three outputs. The
      // listed and SS views get a red payload with STATUS Missing and patchType 1, and VALUE keeps
      // the count. isVMPProduct products get an API URL with a hover tooltip. Others get a
      // system-summary link with patchType=1.
      if (I18N.getMsg("dc.patch.xml.Missing_OS_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String missingPatch = data.toString();
          rename = missingPatch;
          if (isExport == null) {
            if (!missingPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Missing");
                params.put("patchType", "1");
                payload.put("css", "text--red");
                payload.put("params", params);
                columnProperties.put("PAYLOAD", payload);
              } else {
                if (isVMPProduct) {
                    String url = "";
                    Properties additionalProps = new Properties();
                    additionalProps.put("STATUS", "Missing");
                    additionalProps.put("patchType", "1");
                    additionalProps.put("defaultView", "patch/missing-patches");
            	  url = SMPAPIFactoryProvider.getVulnerabilityAPI().formResourceURLFromCountsForEmber(tableContext, columnProperties, Long.parseLong(resourceId),additionalProps);
                  if (selectedTab != null && selectedTab.equals("Reports")) {
                      url = url + "&backRoute=reports.predefined";
                  }
                  // The hover handler receives resourceId, the count and the MSPatches category;
                  // the count itself sits in a bodyboldred span.
                  rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" onmouseover=\"showToolTip('" + resourceId + "' ,'" + missingPatch + "',this,'MSPatches');\"  onmouseout=\"nd();\" onmouseleave=\"nd();\"  " + " href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + missingPatch + "</span></a>";
                }else {
                  String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=1";
                  rename = "<a onclick=\"javascript:resetDefaultPage()\" onmouseover=\"showToolTip('" + resourceId + "' ,'" + missingPatch + "',this,'MSPatches');\"  onmouseout=\"nd();\" onmouseleave=\"nd();\"  " + " href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + missingPatch + "</span></a>";
                }
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // Severity code per column: critical 4, important 3, moderate 2, low 1. The block is skipped
      // only for a true export or null data. A count of 0 still gets a payload whose params hold
      // only the severity, with no css. A non-zero count adds resourceId, Missing status,
      // patchType 0, the tab and optional flags, plus text--red.
      if (I18N.getMsg("dc.common.CRITICAL").equals(displyColumn) || I18N.getMsg("dc.common.IMPORTANT").equals(displyColumn) || I18N.getMsg("dc.common.MODERATE").equals(displyColumn) || I18N.getMsg("dc.common.LOW").equals(displyColumn)) {
        if (!isexport && data != null) {
          JSONObject params = new JSONObject();
          JSONObject payload = new JSONObject();
          String severity = "0";
          if (I18N.getMsg("dc.common.CRITICAL").equals(displyColumn)) {
            severity = "4";
          } else if (I18N.getMsg("dc.common.IMPORTANT").equals(displyColumn)) {
            severity = "3";
          } else if (I18N.getMsg("dc.common.MODERATE").equals(displyColumn)) {
            severity = "2";
          } else if (I18N.getMsg("dc.common.LOW").equals(displyColumn)) {
            severity = "1";
          }
          params.put("severity", severity);
          String missingCount = data.toString();
          if (!missingCount.equals("0")) {
            params.put("resourceId", resourceId);
            params.put("STATUS", "Missing");
            params.put("selectedTab", selectedTab);
            params.put("patchType", "0");
            // fromHealthSummary is added only for the three health-summary tables.
            if (viewName.equalsIgnoreCase("systemPMHealthViewTable_Healthy") || viewName.equalsIgnoreCase("systemPMHealthViewTable_Vul") || viewName.equalsIgnoreCase("systemPMHealthViewTable_HighVul")) {
              params.put("fromHealthSummary", "true");
            }
            if (sysTab.equals(selectedTab)) {
              params.put("fromVulSystems", "true");
              params.put("selectedTreeElem", selectedTreeElem);
            }
            // approveStatus comes from a request attribute and is forwarded only when non-empty
            // and outside systemPMViewTable.
            String appStatus = (String) request.getAttribute("approveStatus");
            if (appStatus != null && !appStatus.isEmpty() && !viewName.equalsIgnoreCase("systemPMViewTable")) {
              params.put("approveStatus", appStatus);
            }
            columnProperties.put("VALUE", missingCount);
            payload.put("css", "text--red");
          }
          payload.put("params", params);
          columnProperties.put("VALUE", missingCount);
          columnProperties.put("PAYLOAD", payload);
        }
      }
      // Third-party counterpart of the OS block with patchType 2. The isVMPProduct link has no
      // hover tooltip, while the plain link uses the NMSPatches tooltip category.
      if (I18N.getMsg("dc.patch.xml.Missing_TP_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String missingPatch = data.toString();
          rename = missingPatch;
          if (isExport == null) {
            if (!missingPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Missing");
                params.put("patchType", "2");
                payload.put("params", params);
                payload.put("css", "text--red");
                columnProperties.put("PAYLOAD", payload);
              } else {
                if (isVMPProduct) {
                  String url = "";
                  Properties additionalProps = new Properties();
                  additionalProps.put("STATUS", "Missing");
                  additionalProps.put("patchType", "2");
                  additionalProps.put("defaultView", "patch/missing-patches");
              	  url = SMPAPIFactoryProvider.getVulnerabilityAPI().formResourceURLFromCountsForEmber(tableContext, columnProperties, Long.parseLong(resourceId),additionalProps);
                 if (selectedTab != null && selectedTab.equals("Reports")) {
                    url = url + "&backRoute=reports.predefined";
                  }
                  rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + missingPatch + "</span></a>";
                } else {
                  String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=2";
                  rename = "<a onclick=\"javascript:resetDefaultPage()\" onmouseover=\"showToolTip('" + resourceId + "' ,'" + missingPatch + "',this,'NMSPatches');\" onmouseout=\"nd();\" onmouseleave=\"nd();\"   " + " href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + missingPatch + "</span></a>";
                }
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // Driver counterpart with patchType 3. It has no isVMPProduct branch, so every non-payload
      // view links to the system summary with the DRPatches tooltip.
      if (I18N.getMsg("dc.patch.xml.Missing_Driver_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String missingPatch = data.toString();
          rename = missingPatch;
          if (isExport == null) {
            if (!missingPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Missing");
                params.put("patchType", "3");
                payload.put("css", "text--red");
                payload.put("params", params);
                columnProperties.put("PAYLOAD", payload);
              } else {
                String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=3";
                rename = "<a onclick=\"javascript:resetDefaultPage()\" onmouseover=\"showToolTip('" + resourceId + "' ,'" + missingPatch + "',this,'DRPatches');\" onmouseout=\"nd();\" onmouseleave=\"nd();\"   " + " href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + missingPatch + "</span></a>";
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // BIOS counterpart with patchType 4 and the BiosPatches tooltip, again without an
      // isVMPProduct branch.
      if (I18N.getMsg("dc.patch.xml.Missing_Bios_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String missingPatch = data.toString();
          rename = missingPatch;
          if (isExport == null) {
            if (!missingPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Missing");
                params.put("patchType", "4");
                payload.put("params", params);
                payload.put("css", "text--red");
                columnProperties.put("PAYLOAD", payload);
              } else {
                String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=4";
                rename = "<a onclick=\"javascript:resetDefaultPage()\" onmouseover=\"showToolTip('" + resourceId + "' ,'" + missingPatch + "',this,'BiosPatches');\" onmouseout=\"nd();\" onmouseleave=\"nd();\"   " + " href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + missingPatch + "</span></a>";
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // The payload uses STATUS Installed and no css, while the URLs filter on Available. The
      // isVMPProduct link wraps the count in a bodyboldred span; the plain link shows it unstyled.
      if (I18N.getMsg("dc.patch.xml.Installed_OS_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String installPatch = data.toString();
          rename = installPatch;
          if (isExport == null) {
            if (!installPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Installed");
                params.put("patchType", "1");
                payload.put("params", params);
                columnProperties.put("PAYLOAD", payload);
              } else {
                if (isVMPProduct) {
                  String url = "";
                  Properties additionalProps = new Properties();
                  additionalProps.put("STATUS", "Available");
                  additionalProps.put("patchType", "1");
                  additionalProps.put("defaultView", "patch/installed-patches");
                  url = SMPAPIFactoryProvider.getVulnerabilityAPI().formResourceURLFromCountsForEmber(tableContext, columnProperties, Long.parseLong(resourceId), additionalProps);
                  if (selectedTab != null && selectedTab.equals("Reports")) {
                    url = url + "&backRoute=reports.predefined";
                  }
                  rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + installPatch + "</span></a>";
                } else {
                  String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=1&status=Available";
                  rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + installPatch + "</a>";
                }
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // Third-party installed counterpart with patchType 2, same payload and URL rules as the OS
      // block.
      if (I18N.getMsg("dc.patch.xml.Installed_TP_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String installPatch = data.toString();
          rename = installPatch;
          if (isExport == null) {
            if (!installPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Installed");
                params.put("patchType", "2");
                payload.put("params", params);
                columnProperties.put("PAYLOAD", payload);
              } else {
                if (isVMPProduct) {
                  String url = "";
                  Properties additionalProps = new Properties();
                  additionalProps.put("STATUS", "Available");
                  additionalProps.put("patchType", "2");
                  additionalProps.put("defaultView", "patch/installed-patches");
                  url = SMPAPIFactoryProvider.getVulnerabilityAPI().formResourceURLFromCountsForEmber(tableContext, columnProperties, Long.parseLong(resourceId), additionalProps);
                  if (selectedTab != null && selectedTab.equals("Reports")) {
                    url = url + "&backRoute=reports.predefined";
                  }
                  rename = "<a onclick=\"javascript:resetDefaultPage()\" ignoreQuickLoad=\"true\" href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + installPatch + "</span></a>";
                } else {
                  String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=2&status=Available";
                  rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + installPatch + "</a>";
                }
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // Driver installed counterpart with patchType 3. It has no isVMPProduct branch and always
      // uses the plain summary link outside payload views.
      if (I18N.getMsg("dc.patch.xml.Installed_Driver_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String installPatch = data.toString();
          rename = installPatch;
          if (isExport == null) {
            if (!installPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Installed");
                params.put("patchType", "3");
                payload.put("params", params);
                columnProperties.put("PAYLOAD", payload);
              } else {
                String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=3&status=Available";
                rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + installPatch + "</a>";
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // BIOS installed counterpart with patchType 4, plain summary link outside payload views.
      if (I18N.getMsg("dc.patch.xml.Installed_Bios_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String installPatch = data.toString();
          rename = installPatch;
          if (isExport == null) {
            if (!installPatch.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Installed");
                params.put("patchType", "4");
                payload.put("params", params);
                columnProperties.put("PAYLOAD", payload);
              } else {
                String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary?patchType=4&status=Available";
                rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + installPatch + "</a>";
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // Null data counts as status 0. 0 is not scanned, 1 healthy, 2 vulnerable, and every other
      // value, negatives included, highly vulnerable. A non-Integer value throws into the outer
      // catch.
      if (I18N.getMsg("dc.patch.xml.Health").equals(displyColumn)) {
        int status = 0;
        String value = "";
        if (data != null) {
          status = (Integer) data;
        }
        if (status == 0) {
          value = I18N.getMsg("dc.rep.vulTransformer.not_scanned");
        } else if (status == 1) {
          value = I18N.getMsg("dc.common.HEALTHY");
        } else if (status == 2) {
          value = I18N.getMsg("dc.common.VULNERABLE");
        } else {
          value = I18N.getMsg("dc.common.HIGHLY_VULNERABLE");
        }
        columnProperties.put("VALUE", value);
      }
      if (I18N.getMsg("dc.common.REMARKS").equals(displyColumn)) {
        // Listed views: CSS text--red is set first and removed only when neither condition holds,
        // and ACTUAL_VALUE carries the longer description. A data value of 206 selects the
        // deployment-failed messages, combined with reboot when the flag is true. A null reboot
        // flag counts as false.
        if (viewName.startsWith("systemPMHealthViewTable_") || viewName.equalsIgnoreCase("applicableSystemFilterView") || viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("deploymentFailedSystems") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.equalsIgnoreCase("SystemVulnMgmtViewTable") || viewName.startsWith("SS")) {
          Boolean isRebootRequired = (Boolean) tableContext.getAssociatedPropertyValue("ResourceToRebootDetails.REBOOT_REQ_STATUS");
          boolean rebootRequired = isRebootRequired != null ? isRebootRequired.booleanValue() : false;
          boolean deploymentFailure = false;
          if (data != null && ((Integer) data) == 206) {
            deploymentFailure = true;
          }
          columnProperties.put("CSS", "text--red");
          if (deploymentFailure && rebootRequired) {
            columnProperties.put("VALUE", I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq"));
            columnProperties.put("ACTUAL_VALUE", I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq_desc"));
          } else if (deploymentFailure) {
            columnProperties.put("VALUE", I18N.getMsg("dc.rep.vulTransformer.dep_failed"));
            columnProperties.put("ACTUAL_VALUE", I18N.getMsg("dc.rep.vulTransformer.dep_failed_desc"));
          } else if (rebootRequired) {
            columnProperties.put("VALUE", I18N.getMsg("dc.rep.vulTransformer.reboot_required"));
            columnProperties.put("ACTUAL_VALUE", I18N.getMsg("dc.rep.vulTransformer.reboot_desc"));
          } else {
            columnProperties.put("VALUE", "--");
            columnProperties.remove("CSS");
          }
        } else {
          // Other views: with null data only the reboot flag matters. With data, 206 chooses the
          // deployment-failed text, combined with the reboot text when required. Outside exports,
          // any result other than -- is wrapped in a bodyboldred span whose title holds the
          // description.
          Boolean isRebootRequired = (Boolean) tableContext.getAssociatedPropertyValue("ResourceToRebootDetails.REBOOT_REQ_STATUS");
          if (data != null) {
            // Defaulting to false is needed because the if tests below unbox the flag, and a null
            // would throw.
            if (isRebootRequired == null) {
              isRebootRequired = false;
            }
            int depStatusId = (Integer) data;
            String value = "--";
            String title = "";
            if (depStatusId == 206) {
              if (isRebootRequired) {
                value = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq");
                title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq_desc");
              } else {
                value = I18N.getMsg("dc.rep.vulTransformer.dep_failed");
                title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_desc");
              }
            } else {
              if (isRebootRequired) {
                value = I18N.getMsg("dc.rep.vulTransformer.reboot_required");
                title = I18N.getMsg("dc.rep.vulTransformer.reboot_desc");
              }
            }
            if (isExport == null) {
              if (!value.equalsIgnoreCase("--")) {
                value = "<span class=\"bodyboldred\" title=\"" + title + "\">" + value + "</span>";
              }
            }
            columnProperties.put("VALUE", value);
          } else {
            String value = "--";
            if (isExport == null) {
              if (isRebootRequired != null && isRebootRequired) {
                value = I18N.getMsg("dc.rep.vulTransformer.reboot_required");
                String title = I18N.getMsg("dc.rep.vulTransformer.reboot_desc");
                value = "<span class=\"bodyboldred\" title=\"" + title + "\">" + value + "</span>";
              }
            } else if (isRebootRequired != null && isRebootRequired) {
              value = I18N.getMsg("dc.rep.vulTransformer.reboot_required");
            }
            columnProperties.put("VALUE", value);
          }
        }
      }
      // data holds a message key, and VALUE becomes the localized text for that key.
      if (I18N.getMsg("dc.common.LANGUAGE").equals(displyColumn)) {
          columnProperties.put("VALUE", I18N.getMsg((String)data));
      }
      // Timestamp columns: null, -1 and 0 all display --. A true export uses Utils.getTime and
      // every other request uses Utils.getEventTime; the exact formats come from those utilities.
      if (I18N.getMsg("dc.common.LAST_SCAN").equals(displyColumn) 
    		  || I18N.getMsg("dc.common.LAST_SUCCESSFUL_SCAN").equals(displyColumn) 
    		  || I18N.getMsg("dc.common.LAST_BOOTUP_TIME").equals(displyColumn) 
    		  || I18N.getMsg("dc.common.LAST_CONTACT_TIME").equals(displyColumn) 
    		  || I18N.getMsg("dc.common.LAST_PATCHED_TIME").equals(displyColumn) 
    		  || I18N.getMsg("vmp.common.last_deployed_time").equals(displyColumn) || I18N.getMsg("dc.common.LAST_DS_CONTACT_TIME").equals(displyColumn)) {
        String rename = "--";
        if (data != null) {
          Long date = (Long) data;
          if (date != -1 && date != 0) {
            if (isExport != null && isExport.equalsIgnoreCase("true")) {
              rename = Utils.getTime(date);
            } else {
              rename = Utils.getEventTime(date);
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // For these two views the platform name is read from the associated OSPlatformType column
      // rather than from data. Mac gives 2, Linux 3, and anything else 1, passed to
      // getValuePayload with 1 as the second argument. The general platform block below also runs
      // for this column and, when data is non-null outside exports, replaces this PAYLOAD.
      if (viewName.equalsIgnoreCase("CriticalThreatVulnView") || viewName.equalsIgnoreCase("CVEDetailsView")) {
        if (I18N.getMsg("dc.som.allSoMComputers.os_platform").equals(displyColumn)) {
          String value = (String) tableContext.getAssociatedPropertyValue("OSPlatformType.OS_PLATFORM_NAME");
          Integer platformId = 1;
          if (value.equalsIgnoreCase("Mac")) {
            platformId = 2;
          } else if (value.equalsIgnoreCase("Linux")) {
            platformId = 3;
          }
          columnProperties.put("PAYLOAD", patchTransformUtil.getValuePayload(platformId, 1));
          columnProperties.put("VALUE", value);
        }
      }
      // Starts from the Windows icon and id 1, switching to the Mac or Linux icon and id 2 or 3 on
      // a case-insensitive name match. Exports and null data leave ICON and PAYLOAD as the parent
      // set them.
      if (I18N.getMsg("dc.som.allSoMComputers.os_platform").equals(displyColumn)) {
        if (isExport == null && data != null) {
          String value = data.toString();
          Integer platformId = 1;
          columnProperties.put("ICON", "/images/patchMgmt/windows.png");
          if (value.equalsIgnoreCase("Mac")) {
            platformId = 2;
            columnProperties.remove("ICON");
            columnProperties.put("ICON", "/images/patchMgmt/mac_icon.png");
          } else if (value.equalsIgnoreCase("Linux")) {
            platformId = 3;
            columnProperties.remove("ICON");
            columnProperties.put("ICON", "/images/patchMgmt/linux_icon.png");
          }
          columnProperties.put("PAYLOAD", patchTransformUtil.getValuePayload(platformId, 1));
        }
      }
      // The operation code is read from the already rendered VALUE, not from data. Codes 1 to 6
      // map to logoff, shutdown, restart, hibernate, stand-by and lock; status 1, 2 and 3 choose
      // the initiated, success or failed key. Only when an operation text, a key and a timestamp
      // all exist is the key formatted with the text and the date in dd MMM yyyy, HH:mm:ss;
      // otherwise --. Example: code 3 with status 2 fills the success key with the restart text
      // and date.
      if (I18N.getMsg("dc.rc.addoreditshut.shutOrrestart_remarks").equals(displyColumn)) {
        String value = "--";
        String key = "";
        String operation_str = (String) columnProperties.get("VALUE");
        // The local catch keeps a bad code away from the outer handler; a non-numeric VALUE makes
        // parseInt throw before value changes, so -- is written.
        try {
          if (operation_str != null) {
            int operation = Integer.parseInt(operation_str);
            if (operation == 1) {
              value = I18N.getMsg("dc.rs.remShutViewTrans.logoff");
            } else if (operation == 2) {
              value = I18N.getMsg("dc.common.SHUTDOWN");
            } else if (operation == 3) {
              value = I18N.getMsg("dc.common.RESTART");
            } else if (operation == 4) {
              value = I18N.getMsg("dc.common.HIBERNATE");
            } else if (operation == 5) {
              value = I18N.getMsg("dc.common.STAND_BY");
            } else if (operation == 6) {
              value = I18N.getMsg("dc.rs.remShutViewTrans.lock");
            }
            Integer status = (Integer) tableContext.getAssociatedPropertyValue("ResourceShutdownStatus.STATUS");
            if (status != null) {
              if (status == 1) {
                key = "dc.rc.shutdn_at";
              } else if (status == 2) {
                key = "dc.rc.shutdn_success_at";
              } else if (status == 3) {
                key = "dc.rc.shutdn_failed_at";
              }
            }
            Long datetime = (Long) tableContext.getAssociatedPropertyValue("ResourceShutdownStatus.LAST_ACTION_INITIATED_ON");
            if (!value.equalsIgnoreCase("--") && !key.equalsIgnoreCase("") && datetime != null) {
              String dateTime = DateTime.longdateToString(datetime, "dd MMM yyyy, HH:mm:ss");
              value = I18N.getMsg(key, new Object[] {
                  value,
                  dateTime
              });
            } else {
              value = "--";
            }
          }
        } catch (Exception ee) {
          ee.printStackTrace();
        }
        columnProperties.put("VALUE", value);
      }
      // Per-type totals share one block. patchType 0 is added only for the OS and third-party
      // totals, so driver and BIOS totals send no patchType. Views outside the payload list get a
      // red system-summary link without filters.
      if (I18N.getMsg("dc.patch.xml.Total_OS_Patches").equals(displyColumn) || I18N.getMsg("dc.patch.xml.Total_TP_Patches").equals(displyColumn) || I18N.getMsg("dc.patch.xml.Total_Driver_Patches").equals(displyColumn) || I18N.getMsg("dc.patch.xml.Total_Bios_Patches").equals(displyColumn)) {
        String rename = "0";
        if (data != null) {
          String totalPatch = data.toString();
          rename = totalPatch;
          if (isExport == null) {
            if (!rename.equals("0")) {
              if (viewName.equalsIgnoreCase("systemPMViewTable") || viewName.equalsIgnoreCase("systemPMHealthViewTableSearch") || viewName.startsWith("SS")) {
                JSONObject payload = new JSONObject();
                JSONObject params = new JSONObject();
                if (sysTab.equals(selectedTab)) {
                  params.put("fromVulSystems", "true");
                  params.put("selectedTreeElem", selectedTreeElem);
                }
                params.put("resourceId", resourceId);
                params.put("selectedTab", selectedTab);
                params.put("STATUS", "Missing");
                payload.put("css", "text--red");
                payload.put("params", params);
                if (I18N.getMsg("dc.patch.xml.Total_OS_Patches").equals(displyColumn) || I18N.getMsg("dc.patch.xml.Total_TP_Patches").equals(displyColumn)) {
                  params.put("patchType", "0");
                }
                columnProperties.put("PAYLOAD", payload);
              } else {
                String url = "/webclient#/uems/patch-mgmt/systems/" + resourceId + "/system-summary";
                rename = "<a onclick=\"javascript:resetDefaultPage()\"" + " href=\"" + url + "\">" + "<span class=\"bodyboldred\">" + rename + "</span></a>";
              }
            }
          }
        }
        columnProperties.put("VALUE", rename);
      }
      // Sums four associated count columns; for example TP 2, OS 3, driver 0, BIOS 1 gives 6. Each
      // count is unboxed, so a null one throws into the outer catch. The payload follows the
      // severity pattern: empty params for 0, full missing-patch params and red css otherwise. A
      // true export only sets VALUE.
      if (I18N.getMsg("dc.common.TOTAL_PATCHES").equals(displyColumn)) {
        String totalCount = "0";
        Integer totalTPPatces = (Integer) tableContext.getAssociatedPropertyValue("PMResourcePatchCount.TOTAL_TP_PATCHES");
        Integer totalOSPatches = (Integer) tableContext.getAssociatedPropertyValue("PMResourcePatchCount.TOTAL_MS_PATCHES");
        Integer totalDriverPatches = (Integer) tableContext.getAssociatedPropertyValue("PMResourcePatchCount.TOTAL_DRIVER_PATCHES");
        Integer totalBiosPatches = (Integer) tableContext.getAssociatedPropertyValue("PMResourcePatchCount.TOTAL_BIOS_PATCHES");
        Integer totalPatches = totalTPPatces + totalOSPatches + totalDriverPatches + totalBiosPatches;
        totalCount = totalPatches.toString();
        if (isExport == null || isExport.equalsIgnoreCase("false")) {
          JSONObject params = new JSONObject();
          JSONObject payload = new JSONObject();
          if (!totalCount.equals("0")) {
            params.put("resourceId", resourceId);
            params.put("STATUS", "Missing");
            params.put("selectedTab", selectedTab);
            params.put("patchType", "0");
            if (sysTab.equals(selectedTab)) {
              params.put("fromVulSystems", "true");
              params.put("selectedTreeElem", selectedTreeElem);
            }
            columnProperties.put("VALUE", totalCount);
            payload.put("css", "text--red");
          }
          payload.put("params", params);
          columnProperties.put("PAYLOAD", payload);
        }
        columnProperties.put("VALUE", totalCount);
      }
      // Runs only when vulnerability features are on. PAYLOAD is always written, and stays empty
      // for any isExport value or a zero count; otherwise it holds a viewType for the column plus
      // resourceId. VALUE is left as the parent rendered it.
      if ((I18N.getMsg("vmp.common.VULNERABILITIES").equals(displyColumn)
              || I18N.getMsg("vmp.common.SOFTWARE_VULNERABILITIES").equals(displyColumn)
              || I18N.getMsg("vmp.common.SERVER_VULNERABILITIES").equals(displyColumn)
              || I18N.getMsg("vmp.common.MISCONFIGURATION").equals(displyColumn)
              || I18N.getMsg("vmp.common.WEB_HARDENING").equals(displyColumn)
              || I18N.getMsg("vmp.common.peer_to_peer").equals(displyColumn)
              || I18N.getMsg("vmp.common.rds").equals(displyColumn)
              || I18N.getMsg("vmp.vuln.expired_SW").equals(displyColumn)
              || I18N.getMsg("vmp.vuln.near_eol_SW").equals(displyColumn)
              || I18N.getMsg("vmp.vuln.greater_eol_SW").equals(displyColumn)
              || I18N.getMsg("vmp.dashboard.card.failedMisconfiguration").equals(displyColumn)
              || I18N.getMsg("dc.patch.xml.Failed_Patches").equals(displyColumn)
              || I18N.getMsg("vmp.dashboard.card.critical_threat_vulnerabilties").equals(displyColumn))
              && isVulnerabilityEnabled) {
        JSONObject payload = new JSONObject();
        String count =  "0";
        if (data != null) {
        count = data.toString();
        }
        if (isExport == null && !count.equals("0")) {
          // VULNERABILITIES and SOFTWARE_VULNERABILITIES share allVulnerabilities, and both EOL
          // columns share eolSoftware, told apart only by their fixed daysToExpire text.
          if (I18N.getMsg("vmp.common.VULNERABILITIES").equals(displyColumn) || I18N.getMsg("vmp.common.SOFTWARE_VULNERABILITIES").equals(displyColumn)) {
            payload.put("viewType", "allVulnerabilities");
          } else if (I18N.getMsg("vmp.common.SERVER_VULNERABILITIES").equals(displyColumn)) {
            payload.put("viewType", "serverVulnerabilities");
          } else if (I18N.getMsg("vmp.common.MISCONFIGURATION").equals(displyColumn)) {
            payload.put("viewType", "osMisconfig");
            // The filter id is taken from the request parameter read at the top of the method.
            if (misconfigId != null && !misconfigId.isEmpty()) {
              payload.put("misconfigId", misconfigId);
            }
          } else if (I18N.getMsg("vmp.common.WEB_HARDENING").equals(displyColumn)) {
            payload.put("viewType", "webMisconfig");
            if (hardeningId != null && !hardeningId.isEmpty()) {
              payload.put("hardeningId", hardeningId);
            }
          } else if (I18N.getMsg("vmp.common.peer_to_peer").equals(displyColumn)) {
            payload.put("viewType", "peerToPeer");
          } else if (I18N.getMsg("vmp.common.rds").equals(displyColumn)) {
            payload.put("viewType", "remoteDesktopSharing");
          } else if (I18N.getMsg("vmp.vuln.expired_SW").equals(displyColumn)) {
            payload.put("viewType", "expiredSoftware");
            payload.put("daysToExpire", "Expired");

          } else if (I18N.getMsg("vmp.vuln.near_eol_SW").equals(displyColumn)) {
            payload.put("viewType", "eolSoftware");
            payload.put("daysToExpire", "Within 90days");
          } else if (I18N.getMsg("vmp.vuln.greater_eol_SW").equals(displyColumn)) {
            payload.put("viewType", "eolSoftware");
            payload.put("daysToExpire", "After 90days");
          } else if (I18N.getMsg("vmp.dashboard.card.failedMisconfiguration").equals(displyColumn)) {
            payload.put("viewType", "securityMisconfig");
          } else if (I18N.getMsg("dc.patch.xml.Failed_Patches").equals(displyColumn)) {
            payload.put("viewType", "failedPatches");
          } else if (I18N.getMsg("vmp.dashboard.card.critical_threat_vulnerabilties").equals(displyColumn)) {
            payload.put("viewType", "criticalThreats");
          }
          payload.put("resourceId", resourceId);
        }
        columnProperties.put("PAYLOAD", payload);
      }
      // Discovered date: a true export uses Utils.getDate and every other request
      // Utils.getEventDate, so the initial -- is always replaced.
      if (I18N.getMsg("vmp.common.DISCOVERED_DATE").equals(displyColumn)) {
        String value = "--";
        if (isExport != null && isExport.equalsIgnoreCase("true")) {
          value = Utils.getDate((Long) data);
        } else {
          value = Utils.getEventDate((Long) data);
        }
        columnProperties.put("VALUE", value);
      }

    } catch (Exception ex) {
       // Any failure in any block, such as a bad cast, null unboxing or a parse error, replaces
       // the cell's VALUE with --. PAYLOAD, CSS or ICON entries already written stay in the map.
       out.log(Level.WARNING, "Exception occured while rendering cell value for downloadedpatchscan view ");
       ex.printStackTrace();
       HashMap columnProperties = tableContext.getRenderedAttributes();
       columnProperties.put("VALUE", "--");
    }

  }

	/**
	 * Decides whether a column is shown. selectedTab is read from the session, then from the
	 * request attribute when the session has none, and a non-null request attribute then overrides
	 * both. The checkbox column is kept only outside exports when that tab equals sysTab, ignoring
	 * case. Every other column goes on to the customer-name check and then to the parent's role
	 * check. Example: with isExport=true the checkbox returns false, while a normal column still
	 * reaches the parent.
	 */
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception{

		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String displyColumn = tableContext.getDisplayName();
		String columnalias = tableContext.getPropertyName();
		String isExport = request.getParameter("isExport");
		boolean isPMP = TransformerUtils.isPMP(request);
        String sysTab = isPMP ? "PatchMgmt_Computer" : "PatchMgmt";
		String selectedTab = "";
		if (request.getSession() != null) {
			selectedTab = (String) request.getSession().getAttribute("selectedTab");
		}
		if (selectedTab == null) {
			selectedTab = (String) request.getAttribute("selectedTab");
		}
		String attr = (String) request.getAttribute("selectedTab");
		if (attr != null) {
			selectedTab = attr;
		}
		if ((isExport == null && sysTab.equalsIgnoreCase(selectedTab)) || !displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
			// The customer-name column is dropped unless CustomerInfoUtil reports isMSP; when
			// kept, the parent's check still decides.
			if ("CustomerInfo.CUSTOMER_NAME".equalsIgnoreCase(columnalias) && !CustomerInfoUtil.getInstance().isMSP()) {
				return false;
			}
			return super.checkIfColumnRendererable(tableContext);
		}
		return false;
	}

}
