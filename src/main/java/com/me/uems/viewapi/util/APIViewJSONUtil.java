/*
 * Turns a configured table view into JSON for API callers, either one page at a time or, for
 * export, the whole view without paging. Both public entry points first load the view's column
 * configuration with a joined query. They then build a synthetic request carrying export flags,
 * optional search, caller filters and a criteria JSON from getfilterJSON, and let the view
 * framework produce the table model. Each row is rendered cell by cell through the column
 * transformer named in the configuration, and each display name becomes a JSON key through
 * convertToCamel. The paged path also computes page totals and, given the request URI, prev and
 * next links through setNavigationLinks.
 */
package com.me.uems.viewapi.util;

import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.components.table.web.ColumnTransformer;
import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewController;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.ViewController;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.patch.api.v1.controller.PatchReportsViewAPIController;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods; the logger below is the one field shared by every call.
 */
public class APIViewJSONUtil{
    
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
 
	/**
	 * Converts each filter into one criterion entry of a criteria JSON, finding the column ID by
	 * matching category and display name among the view's CRColumns rows. Every entry uses AND,
	 * and the value is split on commas, so a value "Critical,Important" yields searchValue
	 * ["Critical","Important"]. The result has the form {"criteria":[...]}, and an empty list
	 * gives {"criteria":[]}. A DataAccessException from the lookup is rethrown as a
	 * RuntimeException.
	 */
	public static String getfilterJSON(Long viewid, ArrayList<ViewAPIFilter> defaultfilters) {
            try {
                
                // The column details are fetched once for the view and then searched in memory for
                // each filter.
                DataObject dataObject = DCViewFilterUtil.getInstance().getCRColumnDetailsDO(viewid.toString());
                Map filtersMap = new HashMap();
                JSONArray jsonArray = new JSONArray();
                for(int i=0; i<defaultfilters.size(); i++) {

                    ViewAPIFilter filters = defaultfilters.get(i);
                    
                    Criteria columncriteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_CATEGORY"), filters.getCategory(), QueryConstants.EQUAL);
                    Criteria displaycriteria = new Criteria(Column.getColumn("CRColumns", "DISPLAY_NAME"), filters.getDisplayname(), QueryConstants.EQUAL);

                    Criteria criteria = columncriteria.and(displaycriteria);

                    // Both category and display name must match, and the matching row supplies
                    // COLUMN_ID.
                    Row row = dataObject.getRow("CRColumns", criteria);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("logicalOperator", "AND");
                    jsonObject.put("columnID", row.get("COLUMN_ID").toString());
                    jsonObject.put("comparator", filters.getcomparator());
                    String[] searchValue = (filters.getValue()).split(",");
                    jsonObject.put("searchValue", searchValue);
                    jsonObject.put("customComparator",  "--");

                    jsonArray.put(jsonObject);
                }
                
                JSONObject finalJSON = new JSONObject();
                finalJSON.put("criteria",  jsonArray);
                logger.log(Level.INFO, "CRITERIA JSON:"+jsonArray);
                String resultString = finalJSON.toString();
                return resultString;
            } catch (DataAccessException e) {
                throw new RuntimeException(e);
            }
        }
                
	/**
	 * Produces one page of the named view as an indented JSON string. It holds messageResponse
	 * rows, metadata with page and limit, totalRecords, totalPages and status, plus Links when
	 * uriInfo is given. A failed validation returns a JSON holding only an Error message. Any
	 * other exception is logged, and the returned JSON then carries status failure.
	 */
	public static String fetchJSON(String viewname, String searchcolumn,
	        String searchvalue, Long viewid, Integer pagelimit, Integer pagenumber, 
	        ArrayList<ViewAPIFilter> dcviewfilters, HashMap filters, UriInfo uriInfo)   throws Exception {

            String responseJson  = "{\"response\":\"error\"}";
            String resultString = null;

            JSONObject response = new JSONObject();

            Connection conn=null;
            
                try {
                    
                    // Limits are checked before defaults are applied, so a zero limit or page
                    // passes here and is replaced below.
                    if(pagelimit > 1000 || pagenumber > 100000 ){
                        response.put("Error", "PageLimit should not be greater than 1000 and PageNumber should not be 100000");
                        return response.toString(4);
                    }
                    
                    // Zero means unset. Both zero gives page 1 with 25 rows, a zero page alone
                    // becomes 1, and a zero limit alone becomes 25.
                    if(pagenumber == 0 && pagelimit == 0){
                        pagelimit = 25;
                        pagenumber = 1;
                    }
                    if(pagenumber == 0 && pagelimit != 0){
                        pagenumber = 1;
                    }
                    if(pagenumber != 0 && pagelimit == 0){
                        pagelimit = 25;
                    }
                
                    // Filter criteria are built only for a non-empty list, and a failing column
                    // lookup surfaces as a RuntimeException caught below.
                    if(dcviewfilters != null && dcviewfilters.size() >0){
                        resultString = getfilterJSON(viewid, dcviewfilters);
                    }
                    // Loads every column configuration row of the view, filtered by view name, by
                    // joining ViewConfiguration through ACTableViewConfig and
                    // ACColumnConfigurationList to ACColumnConfiguration. These rows decide which
                    // columns are rendered and which transformer renders each one.
                    SelectQuery selectQuery =  new SelectQueryImpl(Table.getTable("ViewConfiguration"));
                    Join viewconfigjoin1 = new Join("ViewConfiguration", "ACTableViewConfig", new String[] { "VIEWNAME_NO" },
                            new String[] { "NAME" }, Join.INNER_JOIN);
                    selectQuery.addJoin(viewconfigjoin1);
                    Join viewconfigjoin2 = new Join("ACTableViewConfig", "ACColumnConfigurationList", new String[] { "COLUMNCONFIGLIST" },
                            new String[] { "NAME_NO" }, Join.INNER_JOIN);
                    selectQuery.addJoin(viewconfigjoin2);
                
                    Join viewconfigjoin4 = new Join("ACColumnConfigurationList", "ACColumnConfiguration",
                            new String[] { "NAME_NO" }, new String[] { "CONFIGNAME" }, Join.INNER_JOIN);
                    selectQuery.addJoin(viewconfigjoin4);
                
                    selectQuery.setCriteria(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewname, QueryConstants.EQUAL));
                    selectQuery.addSelectColumn(Column.getColumn("ACColumnConfigurationList", "*"));
                    selectQuery.addSelectColumn(Column.getColumn("ACColumnConfiguration", "*"));
                    DataObject columnConfigDO = DataAccess.get(selectQuery);
                
                    // The view framework reads its inputs from a request, so a synthetic one
                    // rooted at the contextDIR system property carries the export flag, page
                    // length and view ID.
                    HttpReqWrapper requestWrapper =  new HttpReqWrapper("/"+System.getProperty("contextDIR")); 
                    requestWrapper.setParameter("isExport", "true");
                    requestWrapper.setParameter("pageLimit", String.valueOf(pagelimit));
                    requestWrapper.setParameter("viewId", String.valueOf(viewid));
              
                    // Search column and value must come together; supplying exactly one of them
                    // returns an Error response.
                    if(searchvalue != null && searchcolumn == null
                            || searchvalue == null && searchcolumn != null){
                        response.put("Error", "Either SearchColumn and SearchValue should not be empty");
                        return response.toString(4);
                    }
                    if(searchcolumn != null && searchvalue != null){
                        requestWrapper.setParameter("SEARCH_COLUMN", searchcolumn);
                        requestWrapper.setParameter("SEARCH_VALUE",searchvalue);
                    }

                    // Render type 8 is the default, and only an "exportsettings" entry in filters
                    // changes it. That entry's value must be an Integer, while every other
                    // non-null entry is copied as a String request parameter.
                    int rendertype= 8;
                    
                    if(filters != null){
                        Iterator iterator = filters.keySet().iterator();
                        while (iterator.hasNext()) {
                            Object key = iterator.next();
                            if((filters.get(key)) != null){
                                if (key.equals("exportsettings")) {
                                    rendertype = (Integer) filters.get(key);
                                } else {
                                    requestWrapper.setParameter((String) key, (String) filters.get(key));
                                }
                            }           
                        }
                    }
                    
                    if(resultString != null){
                        requestWrapper.setParameter("criteriaJSON", resultString);
                    }
                   
                    ViewContext viewContext = ViewContext.getViewContext(viewname, requestWrapper);    
                   
                    viewContext.setRenderType(rendertype);
                  
                    // For any other render type, a database connection with auto-commit off is
                    // handed to the view through the "CONNECTION" transient state, and the finally
                    // block closes it.
                    if(rendertype != 8){
                        conn = RelationalAPI.getInstance().getConnection();
                        conn.setAutoCommit(false);
                        viewContext.setTransientState("CONNECTION", conn);
                    }
                    // Paging is applied to the view state before the view model is requested
                    // below.
                    TableViewState tableViewState = (TableViewState) viewContext.getViewState();
                    tableViewState.setPageNumber(pagenumber);
                    tableViewState.setPageLength(pagelimit);
                  
                    TableViewModel tableViewModel = (TableViewModel) viewContext.getViewModel();
                    ViewController viewCont = viewContext.getModel().getController();

                    viewContext.setTransientState("getCount", "true");
           
                    // When the controller is not a TableViewController, the total stays -1.
                    long totalrecords = -1;
                    int totalpages;
                  
                    if(viewCont instanceof TableViewController) {
                        totalrecords = ((TableViewController)viewCont).getCount(viewContext);
                    }

                    // The cast applies to totalrecords before the division, and pages round up.
                    // For example, 60 records at 25 per page gives 60/25 = 2 with remainder 10, so
                    // 3 pages, while 50 records gives exactly 2. With a total of -1, -1/25 is 0
                    // and the remainder -1 is nonzero, so totalpages becomes 1.
                    totalpages = (int) totalrecords / pagelimit ;
                    if((totalrecords % pagelimit)!=0){
                        totalpages = totalpages+1;
                    }
                 
                    // Maps each model column name to its index so that configuration rows can be
                    // matched by alias.
                    TableModel tableModel = (TableModel) tableViewModel.getTableModel();
                    HashMap<String, Integer> columnVsIndex = new HashMap<String, Integer>();
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                    	columnVsIndex.put(tableModel.getColumnName(i), i);
                    }
                    TableTransformerContext transContext = tableViewModel.getTableTransformerContext();
                    transContext.setRequest(requestWrapper);
                      
                    // Resetting to -1 positions the iterator before the first row, so the loop
                    // visits every row of the model.
                    TableIterator iterator = tableViewModel.getTableIterator();
                    iterator.setCurrentRow(-1);
                    int count = 0;
                    JSONArray outputArray = new JSONArray();
                    HashMap applicableColumns = new HashMap();
                    while (iterator.nextRow()) {
                        JSONObject resultRow = new JSONObject();

                        // The column position is reset for each row, and cells are then addressed
                        // by the index set on the transformer context.
                        iterator.setCurrentColumn(-1);
                        // The configuration rows are walked again for every data row, so each JSON
                        // row gets one key per rendered column.
                        Iterator accIterator = columnConfigDO.getRows("ACColumnConfiguration");
                        while (accIterator.hasNext()) {
                            Row accRow = (Row) accIterator.next();
                        
                            String columnAlias = (String) accRow.get("COLUMNALIAS");
                            // A configured alias absent from the model is skipped unless
                            // PatchReportsViewAPIController.dynamiccolumns accepts it. An accepted
                            // alias is stored with index -1, so later rows skip this check.
                            if (!columnVsIndex.containsKey(columnAlias)) {
                                if(!PatchReportsViewAPIController.dynamiccolumns(columnAlias)){
                                    continue;
                                }
                                columnVsIndex.put(columnAlias, -1);
                            }

                            ColumnTransformer transformer = null;
                            // A new transformer instance is created by reflection for every cell,
                            // using the class name in TRANSFORMER. A missing or incompatible class
                            // throws and turns the whole response into a failure.
                            transformer = (ColumnTransformer) Class.forName((String) accRow.get("TRANSFORMER")).newInstance();
                            // The context sees only this column's configuration, wrapped in a
                            // one-row DataObject.
                            DataObject tempDO = DataAccess.constructDataObject();
                            tempDO.addRow(accRow);
                            transContext.setColumnConfiguration(tempDO);
                            transContext.setColumnIndex(columnVsIndex.get(columnAlias));
                            
                            // Display names are resolved in English whatever the caller's locale,
                            // so the JSON keys do not vary by locale.
                            String disp = I18NUtil.getMsgFromLocale(Locale.ENGLISH, (String) accRow.get("DISPLAYNAME"));
                            transContext.setDisplayName(disp);

                            // Columns the transformer declines are left out of the row entirely.
                            if (transformer.canRenderColumn(transContext)) {
                            	// The JSON key is derived once per alias and reused for all later
                            	// rows.
                            	if (!applicableColumns.containsKey(columnAlias)) {
                            		applicableColumns.put(columnAlias, convertToCamel(disp));
                                    count++;
                            	}

                            	transformer.renderCell(transContext);
                                HashMap<String, Object> props = transContext.getRenderedAttributes();
         
                                // Rendered output prefers TRIMMED_VALUE, then VALUE, and falls
                                // back to "--" when neither is present.
                                if(props.containsKey("TRIMMED_VALUE")){
                                    resultRow.put((String)applicableColumns.get(columnAlias), props.get("TRIMMED_VALUE"));
                                }          
                                else if(props.containsKey("VALUE"))
                                    resultRow.put((String)applicableColumns.get(columnAlias), props.get("VALUE")); 
                                else
                                    resultRow.put((String)applicableColumns.get(columnAlias), "--");
                            }
                        }
                        outputArray.put(resultRow);
                    }
                    // A page past the last page, or an empty view, returns an empty
                    // messageResponse while the totals are still reported.
                    if(pagenumber > totalpages || totalrecords == 0) {
                        JSONArray empty = new JSONArray();
                        response.put("messageResponse", empty); 
                    } else {
                        response.put("messageResponse", outputArray);
                    }
                    JSONObject metaResp = new JSONObject();
                    metaResp.put("page",  pagenumber);
                    metaResp.put("limit",  pagelimit);
                    response.put("metadata", metaResp);
                    response.put("totalRecords", totalrecords);
                    response.put("totalPages", totalpages);
                    response.put("status","success");
                    
                    // Links are added only when the caller passes request URI information.
                    if(uriInfo != null) {
                        HashMap navLink = setNavigationLinks(uriInfo, pagenumber, pagelimit, totalpages);
                        response.put("Links", navLink);
                    }
                    
                } catch (Exception ex) {
                    logger.log(Level.SEVERE,"Exception in JSON formation", ex);
                    response.put("status", "failure");
                }
                finally
                { 
                    // Runs on every exit, including the early Error returns where conn is still
                    // null; a failure to close is only logged.
                    try{
                        if(conn!=null){
                          conn.close();	
                        }
                      }
                      catch(Exception e){
                          logger.log(Level.WARNING, "Exception while closing the connection", e);
                        
                      }
                }
            // The JSON is indented by four spaces per level.
            responseJson = response.toString(4);
            return responseJson;
	}
        
    /**
     * Builds prev and next URLs on the request path. They carry over the first value of every
     * query parameter other than page and pageLimit, read undecoded, and then append the new page
     * and pageLimit. For page 2 of 3 with a limit of 25, prev ends in "page=1&pageLimit=25" and
     * next in "page=3&pageLimit=25". On page 1 prev is null, and on page 3 next is null.
     */
    private static HashMap setNavigationLinks(UriInfo uriInfo, int page, int pageLimit, int totalPages) {
        
        String uri = uriInfo.getAbsolutePath().getPath();
        MultivaluedMap<String, String> userParams = uriInfo.getQueryParameters(false);
        HashMap navLink = new HashMap<>();
        String prev = uri, next = uri, tempStr = "";
        for(String key: userParams.keySet()) {
            if(!key.equals("page") && !key.equals("pageLimit")) {
                tempStr = tempStr+key + "=" + userParams.get(key).get(0) + "&";
            }
        }
        // A prev link exists only for pages 2 through totalPages, so a page beyond the last has
        // none.
        if(page > 1 && page < (totalPages+1)) {
            prev = prev + "?" + tempStr + "page="+ (page-1) +"&pageLimit="+pageLimit;
        } 
        else {
            prev = null;
        }
        // A next link exists for any page from 1 up to one before the last, so with zero total
        // pages both links are null.
        if(page > 0 && page < totalPages) {
            next = next + "?" + tempStr + "page="+ (page+1) +"&pageLimit="+pageLimit;
        } 
        else {
            next = null;
        }
        navLink.put("prev", prev);
        navLink.put("next", next);
        return navLink;
    }

    /**
     * Lower-cases the text, upper-cases its first character and each character that follows a
     * space, and drops the spaces, so "Patch Name" becomes "PatchName". An empty string throws at
     * charAt(0).
     */
    private static String convertToCamel(String snakeCase) throws Exception {
        snakeCase = snakeCase.toLowerCase();
        StringBuilder stringBuilder = new StringBuilder();
        Boolean capitaliseNextLetter = Boolean.FALSE;
        String firstlet = String.valueOf(snakeCase.charAt(0)).toUpperCase();
        stringBuilder.append(firstlet);
        for (int i = 1; i < snakeCase.length(); i++) {
            char curChar = snakeCase.charAt(i);
            if (capitaliseNextLetter == Boolean.TRUE) {
                curChar = Character.toUpperCase(curChar);
                capitaliseNextLetter = Boolean.FALSE;
            }
            // A space only sets the flag, and the check below then skips appending it.
            if (curChar == ' ') {
                capitaliseNextLetter = Boolean.TRUE;
            }
            if (!capitaliseNextLetter) {
                stringBuilder.append(curChar);
            }
        }
        return stringBuilder.toString();
    }
    
    /**
     * Renders the whole view for export as a JSONObject holding all rows in messageResponse,
     * totalRecords, an empty metadata object and status. Unlike fetchJSON, it sets no page limit
     * or paging and always uses render type 8. It also copies every non-null filter value as a
     * String and skips any configured column the model lacks, without consulting dynamic columns.
     * Errors are logged and give status failure.
     */
    public static JSONObject fetchExportViewJson(String viewName, Long viewId, ArrayList<ViewAPIFilter> dcViewFilters,
            HashMap filters) throws Exception {
        String resultString = null;
        JSONObject response = new JSONObject();
        try {
            // Only null is checked here, so an empty list still produces {"criteria":[]}.
            if (dcViewFilters != null) {
                resultString = getfilterJSON(viewId, dcViewFilters);
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ViewConfiguration"));
            Join viewconfigjoin1 = new Join("ViewConfiguration", "ACTableViewConfig", new String[] { "VIEWNAME_NO" },
                    new String[] { "NAME" }, Join.INNER_JOIN);
            selectQuery.addJoin(viewconfigjoin1);
            Join viewconfigjoin2 = new Join("ACTableViewConfig", "ACColumnConfigurationList", new String[] { "COLUMNCONFIGLIST" },
                    new String[] { "NAME_NO" }, Join.INNER_JOIN);
            selectQuery.addJoin(viewconfigjoin2);
            Join viewconfigjoin4 = new Join("ACColumnConfigurationList", "ACColumnConfiguration",
                    new String[] { "NAME_NO" }, new String[] { "CONFIGNAME" }, Join.INNER_JOIN);
            selectQuery.addJoin(viewconfigjoin4);

            selectQuery.setCriteria(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("ACColumnConfigurationList", "*"));
            selectQuery.addSelectColumn(Column.getColumn("ACColumnConfiguration", "*"));
            DataObject columnConfigDO = DataAccess.get(selectQuery);

            HttpReqWrapper requestWrapper =  new HttpReqWrapper("/"+System.getProperty("contextDIR")); 
            requestWrapper.setParameter("isExport", "true");
            requestWrapper.setParameter("viewId", String.valueOf(viewId));
            
            if(filters != null) {
                Iterator iterator = filters.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    if((filters.get(key)) != null) {
                        requestWrapper.setParameter((String) key, (String) filters.get(key));
                    }           
                }
            }
            if(resultString != null) {
                requestWrapper.setParameter("criteriaJSON", resultString);
            }

            ViewContext viewContext = ViewContext.getViewContext(viewName, requestWrapper);

            viewContext.setRenderType(8);

            TableViewModel tableViewModel = (TableViewModel) viewContext.getViewModel();
            ViewController viewCont = viewContext.getModel().getController();
            viewContext.setTransientState("getCount", "true");
            
            // Stays -1 when the controller is not a TableViewController, and only a count of
            // exactly 0 empties messageResponse below.
            long totalrecords = -1;
            
            if(viewCont instanceof TableViewController) {
                totalrecords = ((TableViewController)viewCont).getCount(viewContext);
            }

            TableModel tableModel = (TableModel) tableViewModel.getTableModel();
            HashMap<String, Integer> columnVsIndex = new HashMap<String, Integer>();
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                columnVsIndex.put(tableModel.getColumnName(i), i);
            }
            TableTransformerContext transContext = tableViewModel.getTableTransformerContext();
            transContext.setRequest(requestWrapper);

            TableIterator iterator = tableViewModel.getTableIterator();
            iterator.setCurrentRow(-1);
            int count = 0;
            JSONArray outputArray = new JSONArray();
            HashMap applicableColumns = new HashMap();
            while (iterator.nextRow()) {
                JSONObject resultRow = new JSONObject();

                iterator.setCurrentColumn(-1);
                Iterator accIterator = columnConfigDO.getRows("ACColumnConfiguration");
                while (accIterator.hasNext()) {
                    Row accRow = (Row) accIterator.next();

                    String columnAlias = (String) accRow.get("COLUMNALIAS");
                    if (!columnVsIndex.containsKey(columnAlias)) {
                        continue;
                    }

                    ColumnTransformer transformer = null;
                    transformer = (ColumnTransformer) Class.forName((String) accRow.get("TRANSFORMER")).newInstance();
                    DataObject tempDO = DataAccess.constructDataObject();
                    tempDO.addRow(accRow);
                    transContext.setColumnConfiguration(tempDO);
                    transContext.setColumnIndex(columnVsIndex.get(columnAlias));
                    
                    String displayName = I18NUtil.getMsgFromLocale(Locale.ENGLISH, (String) accRow.get("DISPLAYNAME"));
                    transContext.setDisplayName(displayName);

                    if (transformer.canRenderColumn(transContext)) {
                        if (!applicableColumns.containsKey(columnAlias)) {
                            applicableColumns.put(columnAlias, convertToCamel(displayName));
                            count++;
                        }

                        transformer.renderCell(transContext);
                        HashMap<String, Object> props = transContext.getRenderedAttributes();

                        // Only VALUE is read here, so TRIMMED_VALUE is ignored and a missing value
                        // becomes "--".
                        if(props.containsKey("VALUE")) {
                            resultRow.put((String)applicableColumns.get(columnAlias), props.get("VALUE")); 
                        } else {
                            resultRow.put((String)applicableColumns.get(columnAlias), "--");
                        }
                    }
                }
                outputArray.put(resultRow);
            }
            if(totalrecords == 0) {
                JSONArray empty = new JSONArray();
                response.put("messageResponse", empty); 
            } 
            else {
                response.put("messageResponse", outputArray);
            }
            JSONObject metaResp = new JSONObject();
            response.put("metadata", metaResp);
            response.put("totalRecords", totalrecords);
            response.put("status","success");
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception in JSON formation", ex);
            response.put("status", "failure");
        }
        return response;
    }
}
