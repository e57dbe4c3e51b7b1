/*
 * Adjusts the table values for the remote file list view. Each time, the parent transformer
 * renders its defaults first, and this class then overwrites entries in the rendered attribute
 * map. The header and checkbox cells get a payload marking the checkbox as enabled. Outside
 * exports, the file name cell gets the full name. The size cell gets a "KB" suffix. Every cell
 * loses its LINK entry, and any failure while rendering a cell shows "--". setColumnValue and
 * getData handle a remarks-style string column that may end in a 13-digit millisecond timestamp.
 */
package com.adventnet.sym.webclient.tools.filemanager;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.tools.ToolsTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RemoteFileManagerColTransformer extends ToolsTransformer {

    private Logger logger = Logger.getLogger("RemoteFileManagerLogger");
    
    @Override
    public void renderHeader(TransformerContext tableContext) {
        try{
            super.renderHeader(tableContext);
            // This map belongs to the context and is changed in place; no copy is made, so the
            // puts below are what gets rendered.
            HashMap headerProperties = tableContext.getRenderedAttributes();
            String checkbox = tableContext.getDisplayName();
            
            // Matches the header by its localized display name, so only the checkbox column header
            // is changed. Any exception, including one from the message lookup, is logged at INFO
            // and leaves the parent's header as it was.
            if(checkbox.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
            {
                String viewName = tableContext.getViewContext().getUniqueId();
                JSONObject payloadJSON = new JSONObject();
                boolean hideCheckbox = Boolean.FALSE;
                // The client gets isDisabled=false, and VALUE is cleared so that only the checkbox
                // is drawn.
                payloadJSON.put("isDisabled", hideCheckbox);
                headerProperties.put("PAYLOAD", payloadJSON);
                headerProperties.put("VALUE", "");
            }
            
        }
        catch (Exception exception) {
            logger.log(Level.INFO, exception.getMessage(), exception);
        }
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) {
        ViewContext viewContext = tableContext.getViewContext();
        HttpServletRequest request = viewContext.getRequest();
        // A non-null isExport parameter means the table is being exported. This only controls
        // whether the file name override below runs.
        String isExport=request.getParameter("isExport");
        try
        {
            // The parent renders first so the overrides below replace its values rather than being
            // replaced by them.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            
            Object data = tableContext.getPropertyValue();
            
            final String columnalias=tableContext.getPropertyName();
            String viewName = viewContext.getUniqueId();
        
            if(viewName.equalsIgnoreCase("showFilesList"))
            {
               
               // Every row of the checkbox column gets the same enabled payload and an empty
               // VALUE, whatever the row's file or directory flags are.
               if("checkbox".equals(columnalias))
                {
                    Long fileID = (Long) tableContext.getAssociatedPropertyValue("RemoteFileDetails.FILE_ID");
                    Boolean isDirec = (Boolean) tableContext.getAssociatedPropertyValue("RemoteFileDetails.IS_DIRECTORY");
                    JSONObject payloadJSON = new JSONObject();
                    boolean hideCheckbox = Boolean.FALSE;
                    payloadJSON.put("isDisabled", hideCheckbox);
                    columnProperties.put("PAYLOAD", payloadJSON);
                    columnProperties.put("VALUE", "");
                }
               if (isExport==null) 
               {
                    if (columnalias.equals("RemoteFileDetails.FILE_NAME"))
                    {
                        Boolean isDirec = (Boolean) tableContext.getAssociatedPropertyValue("RemoteFileDetails.IS_DIRECTORY");
                        String fileName = (String) tableContext.getAssociatedPropertyValue("RemoteFileDetails.FILE_NAME");
                        String path = (String) tableContext.getAssociatedPropertyValue("RemoteFileDetails.DIRECTORY_PATH");
                        Long fileID = (Long) tableContext.getAssociatedPropertyValue("RemoteFileDetails.FILE_ID");
                        String dirPath = (String) tableContext.getAssociatedPropertyValue("RemoteFileDetails.DIRECTORY_PATH");
                        Boolean isHidden = (Boolean) tableContext.getAssociatedPropertyValue("RemoteFileDetails.IS_HIDDEN");
                        // Doubles each backslash in the directory path; for example, C:\dir
                        // becomes C:\\dir.
                        if (path.contains("\\"))
                        {
                            path = path.replaceAll("\\\\","\\\\\\\\");
                        }
                        String fileNameTrim = fileName;
                        if (fileName.length() > 35)
                        {
                            fileNameTrim = fileName.substring(0, 35) + "...";
                        }
                        columnProperties.put("VALUE", fileName);
                    }
               }
               // The size is shown as the stored number with "KB" appended, so 42 becomes "42KB".
               // Zero or negative values show as empty. A null value fails the cast, which the
               // catch below turns into "--".
               if (columnalias.equals("RemoteFileDetails.FILE_SIZE_LONG"))
               {
                   if ((Long)data >= 1)
                   {
                       String fileSizeInLong = String.valueOf(((Long) data));
                       columnProperties.put("VALUE", fileSizeInLong + "KB");
                   }
                   else
                   {
                        columnProperties.put("VALUE", "");
                   }
                }    
            }
            // LINK is removed from every cell in every view, after all the overrides above.
            columnProperties.remove("LINK");
        }
        catch (final Exception ex) {
            // Any failure, such as a null path or file name or a cast that doesn't fit, replaces
            // the cell's value with "--".
            this.logger.log(Level.WARNING, "Exception occured while rendering cell value Windows Live Tools view.. . Exception:{0}", ex);
            final HashMap columnProperties2 = tableContext.getRenderedAttributes();
            columnProperties2.put("VALUE", "--");
        }    
    }
        
    /**
     * Builds a remarks-style string cell. First, a trailing timestamp is formatted by getData;
     * then I18NUtil.transformRemarks is applied with the arguments read from argsColumn. If
     * TRIM_LENGTH is configured, VALUE is left empty and TRIMMED_VALUE holds the text cut to that
     * length plus "..." (TRIM_LENGTH 10 with a 14-character result gives 10 characters and "...").
     * Otherwise VALUE holds the full text. ACTUAL_VALUE always holds the full transformed text.
     */
    public HashMap setColumnValue(TransformerContext tableContext, String argsColumn) {
        HashMap columnProperties = tableContext.getRenderedAttributes();
        Row configRow = tableContext.getColumnConfigRow();
        String data = (String) tableContext.getPropertyValue();
        ViewContext viewContext = tableContext.getViewContext();
        HttpServletRequest request = viewContext.getRequest();
        String isExport=request.getParameter("isExport");
        data = getData(data, isExport);
        String arguments = (String) tableContext.getAssociatedPropertyValue(argsColumn);
        String trimdata = "";
        if (configRow.get("TRIM_LENGTH") != null) {
            final int colTrimlength = (Integer) configRow.get("TRIM_LENGTH");
            data = I18NUtil.transformRemarks(data, arguments);
            if (data.length() > colTrimlength) {
                trimdata = data.substring(0, colTrimlength) + "...";
                columnProperties.put("TRIMMED_VALUE", trimdata);
            }
            else {
                columnProperties.put("TRIMMED_VALUE", data);
            }
            columnProperties.put("VALUE", "");
        }
        else {
            data = I18NUtil.transformRemarks(data, arguments);
            columnProperties.put("VALUE", data);
        }
        columnProperties.put("ACTUAL_VALUE", data);
        columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage");
        return columnProperties;
    }
    
    /**
     * Replaces a trailing 13-digit millisecond timestamp in the data with a formatted time.
     */
     private String getData(String data,String isExport)
    {
         // Starts as the input, so the input is returned unchanged when there is no timestamp or
         // any step fails.
         String newData = data;
        try
        {
            if (data != null)
            {
                // Takes the last 13 characters. A string shorter than that throws, and the catch
                // logs it and returns the data unchanged.
                Object time = data.substring(data.length() - 13);
                // Only an all-digit suffix counts as a timestamp. Text ending in letters passes
                // through unchanged.
                if (time.toString().matches("[0-9]+")) {
                    // Exports use Utils.getTime, and on-screen views use Utils.getEventTime.
                    if(isExport != null && isExport.equalsIgnoreCase("true"))
                    {
                    time = Utils.getTime(Long.valueOf(Long.parseLong(time.toString())));
                    }
                    else
                    {
                         time = Utils.getEventTime(Long.valueOf(Long.parseLong(time.toString())));
                    }
                    // Drops the 13 digits and appends the formatted time, so text followed by 13
                    // digits keeps its text and ends in the formatted time instead.
                    newData = newData.toString().substring(0, newData.toString().length() - 13);
                    newData += time;
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE,"Exception while parsing data for remarks column of system manager...",e);
        }
        return newData;
    
    }
}
