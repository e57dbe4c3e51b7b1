/*
 * Renders the header and cells of a declined-patch table view, writing HTML into each column's
 * rendered "VALUE" attribute after the parent transformer has run. Selection checkboxes appear
 * only when the request is not an export and the user has the PatchMgmt_Admin role, or when the
 * isApdTask parameter is "true". The header gets a select-all box, and each row gets a box
 * carrying the row's id, name and declined-description id. A nonzero installed-systems count
 * becomes a filter link, and any failure while rendering a cell shows "--" instead.
 */
package com.me.uems.patch_mgmt.decline_patch.webclient;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.adventnet.sym.webclient.patch.AllPatchColumnTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeclinePatchColumnTransformer extends NewViewRolecheckerTransformer
{    
    
    static String className = AllPatchColumnTransformer.class.getName();
    /**
     * PM_LOGGER receives the severe entry with the stack trace when a cell fails, while logger
     * carries the fine-level entry and exit traces.
     */
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");
	static Logger logger = Logger.getLogger(className); 
    
    
    /**
     * Runs the parent's header rendering first, then overrides only the checkbox column's header
     * value.
     */
    @Override
        public void renderHeader(TransformerContext tableContext) 
        {
                logger.log(Level.FINE, "Entered into DeclinePatchColumnTransformer.renderHeader()");
                super.renderHeader(tableContext);
                ViewContext viewCtx = tableContext.getViewContext();
                HttpServletRequest request = viewCtx.getRequest();
                String isExport = request.getParameter("isExport");
                String isAPDTask = request.getParameter("isApdTask");
                HashMap headerProperties = tableContext.getRenderedAttributes();
                String displayName = tableContext.getDisplayName();
                // The column is identified by comparing its display name with the localized
                // checkbox label, not by a property name.
                if (displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
                {
                    // Starts empty, so when the role/export condition fails the header value
                    // becomes blank and replaces whatever the parent rendered.
                    String checkAll="";

                    if( (isExport == null && request.isUserInRole("PatchMgmt_Admin"))||(isAPDTask != null && isAPDTask.equalsIgnoreCase("true")))
                    checkAll += "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
                    headerProperties.put("VALUE", checkAll);
                }
                logger.log(Level.FINE, "Finished Executing DeclinePatchColumnTransformer.renderHeader()");
        }

        /**
         * Runs the parent's cell rendering, then rewrites VALUE for the checkbox column and the
         * installed-systems column; other columns keep the parent's output.
         */
        @Override
        public void renderCell(TransformerContext tableContext) 
        {
                logger.log(Level.FINE, "Entered into DeclinePatchColumnTransformer.renderCell()");
                try
                {
                    super.renderCell(tableContext);
                    ViewContext viewContext = tableContext.getViewContext();
                    HttpServletRequest request = viewContext.getRequest();
                    tableContext.getPropertyName();
                    Object data = tableContext.getPropertyValue();
                    HashMap columnProperties = tableContext.getRenderedAttributes();
                    String displyColumn = tableContext.getDisplayName();
                    String isExport = request.getParameter("isExport");
                    String isAPDTask = request.getParameter("isApdTask");
                    String patchid = null;
                    String name = null;
                    String desIds = null;
                    // The row id comes from the first present of Patch.PATCHID, Product.PRODUCTID
                    // and Family.FAMILYID. A patch row uses its id as its name, while product and
                    // family rows use their NAME column. If none is present, both stay null and
                    // appear as the text "null" in the markup.
                    if (tableContext.getAssociatedPropertyValue("Patch.PATCHID")!=null) {
                        patchid = tableContext.getAssociatedPropertyValue("Patch.PATCHID").toString();
                        name = patchid;
                    } else if (tableContext.getAssociatedPropertyValue("Product.PRODUCTID")!=null) {
                        patchid = tableContext.getAssociatedPropertyValue("Product.PRODUCTID").toString();
                        name = tableContext.getAssociatedPropertyValue("Product.NAME").toString();
                    } else if (tableContext.getAssociatedPropertyValue("Family.FAMILYID")!=null) {
                        patchid = tableContext.getAssociatedPropertyValue("Family.FAMILYID").toString();
                        name = tableContext.getAssociatedPropertyValue("Family.NAME").toString();
                    }
                    // The description id falls back from the DCDeclinedDescriptions column to the
                    // "dd" alias; if neither is present it renders as "null".
                    if (tableContext.getAssociatedPropertyValue("DCDeclinedDescriptions.DESCRIPTION_ID")!=null) {
                        desIds = tableContext.getAssociatedPropertyValue("DCDeclinedDescriptions.DESCRIPTION_ID").toString();
                    } else if (tableContext.getAssociatedPropertyValue("dd.DESCRIPTION_ID")!=null) {
                        desIds = tableContext.getAssociatedPropertyValue("dd.DESCRIPTION_ID").toString();
                    }
                    // The same admin/non-export or APD-task condition as the header decides
                    // whether a row box is drawn.
                    if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && ((isExport == null && request.isUserInRole("PatchMgmt_Admin"))||(isAPDTask != null && isAPDTask.equalsIgnoreCase("true"))))
                    {
                            String checkvalue =patchid;
                            // The row id fills both the id and value attributes and the name fills
                            // title, so the onclick handler receives them through this.value and
                            // this.title.
                            String rename = "<input type=\"checkbox\" id=\""+checkvalue+"\" value=\""+checkvalue+"\" name=\"object_list\" title=\""+name+"\" desIds=\""+desIds+"\" onclick=\"javascript:selectItems(this.checked,this.value,this.title,this.desId)\">";
                            columnProperties.put("VALUE", rename);
                    }
                    else if (I18N.getMsg("dc.common.INSTALLED_SYSTEMS").equals(displyColumn))	
                    {
                            // A null count is treated as "0", which stays plain text.
                            String value="0";
                
                            if(data!=null)
                                    value=  data.toString();

                            // Example: count "3" for patch 101 with no isExport parameter becomes
                            // a link calling applyPatchFilter('101', 'installed'). Text that is
                            // not an integer makes parseInt throw, which lands in the catch below.
                            if(!(Integer.parseInt(value) == 0) && isExport == null)
                                    value = "<a href=\"javascript:applyPatchFilter('"+patchid+"', 'installed');\">" + value + "</a>";

                            columnProperties.put("VALUE", value);
                    }
                   
                }
                catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occured while rendering cell value for all patches view ");
                    PM_LOGGER.log(Level.SEVERE, "EXCEPTION OCCURRED WHILE RENDERING CELL VALUE IN DECLINE PATCH COLUMN TRANSFORMER", ex);
                    
                    HashMap columnProperties = tableContext.getRenderedAttributes();
                    columnProperties.put("VALUE", "--");
                }
        }
        
}
