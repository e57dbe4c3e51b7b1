package com.me.dc.common.customcolumn.api.v1.service;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.som.SoMConstants;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.customcolumn.core.CustomColumnCoreUtil;
import com.me.dc.inventory.core.InvDBUtil;
import com.me.dc.msp.api.v1.service.MSPCustomerService;
import com.me.dc.msp.core.CustomerUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.core.DCCoreUserUtil;
import com.me.dc.vulnerability.core.handler.VMPApplicationAddOnHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.License;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CustomColumnCoreService {

    private static Logger logger = Logger.getLogger(CustomColumnCoreService.class.getName());
    /**
     * Add-on view names taken from the vmp_addOn associated views of the last metadata file read;
     * shared by all callers, and written and read only inside the class-level lock in
     * getCustomColumnJSON.
     */
    private static List<String> addOnAssociatedViews;
    /**
     * Identifier mode for the computer import on this instance: it starts false for each new
     * instance, and validateAndGetComputerIndex only ever sets it to true, when the header has a
     * Friendly Name heading.
     */
    boolean friendlyNameAsIdentifier = false;
    /**
     * Key of the fallback metadata entry, used when the customer has no product code.
     */
    private static final String DEFAULT = "DEFAULT";

    /**
     * Indexes a software import header by cell text so later code can find each column by its
     * heading. Keys are the exact, case-sensitive header texts, and a repeated heading keeps its
     * last index. For the header Software Name, Version, Owner the result is {Software Name=0,
     * Version=1, Owner=2}. A null header, or one missing either mandatory heading, throws
     * BAD_REQUEST with IMPORT_HEADER_MISSING, so the method never returns null.
     */
    public static Hashtable getSoftwareCSVHeaderIndex(String[] headerRow) throws DCAPIException {
        Hashtable softwareCSVHeader = new Hashtable();
        if (headerRow == null) {
            logger.log(Level.INFO, "Header Row is null,hence returning null");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.inv.manualData.HEADER_ERROR_MSG", new String[0]);
        }
        for (int i = 0; i < headerRow.length; i++) {
            softwareCSVHeader.put(headerRow[i], i);
        }
        if (!softwareCSVHeader.containsKey("Software Name") || !softwareCSVHeader.containsKey("Version")) {
            logger.log(Level.SEVERE, "Required fields are not present in the header row,hence returning null ");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.rest.api_import_header_missing", new String[0]);
        }
        logger.log(Level.INFO, "Required fields are present in the header row");
        return softwareCSVHeader;
    }

    /**
     * Modifies the Custom data of SELECTED resources only. The details are got from the hash resDetails
     *
     * @param softwareID   --> softwareID of the resource whose details to be added
     * @param resDetails - hash with key as the CustomColumn alias and values to be modified.
     * @return true if the details were saved
     */
    public static boolean saveResourceDetailsSoftware(Long softwareID, Hashtable resDetails) throws Exception {

        // success stays false unless the persistence update completes. A DataAccessException is
        // rethrown as a plain Exception with a localized message, while any other exception is
        // only logged, so callers must handle both a false return and a thrown Exception.
        boolean success = false;

        if (softwareID == null) {
            logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
            return false;
        }

        if (resDetails == null) {
            logger.log(Level.INFO, "Resource Details Hash obtained is null.  Returning false");
            return false;
        }

        try {
            // Upserts the single InvSWCustomFields row for this software, selected by SOFTWARE_ID:
            // a new row is built when none comes back, otherwise the first row returned is changed
            // in place, and either way setValuesInExtnTableRow copies the column-to-value pairs
            // from resDetails onto it.
            Criteria criteria = new Criteria(Column.getColumn("InvSWCustomFields", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCustomFields", criteria);
            logger.log(Level.FINE, "Data Object Obtained : " + dobj);
            Row row;
            // An empty data object, or one without the table, means no row exists for this
            // software yet.
            if (dobj.isEmpty() || !dobj.containsTable("InvSWCustomFields")) {
                logger.log(Level.INFO, "No rows available for resource ID : " + softwareID + " going to add new row....");
                // The key column is set first, so the new row is tied to the software even when
                // resDetails holds no usable values.
                row = new Row("InvSWCustomFields");
                row.set("SOFTWARE_ID", softwareID);
                row = setValuesInExtnTableRow(row, resDetails);
                logger.log(Level.FINE, "going to add new row.." + row);
                dobj.addRow(row);
            } else {
                logger.log(Level.INFO, "Already row exists for resource ID : " + softwareID + " going to update....");
                row = dobj.getFirstRow("InvSWCustomFields");
                logger.log(Level.FINE, "Row before updating.." + row);
                row = setValuesInExtnTableRow(row, resDetails);
                logger.log(Level.FINE, "Row after updating.." + row);
                dobj.updateRow(row);
            }

            // This one call writes either the added or the updated row; nothing reaches the
            // database before it.
            SyMUtil.getPersistence().update(dobj);
            logger.log(Level.INFO, "============> Going to process InvComputerExtn <=============");
            long[] resources = new long[]{softwareID};
            success = true;
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception while setting resource details", ex);
            throw new Exception(I18N.getMsg("DBInsertionFailed", new Object[0]));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while setting resource details", ex);
        }
        return success;
    }

    /**
     * Copies every key of resourceDetails onto the row as column name and value, and returns the
     * same row object. Keys are cast to String, and a key whose cast or set call throws is skipped
     * without logging while the remaining values are still applied, so callers need not pre-filter
     * keys, but a column name the row rejects is dropped without notice.
     */
    public static Row setValuesInExtnTableRow(Row row, Hashtable resourceDetails) {
        for (Object key : resourceDetails.keySet()) {
            try {
                row.set((String)key, resourceDetails.get(key));
            } catch (Exception e) {
                continue;
            }
        }
        return row;
    }

    /**
     * Imports software custom-field values from a CSV file. The first record is the header; each
     * later record is looked up by Software Name and Version within customerID, its other cells
     * are mapped to InvSWCustomFields columns, and it is saved through saveResourceDetailsSoftware
     * one record at a time, so records saved earlier stay saved when a later one fails. The
     * returned map always holds a localized status and, when any record failed, an importFails map
     * with counts and a CSV-like failure report.
     */
    public static Map saveResourceDetailsSoftware(File csvFile, Long customerID, DCUser dcUser) throws DCAPIException, IOException {
        JSONObject logData = new JSONObject();
        logData.put("Customer_ID", customerID);
        logData.put("User_Name", dcUser.getName());
        // The reader is opened before the try, so a missing file surfaces as the declared
        // IOException directly instead of as a DCAPIException; the finally block closes it once
        // parsing ends.
        FileReader fileReader = new FileReader(csvFile);
        try (BufferedReader bufferedReader = new BufferedReader(fileReader);) {
            final int _swName;
            final int _swVersion;
            int importedSoftwareCount = 0;

            List listOfValues;
            int i, length;
            CSVReader csvReader = new CSVReader(bufferedReader);
            // readAll loads the whole file into memory as one String[] per record, and the full
            // content is copied into the security log data before any validation.
            listOfValues = csvReader.readAll();
            logData.put("Custom_Field_Values", JSONArray.toJSONString(listOfValues));
            StringBuilder importFailedRows = new StringBuilder();
            // A null or empty parse result means not even a header was read, which is reported as
            // BAD_REQUEST with BLANK_CSV.
            if (listOfValues == null || listOfValues.isEmpty()) {
                logger.log(Level.INFO, "List is empty. Returning false.");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.BLANK_CSV, "dc.rest.api_blank_csv", new String[0]);
            }

            //The header row gives the index of each column. Software Name and Version are mandatory.
            String[] firstRow = (String[]) listOfValues.get(0);
            // Throws before any record is processed when Software Name or Version is missing from
            // the header, so nothing is saved in that case.
            Hashtable<String, Integer> indexHash = getSoftwareCSVHeaderIndex(firstRow);
            if (indexHash == null) {
                logger.log(Level.INFO, "The CSV file was not in recommented format.  The header values are not present or is not as recommented");
                for (i = 0; i < firstRow.length; i++) {
                    logger.log(Level.INFO, "First Row Value (" + i + ") : " + firstRow[i]);
                }
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.inv.manualData.HEADER_ERROR_MSG", new String[0]);
            }


            String tableName = "InvSWCustomFields";
            String parentFolder = "Software";
            // columnList holds the table's database column names and columnDisplayName maps each
            // display name, as used in CSV headings, to its column name; together they decide
            // which cells are stored.
            List columnList = DCApiFactoryProvider.getDCCustomColumnHandler().getColumnsOfTable(tableName);
            HashMap<String, String> columnDisplayName = DCApiFactoryProvider.getDCCustomColumnHandler().getDisplayNameForColumns(tableName, columnList);

            // Unboxing here meets no null because getSoftwareCSVHeaderIndex already required both
            // headings.
            _swName = indexHash.get("Software Name");
            _swVersion = indexHash.get("Version");

            Iterator iterator = listOfValues.iterator();
            // i counts every record, blank ones included, and i == 0 marks the header, which is
            // skipped here instead of being removed from the list, so the later size()-1 totals
            // still exclude only the header.
            for (i = 0; iterator.hasNext(); i++) {
                String[] values = (String[]) iterator.next();
                if (i != 0) {
                    String _softwareName = null, _version = null;
                    length = values.length;
                    // A record with no cells is skipped without a failure line.
                    if (length == 0) {
                        continue;
                    }
                    //checking for  values based on its index -- Softare Name and Version
                    if (length > _swName) {
                        // Name and version are trimmed before the lookup, so spaces around them in
                        // the CSV do not stop a match; a record shorter than either index leaves
                        // that value null and is reported as a failure below.
                        _softwareName = values[_swName].trim();
                    }

                    if (length > _swVersion) {
                        _version = values[_swVersion].trim();
                    }

                    // Each failure line is the original record joined with commas, then a space,
                    // newline, tab and dash, then the localized reason, so the report lines up
                    // under the header line that is prepended at the end.
                    if (_softwareName == null || _version == null) {
                        logger.log(Level.INFO, "Software Name or Version is null. Cant add the details.  Proceeding to the next record");
                        logger.log(Level.INFO, "Software Name : " + _softwareName);
                        logger.log(Level.INFO, "Version : " + _version);
                        importFailedRows.append(String.join(",", values))
                                .append(" " + "\n" + "\t" + " - ")
                                .append(I18N.getMsg("dc.customColumn.import.software.mandatory_fields.empty", new Object[0]))
                                .append("\n");
                        continue;
                    }

                    //Getting software ID based on Software Name and Version.
                    Long softwareID = InvSWUtils.getInstance().getSoftwareID(_softwareName, _version, customerID);
                    // A null ID means no software with this exact name and version was found for
                    // customerID; the record is reported under the incorrect-fields message and
                    // nothing is created.
                    if (softwareID == null) {
                        logger.log(Level.INFO, "The softwareID got is null. Cant add the details.  Proceeding to the next record");
                        importFailedRows.append(String.join(",", values))
                                .append(" " + "\n" + "\t" + " - ")
                                .append(I18N.getMsg("dc.customColumn.import.software.mandatory_fields.incorrect", new Object[0]))
                                .append("\n");
                        continue;
                    }
                    //Forming the hash with key as the column name and the value as the details available in the row of CSV file
                    Hashtable resDetailHash = new Hashtable();
                    // Walks header names, not record cells, so a cell is stored only when its
                    // heading appears in the header, and cells beyond the last heading are
                    // ignored.
                    Iterator keys = indexHash.keySet().iterator();

                    while (keys.hasNext()) {
                        String displayName = (String) keys.next();
                        //As we don't need to insert or update the details of Software Name and Version.
                        if (!displayName.equalsIgnoreCase("Software Name") && !displayName.equalsIgnoreCase("Version")) {
                            //Getting index of each of the column and inserting the corresponding value to the hash.
                            int idx = indexHash.get(displayName).intValue();
                            // A short record simply omits its trailing columns, which leaves those
                            // fields unchanged in an existing row instead of clearing them.
                            if (length > idx) {
                                // The heading is replaced by its database column name; a heading
                                // that is no custom column's display name yields null and is then
                                // dropped by the columnList checks below.
                                displayName = columnDisplayName.get(displayName);
                                // When CustomerInfoUtil.isSAS() is true, a mapped column whose
                                // name contains FILE is not filled from CSV text; otherwise any
                                // column in columnList is accepted. For example, if the heading
                                // Owner maps to a column in columnList, the cell at Owner's index
                                // is stored under that column name.
                                if (CustomerInfoUtil.isSAS() && displayName != null && (!displayName.contains("FILE") && columnList.contains(displayName))) {
                                    resDetailHash.put(displayName, values[idx]);
                                }
                                if (!CustomerInfoUtil.isSAS() && columnList.contains(displayName)) {
                                    resDetailHash.put(displayName, values[idx]);
                                }
                            }
                        }
                    }
                    try {
                        // A false return and a thrown exception both count as an internal-error
                        // failure for this record, and the loop goes on with the next record.
                        boolean added = saveResourceDetailsSoftware(softwareID, resDetailHash);
                        if (added) {
                            importedSoftwareCount++;
                        } else {
                            importFailedRows.append(String.join(",", values))
                                    .append(" " + "\n" + "\t" + " - ")
                                    .append(I18N.getMsg("dc.customColumn.import.internal_error", new Object[0]))
                                    .append("\n");
                        }
                    } catch (Exception e1) {
                        logger.log(Level.INFO, "Exception while import Custom Column Row : ", e1);
                        importFailedRows.append(String.join(",", values))
                                .append(" " + "\n" + "\t" + " - ")
                                .append(I18N.getMsg("dc.customColumn.import.internal_error", new Object[0]))
                                .append("\n");
                    }
                }
            }

            Map responseMap = new HashMap();
            // The status gets the saved count and the number of data records, size()-1, which
            // leaves out the header; for a header plus five records of which three are saved, the
            // values are 3 and 5.
            String statusMessage = I18N.getMsg("dc.rest.api_customField_import_status", new Object[]{importedSoftwareCount, listOfValues.size() - 1});
            responseMap.put("status", statusMessage);
            // The original header line is prepended, making the failure report a CSV with the same
            // headings followed by the failed records and their reasons.
            if (importFailedRows.length() > 0) {
                String headerRowStr = String.join(",", firstRow).concat("\n");
                importFailedRows.insert(0, headerRowStr);
                Map failResponseMap = new HashMap();
                failResponseMap.put("importTotalCount", listOfValues.size() - 1);
                failResponseMap.put("importSuccessCount", importedSoftwareCount);
                // The failure count is derived as total minus saved, so with five records and
                // three saved it is 2.
                failResponseMap.put("importFailureCount", listOfValues.size() - importedSoftwareCount - 1);
                failResponseMap.put("importFailureContent", importFailedRows.toString());
                responseMap.put("importFails", failResponseMap);
            }
            logData.put("status", "Success");
            SecurityOneLineLogger.log("Inventory", "Import_SW_Custom_Fields", logData, Level.INFO);
            return responseMap;
        } catch (DCAPIException e) {
            logger.log(Level.INFO, "DCAPIException while import Software Custom Columns : ", e);
            throw e;
        } catch (IOException ex) {
            logger.log(Level.INFO, "IOException while import Software Custom Columns : ", ex);
            throw new DCAPIException(ex, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception while import Software Custom Columns : ", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_customField_import_db_failed", new String[]{ex.getMessage()});
        } finally {
            fileReader.close();
        }
    }

    /**
     * Imports computer custom-field values from a CSV file into ManagedComputerCustomFields.
     * Unlike the software import, values are first gathered per resource ID and then written
     * together by the private saveResourceDetails(HashMap) in one update, so a database failure
     * there turns the whole import into a DCAPIException. The identifier mode comes from the
     * header through validateAndGetComputerIndex, which must run before the record loop because it
     * sets friendlyNameAsIdentifier on this instance.
     */
    public Map saveResourceDetails(File csvFile, Long customerID, DCUser dcUser) throws DCAPIException, IOException {
        JSONObject logData = new JSONObject();
        FileReader fileReader = new FileReader(csvFile);

        try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            logData.put("Customer_ID", customerID);
            logData.put("User_Name", dcUser.getName());
            int importedComputerCount;

            List listOfValues;
            int i, length;
            CSVReader csvReader = new CSVReader(bufferedReader);
            listOfValues = csvReader.readAll();
            logData.put("Custom_Field_Values", JSONArray.toJSONString(listOfValues));
            StringBuilder importFailedRows = new StringBuilder();
            // A null or empty parse result means not even a header was read, reported as
            // BAD_REQUEST with BLANK_CSV.
            if (listOfValues == null || listOfValues.isEmpty()) {
                logger.log(Level.INFO, "CSV File is empty, aborting import from CSV.");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.BLANK_CSV, "dc.rest.api_blank_csv", new String[0]);
            }

            //The header row gives the index of each column. Either Friendly Name or both Computer Name and Domain Name identify the computer.
            String[] headerRow = (String[]) listOfValues.get(0);
            // Besides returning the heading-to-index map, this call sets friendlyNameAsIdentifier
            // to true when a Friendly Name heading exists, which decides the branch taken for
            // every record below.
            Hashtable indexHash = validateAndGetComputerIndex(headerRow);
            Iterator iterator = listOfValues.iterator();
            i = 0;
            String tableName = "ManagedComputerCustomFields";
            String parentFolder = "Computer";
            // Same column list and display-name map as the software import, here for the computer
            // table; they decide which headings become stored columns.
            List columnList = DCApiFactoryProvider.getDCCustomColumnHandler().getColumnsOfTable(tableName);
            HashMap<String, String> columnDisplayName = DCApiFactoryProvider.getDCCustomColumnHandler().getDisplayNameForColumns(tableName, columnList);

            // Keyed by resource ID, so when two records resolve to the same computer the later
            // record's values replace the earlier ones and the computer is counted once as
            // imported.
            HashMap<Long, Hashtable> importValueDetails = new HashMap<>();
            int computerNameIndex = -1;
            int domainNameIndex = -1;
            int friendlyNameIndex = -1;
            // Only the indexes for the chosen mode are read; the others stay -1 and are not used.
            if (friendlyNameAsIdentifier) {
                friendlyNameIndex = ((Integer) indexHash.get("Friendly Name")).intValue();
            } else {
                computerNameIndex = ((Integer) indexHash.get("Computer Name")).intValue();
                domainNameIndex = ((Integer) indexHash.get("Domain Name")).intValue();
            }

            // Only the first record sees i == 0; a continue skips the increment for later records,
            // which does not matter because i is used only to recognise the header.
            while (iterator.hasNext()) {
                String[] values = (String[]) iterator.next();
                //Skipping the header row.
                if (i != 0) {
                    String computerName = null, domainName = null, friendlyName = null;
                    length = values.length;
                    // A record with no cells is skipped without a failure line.
                    if (length == 0) {
                        continue;
                    }
                    Long resourceID = null;
                    if (friendlyNameAsIdentifier) {
                        // The -1 guard and the length check give an empty string for a missing
                        // cell, so an absent or blank friendly name is reported with the
                        // FRIENDLY_NAME_EMPTY message instead of being looked up.
                        friendlyName = length > friendlyNameIndex && friendlyNameIndex != -1 ? values[friendlyNameIndex] : "";
                        if (friendlyName.trim().isEmpty()) {
                            appendErrorMsg(importFailedRows, values, friendlyNameIndex, FRIENDLY_NAME_EMPTY);
                            continue;
                        }
                        // The lookup returns an ERROR_CODE and, on success, a RESOURCE_ID. Any
                        // code other than SUCCESS goes to appendErrorMsg, which writes lines only
                        // for the no-match, duplicate and empty codes, so a record with some other
                        // code is skipped without a report line.
                        Map<String, Long> resultMap = SoMComputerUtil.getInstance().getComputerByFriendlyName(friendlyName, customerID);
                        if (!SUCCESS.equals(resultMap.get("ERROR_CODE"))) {
                            appendErrorMsg(importFailedRows, values, friendlyNameIndex, resultMap.get("ERROR_CODE"));
                            continue;
                        }
                        resourceID = resultMap.get("RESOURCE_ID");
                    } else {
                        // Computer and domain names are used untrimmed, unlike the software
                        // import; a record too short to hold either cell is reported as missing
                        // mandatory fields.
                        computerName = length > computerNameIndex ? values[computerNameIndex] : null;
                        domainName = length > domainNameIndex ? values[domainNameIndex] : null;

                        if (computerName == null || domainName == null) {
                            logger.log(Level.INFO, "computer name or domain name is null. Can't add the details.  Proceeding to the next record");
                            logger.log(Level.INFO, "Computer Name : " + computerName);
                            logger.log(Level.INFO, "Domain Name : " + domainName);
                            importFailedRows.append(String.join(",", values))
                                    .append(" " + "\n" + "\t" + " - ")
                                    .append(I18N.getMsg("dc.customColumn.import.computer.mandatory_fields.empty", new Object[0]))
                                    .append("\n");
                            continue;
                        }
                        // getResourceID returns null both when no managed computer matches and
                        // when its query fails, so both cases are reported below as incorrect
                        // mandatory fields.
                        resourceID = getResourceID(computerName, domainName, customerID);
                    }
                    // A null ID from either identifier mode ends here as an incorrect-fields
                    // failure line.
                    if (resourceID == null) {
                        logger.log(Level.INFO, "The resourceID got is null. Cant add the details.  Proceeding to the next record");
                        importFailedRows.append(String.join(",", values))
                                .append(" " + "\n" + "\t" + " - ")
                                .append(I18N.getMsg("dc.customColumn.import.computer.mandatory_fields.incorrect", new Object[0]))
                                .append("\n");
                        continue;
                    }
                    //Forming the hash with key as the column name and the value as the details available in the row of CSV file
                    Hashtable resDetailHash = new Hashtable();
                    // Same heading-to-column mapping as the software import, except that all three
                    // identifier headings are left out, so Computer Name and Domain Name cells are
                    // not stored even in friendly-name mode.
                    Iterator keys = indexHash.keySet().iterator();

                    while (keys.hasNext()) {
                        String displayName = (String) keys.next();
                        //As we don't need to insert or update the details of Computer Name, Domain Name and Friendly Name.
                        if (!displayName.equalsIgnoreCase("Computer Name") && !displayName.equalsIgnoreCase("Domain Name") && !displayName.equalsIgnoreCase("Friendly Name")) {
                            //Getting index of each of the column and inserting the corresponding value to the hash.
                            int idx = ((Integer) indexHash.get(displayName)).intValue();
                            if (length > idx) {
                                // A heading that is no custom column's display name becomes null
                                // and is dropped by the columnList checks; when isSAS() is true,
                                // columns whose name contains FILE are also not filled from CSV
                                // text.
                                displayName = columnDisplayName.get(displayName);
                                if (CustomerInfoUtil.isSAS() && displayName != null && (!displayName.contains("FILE") && columnList.contains(displayName))) {
                                    resDetailHash.put(displayName, values[idx]);
                                }
                                if (!CustomerInfoUtil.isSAS() && columnList.contains(displayName)) {
                                    resDetailHash.put(displayName, values[idx]);
                                }
                            }
                        }
                    }
                    // Nothing is written yet; the whole map is saved in one batch after the loop.
                    importValueDetails.put(resourceID, resDetailHash);
                }
                i++;
            }
            // The imported count is the number of distinct computers gathered, not the number of
            // records, and it does not depend on the boolean saveResourceDetails returns; a
            // database failure there throws instead.
            saveResourceDetails(importValueDetails);
            importedComputerCount = importValueDetails.size();
            String statusMessage = I18N.getMsg("dc.rest.api_customField_import_status", new Object[]{importedComputerCount, listOfValues.size() - 1});
            Map responseMap = new HashMap();
            responseMap.put("status", statusMessage);
            logData.put("status", statusMessage);
            SecurityOneLineLogger.log("Inventory", "Import_Computer_Custom_Fields", logData, Level.INFO);
            // The failure report and counts are built as in the software import: header first,
            // then each failed record with its reason, with failures equal to total data records
            // minus imported computers.
            if (importFailedRows.length() > 0) {
                String headerRowStr = String.join(",", headerRow).concat("\n");
                importFailedRows.insert(0, headerRowStr);
                Map failResponseMap = new HashMap();
                failResponseMap.put("importTotalCount", listOfValues.size() - 1);
                failResponseMap.put("importSuccessCount", importedComputerCount);
                failResponseMap.put("importFailureCount", listOfValues.size() - importedComputerCount - 1);
                failResponseMap.put("importFailureContent", importFailedRows.toString());
                responseMap.put("importFails", failResponseMap);
            }
            return responseMap;
        } catch (Exception ex) {
            if (ex instanceof DCAPIException) {
                throw (DCAPIException) ex;
            }
            logger.log(Level.SEVERE, "Exception while importing customField Values to DB.", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_customField_import_db_failed", new String[]{ex.getMessage()});
        } finally {
            fileReader.close();
        }

    }

    /**
     * Writes all gathered values to ManagedComputerCustomFields with one read and one update. It
     * returns false only for a null or empty map and true once the update completes; any exception
     * is logged and wrapped as an INTERNAL_ERROR DCAPIException.
     */
    private boolean saveResourceDetails(HashMap<Long, Hashtable> importValueDetails) throws DCAPIException {
        try {
            if (importValueDetails == null || importValueDetails.isEmpty()) {
                return false;
            }
            String tableName = "ManagedComputerCustomFields";
            Column resourceIDCol = Column.getColumn(tableName, "RESOURCE_ID");
            // One IN query fetches the existing rows for every resource ID, so the loop can pick
            // each row out of the fetched data object without another database read.
            Criteria criteria = new Criteria(resourceIDCol, importValueDetails.keySet().toArray(), QueryConstants.IN);
            DataObject dataObject = SyMUtil.getPersistence().get(tableName, criteria);
            Row customFieldRow;
            Iterator resourceIDItr = importValueDetails.keySet().iterator();

            while (resourceIDItr.hasNext()) {
                Long resourceID = (Long) resourceIDItr.next();
                Criteria resourceIDCrit = new Criteria(resourceIDCol, resourceID, QueryConstants.EQUAL);
                // A matching row is changed in place; otherwise a new row is added with
                // RESOURCE_ID set before its values are copied on.
                customFieldRow = dataObject.getRow(tableName, resourceIDCrit);
                if (customFieldRow != null) {
                    logger.log(Level.INFO, "Already row exists for resource ID : " + resourceID + " going to update....");
                    logger.log(Level.FINE, "Row before updating.." + customFieldRow);
                    customFieldRow = setValuesInExtnTableRow(customFieldRow, importValueDetails.get(resourceID));
                    logger.log(Level.FINE, "Row after updating.." + customFieldRow);
                    dataObject.updateRow(customFieldRow);
                } else {
                    logger.log(Level.INFO, "No rows available for resource ID : " + resourceID + " going to add new row....");
                    Row newCustomFieldRow = new Row(tableName);
                    newCustomFieldRow.set("RESOURCE_ID", resourceID);
                    newCustomFieldRow = setValuesInExtnTableRow(newCustomFieldRow, importValueDetails.get(resourceID));
                    logger.log(Level.FINE, "going to add new row.." + newCustomFieldRow);
                    dataObject.addRow(newCustomFieldRow);
                }
            }
            // Additions and updates for all computers are sent in this one call.
            SyMUtil.getPersistence().update(dataObject);
            return true;
        } catch (Exception dae) {
            logger.log(Level.SEVERE, "Exception while updating imported values to DB", dae);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_customField_import_db_failed", new String[]{dae.getMessage()});
        }
    }

    /**
     * Resolves a computer to its resource ID within one customer by name and NetBIOS domain name.
     * The inner join with ManagedComputer limits matches to resources that have a ManagedComputer
     * row. Null name or domain returns null without a query, and a DataAccessException is logged
     * and also yields null.
     */
    private Long getResourceID(String computerName, String domainName, Long customerID) {
        Long resourceID = null;
        if (computerName == null || domainName == null) {
            return null;
        }

        Criteria nameCriteria = new Criteria(Column.getColumn("Resource", "NAME"), computerName, QueryConstants.EQUAL, false);
        Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
        Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
        // Name, domain and customer ID must all match.
        Criteria criteria = nameCriteria.and(domainCriteria).and(customerCrit);
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        try {
            DataObject dobj = SyMUtil.getPersistence().get(query);
            // When several resources match, only the first Resource row in the data object is
            // used.
            if (dobj != null && !dobj.isEmpty() && dobj.containsTable("Resource")) {
                Row row = dobj.getRow("Resource");
                resourceID = (Long) row.get("RESOURCE_ID");
            }
        } catch (DataAccessException dae) {
            logger.log(Level.SEVERE, "Exception while fetching resourceID for Computer : " + computerName + " of domain : " + domainName, dae);
        }
        return resourceID;
    }

    /**
     * Builds the heading-to-index map for the computer import and picks the identifier mode. A
     * Friendly Name heading wins even when Computer Name and Domain Name are also present, and
     * sets friendlyNameAsIdentifier on this instance; otherwise both Computer Name and Domain Name
     * are required. A null header or a header with neither identifier throws BAD_REQUEST with
     * IMPORT_HEADER_MISSING, so the method never returns null.
     */
    private Hashtable validateAndGetComputerIndex(String[] headerRow) throws DCAPIException {
        Hashtable indexHash = new Hashtable();
        if (headerRow == null) {
            logger.log(Level.INFO, "Header Row is null,hence returning null");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.inv.manualData.HEADER_ERROR_MSG", new String[0]);
        }
        int length = headerRow.length;
        // A heading repeated in the header keeps the index of its last occurrence.
        for (int i = 0; i < length; i++) {
            indexHash.put(headerRow[i], i);
        }
        logger.log(Level.FINE, "IndexHash : " + indexHash);
        if (indexHash.containsKey("Friendly Name")) {
            logger.log(Level.INFO, "Friendly Name Header present, So It will be used as primary Identifier");
            friendlyNameAsIdentifier = true;
            return indexHash;
        }
        if (indexHash.containsKey("Computer Name") && indexHash.containsKey("Domain Name")) {
            logger.log(Level.FINE, "Computer Name and Domain Name fields are there in first row of csv file");
            return indexHash;
        } else {
            logger.log(Level.SEVERE, "Computer Name and Domain Name fields are NOT there in first row of csv file.. Returning null" + indexHash);
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.rest.api_import_header_missing", new String[0]);
        }
    }

    /**
     * Wraps the handler's length string in a map under lengthOfUDT. A null or empty length is
     * reported as NO_CONTENT with the not-found key, a DCAPIException passes through, and any
     * other failure becomes INTERNAL_ERROR.
     */
    public Map getLengthOfUDT(String columnname, String tablename) throws DCAPIException {
        try {
            String lengthOfUDT = DCApiFactoryProvider.getDCCustomColumnHandler().getLengthOfUDT(columnname, tablename);
            if (lengthOfUDT == null || lengthOfUDT.isEmpty()) {
                throw new DCAPIException(Response.Status.NO_CONTENT, DCAPIErrorCodes.NO_CONTENT, "dc.rest.api_customField_not_found", new String[0]);
            }
            Map udtDetails = new HashMap();
            udtDetails.put("lengthOfUDT", lengthOfUDT);
            return udtDetails;
        } catch (Exception e) {
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            }
            logger.log(Level.SEVERE, "Exception while getting LengthOfUDT ", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
        }
    }

    /**
     * Returns a new mutable list of lowercase file extensions, each with a leading dot and some
     * compound such as .tar.gz, so a caller may change its copy without affecting later calls.
     */
    public ArrayList getAllowedExtensions() {
        return new ArrayList(Arrays.asList(new String[]{".7z", ".arj", ".pkg", ".rar", ".tar.gz", ".z", ".zip",
                ".csv", ".dat", ".log", ".sav", ".tar", ".xml", ".bmp", ".gif", ".ico", ".jpeg", ".jpg", ".png", ".tif",
                ".tiff", ".key", ".odp", ".pps", ".pptx", ".sh", ".ods", ".xlsx", ".docx", ".odt", ".pdf", ".rtf",
                ".tex", ".txt"}));
    }

    /**
     * Validates the customer and Modifies the customerID according to the normal/msp edition of DC
     *
     * @param customerIdStr The customer Id that is check while modifying the details.
     * @param dcUser        The dc user details.
     * @return customerID The modified customer Id used.
     * @throws DCAPIException The exception DCAPIErrorCodes.UAC_UNAUTHORIZED when the customer is not accessible by the user.
     */
    public Long validateCustomer(String customerIdStr, DCUser dcUser) throws DCAPIException {
        // Outside MSP the default customer is the starting value; under MSP it stays null, so a
        // missing or all value yields null there.
        Long customerID = null;
        if (!CustomerInfoUtil.getInstance().isMSP()) {
            customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
        }

        // Null, empty or all in any case returns before parsing, so no access check runs for these
        // inputs.
        if (customerIdStr == null || customerIdStr.isEmpty() || customerIdStr.equalsIgnoreCase("all")) {
            return customerID;
        }

        // A non-numeric string throws NumberFormatException out of this method. Outside MSP a
        // given ID replaces the default customer without an access check; only MSP runs the check
        // below.
        customerID = Long.parseLong(customerIdStr);

        if (CustomerInfoUtil.getInstance().isMSP()) { //For msp, the customer for each of the resource can be different.  To check any one simply it can be done by this way.
            if (!MSPCustomerService.isCustomerAccessibileByUser(customerID, dcUser)) { //Check if Customer ID is authorized for the user or not.
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            }
        }

        return customerID;
    }

    /**
     * Returns the negation of the table's managing check for the comma-separated IDs: the user
     * handler answers for computers and InvSWUtils for software. The computer table is matched
     * exactly but the software table ignoring case, and any other table returns false.
     */
    public boolean isNotValidResource(String tableName, long loginID, String selectedResources) {
        if (tableName.equals("ManagedComputerCustomFields")) {
            // Computer IDs are passed as strings in a set, so duplicate IDs collapse before the
            // check.
            return !DCCoreUserHandler.isUserManagingResources(loginID, new HashSet<>(Arrays.asList(selectedResources.split(","))));
        } else if (tableName.equalsIgnoreCase("InvSWCustomFields")) {
            InvSWUtils invSWUtils = new InvSWUtils();
            // Software IDs are parsed to Long, so a non-numeric entry throws NumberFormatException
            // from here.
            return !invSWUtils.checkIfSoftwaresManaged(Arrays.stream(selectedResources.split(",")).map(Long::valueOf).collect(Collectors.toList()), loginID);
        }
        return false;
    }

    /**
     * Deletes the Custom Column Details and add an entry to the Action Logger accordingly to whether it is successful or not
     *
     * @param details    The custom column details to be deleted.
     * @param customerID The customer Id that is need to delete the custom column.
     * @return The response that that has all the details and is used while deleting the record.
     * @throws DCAPIException The DCAPIException with HTTP.BAD_REQUEST and Internal Error when the deletion fails
     */
    public Response deleteCustomColumnDetails(Map details, Long customerID) throws DCAPIException {
        // The display name is resolved before the column is deleted, for the success log message,
        // and the associated views of the table's base entity are added to details before details
        // is passed to the handler for deletion.
        try {
            String tableName = (String) details.get("tableName");
            String actualColumnName = (String) details.get("actualColumnName");
            String columnName = DCApiFactoryProvider.getDCCustomColumnHandler().getDisplayName(tableName, actualColumnName);
            details.put("viewName", new CustomColumnCoreUtil().getAssociatedViewsForBaseEntity(tableName));
            DCApiFactoryProvider.getDCCustomColumnHandler().deleteCustomColumn(details);
            new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2203, I18N.getMsg("dc.customcolumn.deleteCustomColSuccess", new Object[]{columnName}), customerID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in deleteCustomColumn:" + e);
            try {
                new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2203, I18N.getMsg("dc.customcolumn.deleteCustomColFailure", new Object[0]), customerID);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error while retrieving i18n key", e);
            }
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INTERNAL_ERROR, "dc.customcolumn.deleteCustomColFailure", new String[0]);
        }
        return Response.ok().build();
    }

    /**
     * Edits the Custom Column Details and add an entry to the Action Logger accordingly to whether it is successful or not
     *
     * @param details    The custom column details to be edited.
     * @param customerID The customer Id that is need to edit the custom column.
     * @return Map that has the status of the operation and message success/failure
     * @throws DCAPIException The DCAPIException with HTTP.BAD_REQUEST and Internal Error when the edit fails
     */
    public Map editCustomColumnDetails(Map details, Long customerID) throws DCAPIException {
        // details carries the request fields to modifyCustomColumn; the string size is added to it
        // as the integer maxSize before the call.
        Map editColumnResponse = new HashMap();
        try {
            String columnName = (String) details.get("columnName");
            String maxSize = (String) details.get("size");
            // A missing or non-numeric size throws here, which takes the catch path and ends as
            // BAD_REQUEST after a failure action-log entry.
            details.put("maxSize", Integer.parseInt(maxSize));
            new CustomColumnCoreUtil().modifyCustomColumn(details);
            editColumnResponse.put("status", "SUCCESS");
            editColumnResponse.put("message", I18N.getMsg("dc.customcolumn.modifyCustomColSuccess", new Object[]{columnName}));
            new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2202, I18N.getMsg("dc.customcolumn.modifyCustomColSuccess", new Object[]{columnName}), customerID);
            return editColumnResponse;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in modifyCustomColumn:", e);
            try {
                new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2202, I18N.getMsg("dc.customcolumn.modifyCustomColFailure", new Object[0]), customerID);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in Error while retrieving i18n key:", e);
            }
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INTERNAL_ERROR, "dc.customcolumn.modifyCustomColFailure", new String[0]);
        }
    }


    /**
     * To check whether Given Custom Column Name exits in the View
     *
     * @param columnName The column name that is requested to check.
     * @param tableName  The table name that is requested in the view.
     * @return Response that has whether the column exists or not.
     * @throws DCAPIException The DCAPIException Column already exists that is HTTP.PRECONDITION_FAILED
     */
    public Response customColumnNameExists(String columnName, String tableName) throws DCAPIException {
        // A true result from isDisplayNameAvailable is treated as the name already being used in
        // the table, so only false returns 200 OK; a taken name throws PRECONDITION_FAILED with
        // INVALID_ENTITY.
        if (!DCApiFactoryProvider.getDCCustomColumnHandler().isDisplayNameAvailable(tableName, columnName)) {
            return Response.ok().build();
        } else {
            logger.log(Level.SEVERE, "Column name already exists: " + columnName);
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.INVALID_ENTITY, "dc.customColumn.columnName_already_exists", new String[0]);
        }
    }

    /**
     * Checks whether the User defined datatype already exists or not if not available then continue other wise the error is thrown
     *
     * @param udtName The user defined data type that is requested.
     * @return resposne that has if the datatype exists or not.
     * @throws DCAPIException The DCAPIException UserDataType name already exists or not
     */
    public Response udtNameExists(String udtName) throws DCAPIException {
        // Same convention as customColumnNameExists: true from isDataTypeAvailable means the data
        // type name is taken and gives PRECONDITION_FAILED.
        if (!DCApiFactoryProvider.getDCCustomColumnHandler().isDataTypeAvailable(udtName)) {
            return Response.ok().build();
        } else {
            logger.log(Level.SEVERE, "UserDataType name already exists: " + udtName);
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.INVALID_ENTITY, "dc.customColumn.datatypeName_already_exists", new String[0]);
        }
    }

    /**
     * Add Custom DataType details and add an entry to the Action Logger accordingly to whether it is created successfully or not
     *
     * @param details    The custom data type.
     * @param customerID The customer ID that is required.
     * @return The map response that has success or failure updating the data.
     * @throws DCAPIException The DCAPIException internal error or unable to update in DB
     */
    public Map addCustomDataType(Map details, Long customerID) throws DCAPIException {
        // Copies the request fields into the keys the handler reads, creates the data type and
        // writes an action-log entry. Any exception, including a missing dataType or
        // allowedValues, is logged, recorded as a failure entry and returned as BAD_REQUEST.
        Map addDataTypeResponse = new HashMap();
        try {
            String dataTypeName = (String) details.get("dataType");
            // Upper-casing with Locale.ENGLISH keeps the result independent of the server's
            // default locale, so status becomes STATUS on every server.
            dataTypeName = dataTypeName.toUpperCase(Locale.ENGLISH);
            String baseType = (String) details.get("baseType");
            String dataTypeSize = (String) details.get("size");
            String dataTypeDefaultValue = (String) details.get("defaultValue");
            String dataTypeAllowedValueList = (String) details.get("allowedValues");
            // The list is split on commas without trimming, so the input A, B gives the values A
            // and " B" with its leading space.
            String[] dataTypeAllowedValue = dataTypeAllowedValueList.split(",");
            details.put("dataTypeName", dataTypeName);
            details.put("baseType", baseType);
            details.put("dataTypeSize", dataTypeSize);
            details.put("dataTypeDefaultValue", dataTypeDefaultValue);
            details.put("dataTypeAllowedValue", dataTypeAllowedValue);

            DCApiFactoryProvider.getDCCustomColumnHandler().addCustomDataType(details);
            new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2204, I18N.getMsg("dc.customcolumn.addCustomDataTypeSuccess", new Object[]{dataTypeName}), customerID);
            addDataTypeResponse.put("status", "SUCCESS");
            addDataTypeResponse.put("message", I18N.getMsg("dc.customcolumn.addCustomDataTypeSuccess", new Object[]{dataTypeName}));
            addDataTypeResponse.put("dataType", dataTypeName);
            return addDataTypeResponse;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in addCustomDataType:" + e);
            try {
                new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2204, I18N.getMsg("dc.customcolumn.addCustomDataTypeFailure", new Object[0]), customerID);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in getting i18n key:" + e);
            }
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INTERNAL_ERROR, "dc.customcolumn.addCustomDataTypeFailure", new String[0]);
        }
    }

    /**
     * Collects the custom column details of the customer's product and returns them to the Front End
     *
     * @return HashMap that has the Custom column Details
     * @throws DCAPIException The DCAPIException internal error
     */
    public Map getCustomColumnDetails() throws DCAPIException {
        // Builds the metadata JSON for DEFAULT and for every product code, then keeps only the
        // entry for the customer's product, or DEFAULT when no product code is set, and returns
        // that entry's Details object.
        HashMap customColumn = new HashMap();
        try {
            List<String> productList = ApiFactoryProvider.getUtilAccessAPI().getProductList();
            HashMap<String, JSONObject> customColumnMap = new HashMap<>();
            // Each entry is built through getCustomColumnJSON, which also replaces the shared
            // addOnAssociatedViews list, so after this loop that list reflects the last file
            // actually read.
            customColumnMap.put(DEFAULT, new CustomColumnCoreService().getCustomColumnJSON(DEFAULT));

            for (String productCode : productList) {
                customColumnMap.put(productCode, new CustomColumnCoreService().getCustomColumnJSON(productCode));
            }

            String productCode = ApiFactoryProvider.getUtilAccessAPI().getCustomerProduct();
            customColumn = (HashMap) (productCode != null ? customColumnMap.get(productCode) : customColumnMap.get(DEFAULT));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while fetching customColumn details json object", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
        }
        // Only the Details object of the chosen JSON is returned to the caller.
        return (JSONObject) customColumn.get("Details");
    }

    /**
     * Loads the metadata JSON for one product name from the path given by
     * CustomColumnCoreUtil.getFilePath and prunes it for this installation's license product code.
     * A missing file, a path outside the installation directory, or any read or parse failure
     * leaves an empty JSONObject, since every exception is logged and swallowed here.
     */
    public static JSONObject getCustomColumnJSON(String productName) {
        JSONObject customColumnDetails = new JSONObject();
        try {
            License license = License.getNewLicenseObject();
            // The lower-cased license product code chooses which <code>_associatedViews list keeps
            // its views during pruning; it can differ from productName, which only chooses the
            // file.
            String productCode = license.getProductCode().toLowerCase();
            String fileName = CustomColumnCoreUtil.getFilePath(productName);
            File custColDetailsFile = new File(fileName);
            JSONParser jsonParser = new JSONParser();
            if (custColDetailsFile.exists()) {
                // The canonical path resolves dot segments and symbolic links, so the prefix check
                // rejects files that resolve outside the installation directory; the IOException
                // thrown is caught below and yields an empty result.
                if (!new File(fileName).getCanonicalPath().startsWith(SyMUtil.getInstallationDir())) {
                    throw new IOException("Filepath is outside Server Home and has vulnerable chars :- " + fileName);
                }

                FileReader fileReader = new FileReader(custColDetailsFile);
                try {
                customColumnDetails = (JSONObject) jsonParser.parse(fileReader);
                List<String> views = getProdCompViews(customColumnDetails, productCode);
                // The class-level lock covers both writing the shared addOnAssociatedViews list
                // and the pruning pass that reads it through handleModuleSpecificViews, so
                // concurrent calls cannot prune with another file's add-on list.
                synchronized (CustomColumnCoreService.class) {
                    addOnAssociatedViews = getProdCompViews(customColumnDetails, "vmp_addOn");
                    customColumnDetails = updateCustomColumnJson(customColumnDetails, views);
                }
                } finally {
                fileReader.close();
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while fetching customColumn details json object", e);
        }
        return customColumnDetails;
    }

    /**
     * Recursively prunes and localizes a parsed metadata tree in place and returns the same
     * object. A nested object whose key is neither one of the fixed structural keys nor in
     * viewsList is removed unless handleModuleSpecificViews keeps it; kept objects are processed
     * in turn. displayKey and columnCategory strings are translated, and columnTransformer and
     * columnAlias entries are removed.
     */
    private static JSONObject updateCustomColumnJson(JSONObject jsonObject, List<String> viewsList) throws Exception {
        Iterator<String> keys = jsonObject.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (jsonObject.get(key) instanceof JSONObject) {
                // These structural keys and the product's own views are never removed, whatever
                // the vulnerability add-on state.
                if (!key.equals("Details") && !key.equals("ManagedComputerCustomFields") //No I18N
                        && !key.equals("viewDetails") && !key.equals("InvSWSummary")
                        && !key.equals("InvSWCustomFields") && !key.equals("customerList")
                        && !key.equals("customerBillingList") && !key.equals("MspCustomerCustomFields")
                        && !viewsList.contains(key)) {

                    // Removal goes through the iterator, so the key set can shrink during
                    // iteration without a ConcurrentModificationException.
                    if (handleModuleSpecificViews(key)) {
                        keys.remove();
                        continue;
                    }
                }
                // Replacing the value of an existing key is not a structural change to the map, so
                // the keySet iterator stays valid.
                JSONObject updatedJsonObject = updateCustomColumnJson((JSONObject) jsonObject.get(key), viewsList);
                jsonObject.put(key, updatedJsonObject);
            } else if (key.equals("displayKey") || key.equals("columnCategory")) {
                String displayKey = (String) jsonObject.get(key);
                String updatedValue = com.me.dc.common.api.utils.I18N.getMsg(displayKey, new Object[0]);
                // With vulnerability management enabled, patch.mgmt in both the key and its
                // translation is rewritten to threats.patch; for a key dc.patch.mgmt.title the
                // comparison below then uses dc.threats.patch.title.
                if (CustomerInfoUtil.isVulnerabilityEnabled() && displayKey.contains("patch.mgmt")) {
                    displayKey = displayKey.replace("patch.mgmt", "threats.patch");
                    updatedValue = updatedValue.replace("patch.mgmt", "threats.patch");
                }
                // When the translated text equals the possibly rewritten key ignoring case, the
                // stored value comes from I18NUtil.getJSMsgFromLocale for the user's locale and
                // that key; otherwise the translated text is stored.
                jsonObject.put(key, updatedValue.equalsIgnoreCase(displayKey) ? I18NUtil.getJSMsgFromLocale(SyMUtil.getUserLocale(), displayKey) : updatedValue);
            } else if (key.equals("columnTransformer") || key.equals("columnAlias")) {
                keys.remove();
            }
        }
        return jsonObject;
    }

    /**
     * Returns true when a view should be dropped. It reads the static addOnAssociatedViews list,
     * so it must run after getCustomColumnJSON has set that list, which happens inside the same
     * lock that covers the pruning pass.
     */
    private static boolean handleModuleSpecificViews(String viewName) {
        if (VMPApplicationAddOnHandler.isVulnerabilityEnabled() && addOnAssociatedViews.contains(viewName)) {
            return false;
        } // Add-on views are kept only when Vulnerability is enabled; every other view is removed
        return true;
    }

    /**
     * Reads Details.ManagedComputerCustomFields.<productCode>_associatedViews and returns an empty
     * list when any level is missing; for productCode abc the key read is abc_associatedViews.
     * Views always come from the computer table's section, whichever table they are later applied
     * to.
     */
    public static List<String> getProdCompViews(JSONObject jsonObject, String productCode) {
        Map<String, Object> details = (Map<String, Object>) jsonObject.getOrDefault("Details", Collections.emptyMap());
        Map<String, Object> columnDetails = (Map<String, Object>) details.getOrDefault("ManagedComputerCustomFields", Collections.emptyMap());
        return (List<String>) columnDetails.getOrDefault(productCode + "_associatedViews", Collections.emptyList());
    }

    /**
     * initializing the variables for adding the custom column and calling the back end's addCustomColumn() and add an entry to the Action Logger accordingly to whether it is added successfully or not
     *
     * @param customColumnDetails    The custom column that is to be added.
     * @param customerID The customer ID that is required.
     * @return Map, which has the details of the status of addition. 
     * @throws DCAPIException The DCAPIException internal error or unable to add.
     */
    public Map addCustomColumn(Map customColumnDetails, Long customerID) throws DCAPIException {
        // Fills in the display and storage properties the handler needs for a new column, sets
        // per-view visibility, asks the handler to add it and logs the outcome. A File column is
        // stored as CHAR, uses the file action, is not searchable and is marked with columnType
        // file; other types keep their requested name as the data type.
        Map addCustomColumnResponse = new HashMap();
        try {
            String tableName = (String) customColumnDetails.get("tableName");
            String columnName = (String) customColumnDetails.get("columnName");
            String extendedDataTypeName = (String) customColumnDetails.get("dataType");
            String maxSize = (String) customColumnDetails.get("size");
            String defaultValue = (String) customColumnDetails.get("defaultValue");
            String requestFromView = (String) customColumnDetails.get("requestFromView");
            String actionName = (extendedDataTypeName.equalsIgnoreCase("File")) ? "modifyCustomColumnFile" : "modifyCustomColumnValue";
            String actualDataType = (extendedDataTypeName.equalsIgnoreCase("File")) ? "CHAR" : extendedDataTypeName;
            // When isSAS() is true, any type other than CHAR, File, INTEGER or BOOLEAN is treated
            // as a custom data type and replaced by its base dataType from the handler, while
            // ExtendedDataTypeName keeps the requested name.
            if (CustomerInfoUtil.isSAS() && !extendedDataTypeName.equalsIgnoreCase("CHAR") && !extendedDataTypeName.equalsIgnoreCase("File") && !extendedDataTypeName.equalsIgnoreCase("INTEGER") && !extendedDataTypeName.equalsIgnoreCase("BOOLEAN")) {
                actualDataType = DCApiFactoryProvider.getDCCustomColumnHandler().getCustomDataType(extendedDataTypeName).get("dataType").toString();
            }

            customColumnDetails.put("dataType", actualDataType);
            customColumnDetails.put("ExtendedDataTypeName", extendedDataTypeName);
            // A missing or non-numeric size throws here and ends as BAD_REQUEST with a failure
            // action-log entry.
            customColumnDetails.put("maxSize", Integer.parseInt(maxSize));
            customColumnDetails.put("tableAlias", tableName);
            // Every new column is sortable; searchEnabled starts true and is turned off just below
            // only for files.
            customColumnDetails.put("sortEnabled", true);
            customColumnDetails.put("searchEnabled", true);
            if (actionName.equalsIgnoreCase("modifyCustomColumnFile")) {
                customColumnDetails.put("searchEnabled", false);
                customColumnDetails.put("columnType", "file");
            }
            customColumnDetails.put("trimLength", 25);
            customColumnDetails.put("trimMsgLink", "showMessageOnTextMouseOver");
            customColumnDetails.put("defaultText", defaultValue);
            customColumnDetails.put("actionName", actionName);
            customColumnDetails.put("transformer", "com.me.dc.common.customcolumn.CustomColumnTransformer");
            customColumnDetails.put("emberProperties", "{\"tableCellView\" : \"desktop-central/table-view/cell-renderer/custom-column-cell\"," +
                    "\"headerCellView\" : \"desktop-central/table-view/cell-renderer/custom-column-header-cell\"}");
            // Without requestFromView the column is visible in every associated view; with it,
            // only in the view whose name matches ignoring case. For views A and B and
            // requestFromView b the map is {A=false, B=true}. A null view list leaves the map
            // empty.
            List viewNamesList = new CustomColumnCoreUtil().getAssociatedViewsForBaseEntity(tableName);
            Boolean visible = true;
            Map viewsMap = new HashMap();
            for (int viewIdx = 0; viewNamesList != null && viewIdx < viewNamesList.size(); viewIdx++) {
                String viewName = (String) viewNamesList.get(viewIdx);
                visible = requestFromView != null && !requestFromView.trim().isEmpty() ? (viewName.equalsIgnoreCase(requestFromView)) : true;
                viewsMap.put(viewName, visible);
            }
            customColumnDetails.put("viewName", viewsMap);
            DCApiFactoryProvider.getDCCustomColumnHandler().addCustomColumn(customColumnDetails);
            addCustomColumnResponse.put("status", "SUCCESS");
            addCustomColumnResponse.put("message", I18N.getMsg("dc.customcolumn.addCustomColSuccess", new Object[]{columnName}));
            new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2201, I18N.getMsg("dc.customcolumn.addCustomColSuccess", new Object[]{columnName}), customerID);
            return addCustomColumnResponse;
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is logged, recorded as a failure action-log entry and reported
            // as BAD_REQUEST; an exception while writing that entry is only logged.
            logger.log(Level.SEVERE, "Exception in addCustomColumn", e);
            try {
                new CustomColumnCoreUtil().addActionLogViewerForCustomColumn(2201, I18N.getMsg("dc.customcolumn.addCustomColFailure", new Object[0]), customerID);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in i18N ", e);
            }
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INTERNAL_ERROR, "dc.customcolumn.addCustomColFailure", new String[0]);
        }
    }

    /**
     * Fetches the details of the column from column id and returns in a hashmap
     *
     * @param columnID The column ID that is needed to get the custom column Meta Data.
     * @return Map, which has the Column data.
     * @throws DCAPIException The DCAPIException internal error or unable to fetch from given ID.
     */
    public Map getCustomColumnMetaData(Long columnID) throws DCAPIException {
        // Any exception from the handler is reported as BAD_REQUEST with the not-found key; a null
        // result from the handler is returned as null.
        Map columnData = null;
        try {
            columnData = DCApiFactoryProvider.getDCCustomColumnHandler().getCustomColumnMetaData(columnID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting custom column meta data ", e);
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_customField_not_found", new String[0]);
        }
        return columnData;
    }

    /**
     * Lists every custom field defined for the table with its current value for the record whose
     * columnName equals primaryID. Each entry is a Hashtable holding the field metadata plus
     * value, extendedDataType, isPIIColumn, addedBy and a localized inputFormat label. Exceptions
     * are logged and the entries built so far are returned, so callers may get a partial or empty
     * list.
     */
    public ArrayList getCustomFields(String tableName, String columnName, Long primaryID) {
        ArrayList customFields = new ArrayList();
        org.json.JSONArray customFieldsMetaData = new org.json.JSONArray();
        Hashtable inputFormat;
        try {
            inputFormat = new Hashtable();
            inputFormat.put("CHAR", I18N.getMsg("dc.customColumn.dataType_CHAR", new Object[0]));
            inputFormat.put("INTEGER", I18N.getMsg("dc.customColumn.dataType_INT", new Object[0]));
            inputFormat.put("BOOLEAN", I18N.getMsg("dc.customColumn.dataType_BOOLEAN", new Object[0]));
            inputFormat.put("FILE", I18N.getMsg("dc.customColumn.dataType_File", new Object[0]));
            // When isSAS() is true, field metadata comes from CloudCustomFieldMapping filtered by
            // the table name; otherwise it is read for the table and columnName.
            if (CustomerInfoUtil.isSAS()) {
                customFieldsMetaData = DCApiFactoryProvider.getDCCustomColumnHandler().getCustomFieldsMetaData("CloudCustomFieldMapping", tableName);
            } else {
                customFieldsMetaData = DCApiFactoryProvider.getDCCustomColumnHandler().getCustomFieldsMetaData(tableName, columnName);
            }
            // The record's row is read once and shared by every field below; a null row makes
            // every value fall back to the field default.
            Row customFieldRow = getCustomFieldRow(tableName, columnName, primaryID);

            for (int i = 0; i < customFieldsMetaData.length(); i++) {
                org.json.JSONObject customField = (org.json.JSONObject) customFieldsMetaData.get(i);
                Hashtable hashtable = new Hashtable();
                String extendedDatatype;
                // Without an extendedDataType entry the type falls back to dataType when isSAS()
                // is true and to -- otherwise.
                if (CustomerInfoUtil.isSAS()) {
                    extendedDatatype = customField.has("extendedDataType") ? customField.get("extendedDataType").toString() : customField.get("dataType").toString();
                } else {
                    extendedDatatype = customField.has("extendedDataType") ? customField.get("extendedDataType").toString() : "--";
                }
                hashtable.put("displayName", customField.get("displayName"));
                // The stored value wins; a null in the row, or no row at all, shows the field's
                // defaultValue instead.
                hashtable.put("value", customFieldRow != null ? ((customFieldRow.get((String) customField.get("columnName")) == null) ? (customField.get("defaultValue")) : customFieldRow.get((String) customField.get("columnName"))) : customField.get("defaultValue"));
                hashtable.put("dataType", customField.get("dataType"));
                hashtable.put("description", customField.get("description"));
                hashtable.put("defaultValue", customField.get("defaultValue"));
                hashtable.put("maxAllowedSize", customField.get("maxAllowedSize"));
                hashtable.put("columnName", customField.get("columnName"));
                hashtable.put("extendedDataType", extendedDatatype);
                //For role based access of custom column - To check weather the custom column is PII
                hashtable.put("isPIIColumn", (customField.has("isPIIColumn")) ? customField.get("isPIIColumn") : "--");
                hashtable.put("addedBy", customField.has("addedBy") ? customField.get("addedBy") : "--");
                // CHAR, INTEGER, BOOLEAN and FILE get localized labels; any other type, including
                // the -- placeholder, is shown as its own text, so a non-SAS field without
                // extendedDataType gets the inputFormat --.
                hashtable.put("inputFormat", (inputFormat.containsKey(extendedDatatype)) ? inputFormat.get(extendedDatatype) : extendedDatatype);
                customFields.add(hashtable);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting custom fields for the given resource ", e);
        }
        return customFields;
    }

    /**
     * Any failure while fetching the basic data type names becomes INTERNAL_ERROR.
     */
    public List<String> getBasicDataTypeList() throws DCAPIException {
        try {
            List<String> dataTypeList = DataTypeDefinition.getBasicDataTypes();
            return dataTypeList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while fetching Basic DataType List", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
        }
    }

    /**
     * The new Hashtable is replaced by the handler's result, which is returned as is.
     */
    public Hashtable getAvailableDataTypes() {
        Hashtable hashtable = new Hashtable();
        hashtable = DCApiFactoryProvider.getDCCustomColumnHandler().getAllowedDataTypes();
        return hashtable;
    }

    /**
     * Sets one column to the same value for each selected record of the given table, inserting
     * rows that do not exist yet. The input must hold selectedResources as a String[] of numeric
     * IDs and resourceName as the key column; a null tableName makes the call do nothing, and any
     * exception is logged and rethrown.
     */
    public static void modifyCustomColumnValue (JSONObject customColumnJObj) throws Exception {
        try {
            String columnName = (String) customColumnJObj.get("columnName");
            String tableName = (String) customColumnJObj.get("tableName");
            boolean isFileType = Boolean.parseBoolean((String) customColumnJObj.get("IsInputFormatAsFileType"));
            String resourceName = (String) customColumnJObj.get("resourceName");
            String[] selectedResources = (String[]) customColumnJObj.get("selectedResources");
            String customColumnValue = (String) customColumnJObj.get("customColumnValue");
            // The value is trimmed once before the loop, so every record receives the same trimmed
            // text; a null value is written as null.
            if (customColumnValue != null) {
                customColumnValue = customColumnValue.trim();
            }
            if (tableName != null) {
                // The whole table is loaded with no criteria and each record's row is then found
                // in memory, so the cost grows with the table size and not only with the number of
                // selected records.
                DataObject dataObject = SyMUtil.getPersistence().get(tableName, (Criteria) null);

                for (int resource = 0; resource < selectedResources.length; ++resource) {
                    Criteria criteria = new Criteria(new Column(tableName, resourceName), selectedResources[resource], QueryConstants.EQUAL);
                    Row customColumnRow = dataObject.getRow(tableName, criteria);
                    // A new row gets its key as a Long parsed from the ID string, so a non-numeric
                    // ID throws and ends the call before anything is written.
                    if (customColumnRow == null) {
                        customColumnRow = new Row(tableName);
                        customColumnRow.set(resourceName, new Long(selectedResources[resource]));
                        customColumnRow.set(columnName, customColumnValue);
                        dataObject.addRow(customColumnRow);
                    } else {
                        customColumnRow.set(columnName, customColumnValue);
                        dataObject.updateRow(customColumnRow);
                    }
                }
                // All inserts and updates go to the database in this one call after the loop.
                SyMUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while modifying custom column value:", e);
            throw e;
        }
    }

    /**
     * Maps a custom-fields table to its folder in the stored-file tree; matching ignores case, and
     * any table other than the computer and customer tables maps to Software.
     */
    public static String getFolderName(String tableName) {
        if (tableName.equalsIgnoreCase("ManagedComputerCustomFields")) {
            return "Computer";
        }
        if (tableName.equalsIgnoreCase("MspCustomerCustomFields")) {
            return "Customer";
        }
        return "Software";
    }

    /**
     * Gives the key column of each custom-fields table, with the same fallback to SOFTWARE_ID for
     * any other name; the file path, row lookups and customer checks all depend on it.
     */
    public static String getColumnName(String tableName) {
        if (tableName.equalsIgnoreCase("ManagedComputerCustomFields")) {
            return "RESOURCE_ID";
        }
        if (tableName.equalsIgnoreCase("MspCustomerCustomFields")) {
            return "CUSTOMER_ID";
        }
        return "SOFTWARE_ID";
    }

    /**
     * Clears one custom field for a single record: the stored file is deleted first, then the
     * column is set to null in the table row. It never throws; any exception sets a failure status
     * with a fixed English message, and when deleting the file throws, the row is left untouched.
     */
    public Hashtable deleteCustomFieldValue(Long resourceID, Long customerID, String columnDisplayName, String tableName) {
        Hashtable hashtable = new Hashtable();
        String status = "Success";
        String statusMessage = "Successfully removed the value for given custom field.";
        String dbColumnName = null;
        try {
            dbColumnName = DCApiFactoryProvider.getDCCustomColumnHandler().getColumnNameForDisplayColumn(tableName, columnDisplayName);
            // The path is server.home, the web application folder, customColumnFiles, customerID,
            // the table's folder, the database column name and the resource ID; for the computer
            // table, customer 5, resource 42 and column COL it ends in
            // customColumnFiles/5/Computer/COL/42.
            String filePath = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "customColumnFiles" + File.separator + customerID + File.separator + getFolderName(tableName) + File.separator + dbColumnName + File.separator + resourceID;
            ApiFactoryProvider.getFileAccessAPI().deleteFile(filePath);
            // The row is found by the table's key column from getColumnName; when no row exists
            // nothing is written and the status stays Success.
            DataObject dataObject = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, getColumnName(tableName)), resourceID, QueryConstants.EQUAL));
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getRow(tableName);
                row.set(dbColumnName, null);
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while removing the file from disk ", e);
            status = "failure";
            statusMessage = "unable to remove the value from custom field.";
        }

        hashtable.put("status", status);
        hashtable.put("statusMessage", statusMessage);
        return hashtable;
    }

    /**
     * Returns the raw string stored in dbColumnName for the record keyed by the table's key
     * column. A missing row is BAD_REQUEST with RESOURCE_NOT_AVAILABLE, and other failures become
     * INTERNAL_ERROR with the exception message.
     */
    public static String getCustomFieldFileName(String dbColumnName, String tableName, Long resourceID) throws DCAPIException {
        String criteriaColumn = getColumnName(tableName);

        try {
            Row row = DBUtil.getRowFromDB(tableName, criteriaColumn, resourceID);
            if (row == null) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_customField_not_found", new String[0]);
            }
            String columnValue = (String) row.get(dbColumnName);
            return columnValue;
        } catch (DCAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error_occured", new String[]{ex.getMessage()});
        }
    }

    /**
     * Sets one custom field to the same value on several records after limiting the IDs to those
     * the user may change. Admin users are not filtered; for others, computer IDs are filtered by
     * the user's mappings under MSP or by the customer's resources otherwise, and software IDs by
     * customer. The write itself is handed to CustomColumnCoreUtil.modifyCustomColumnValue, and
     * any failure there becomes INTERNAL_ERROR.
     */
    public void updateCustomFieldValue(Map<String, String> customFieldVal, Long customerID, DCUser dcUser) throws DCAPIException {
        String tableName = customFieldVal.get("tableName");
        String columnDisplayName = customFieldVal.get("columnName");
        // The request names the column by display name; the database column name found here
        // replaces it in the request sent on.
        String columnName = DCApiFactoryProvider.getDCCustomColumnHandler().getColumnNameForDisplayColumn(tableName, columnDisplayName);
        String selectedResource = customFieldVal.get("selectedResources");
        // selectedResources is a comma-separated list; a non-numeric entry throws
        // NumberFormatException before any check.
        List<Long> resourceList = Arrays.stream(selectedResource.split(","))
                .map(Long::valueOf).collect(Collectors.toList());
        int beforeFilterCount = resourceList.size();
        // Tables other than the computer and software tables are not filtered, even for non-admin
        // users.
        if (!dcUser.isAdminUser() && tableName.equalsIgnoreCase("ManagedComputerCustomFields")) {
            resourceList = ((com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP())
                    ? DCCoreUserUtil.filterUserMappedResources(resourceList, dcUser.getLoginID())
                    : com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().filterCustomerMappedResource(resourceList, customerID));
        } else if (!dcUser.isAdminUser() && tableName.equalsIgnoreCase("InvSWCustomFields")) {
            resourceList = InvDBUtil.getInstance().filterSoftwareID(resourceList, customerID);
        }
        // When every ID is filtered out the request fails with REQUESTED_RESOURCE_NOT_AUTHORIZED;
        // when only some are, the rest are updated and the dropped IDs are not reported.
        if (resourceList.isEmpty()) {
            throw new DCAPIException(DCAPIErrorCodes.REQUESTED_RESOURCE_NOT_AUTHORIZED, "dc.rest.api_customField_resource_not_authorized", new String[0]);
        }
        JSONObject modifyColumnObject = new JSONObject();
        // The request map is copied and two keys are then overwritten: selectedResources with the
        // filtered IDs as an array of strings, and columnName with the database column name.
        modifyColumnObject.putAll(customFieldVal);
        modifyColumnObject.put("selectedResources", resourceList.stream().map(String::valueOf).toArray());
        modifyColumnObject.put("columnName", columnName);
        try {
            new CustomColumnCoreUtil().modifyCustomColumnValue(modifyColumnObject);
        } catch (Exception ex) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_customField_modify_value", new String[0]);
        }
    }

    /**
     * Sets several custom fields on one record, one modifyCustomColumnValue call per column. A
     * failing column is logged and the loop goes on, so status is failure when any column failed,
     * even if others were saved. The outcome is also written to the security log.
     */
    public Hashtable updateCustomField(String tableName, Long resourceID, Map inputValues, String isInputFormatAsFileType) throws DCAPIException {
        Hashtable hashtable = new Hashtable();
        JSONObject logData = new JSONObject();
        logData.put("Resource_IDs", resourceID);
        logData.put("Table_Name", tableName);
        logData.put("Custom_Field_Values", inputValues);

        String status = "success";
        String statusMessage = "Successfully updated the custom field with given value.";
        JSONObject modifyCustomColumnJObj = new JSONObject();
        // The request object is reused across iterations; only customColumnValue and columnName
        // change each time, while resourceName stays RESOURCE_ID whatever table is passed.
        String[] selectedResourcesArray = {resourceID.toString()};

        modifyCustomColumnJObj.put("resourceName", "RESOURCE_ID");
        modifyCustomColumnJObj.put("selectedResources", selectedResourcesArray);
        modifyCustomColumnJObj.put("tableName", tableName);
        modifyCustomColumnJObj.put("IsInputFormatAsFileType", isInputFormatAsFileType);

        for (Iterator iterator = inputValues.keySet().iterator(); iterator.hasNext(); ) {
            String columnDisplayName = iterator.next().toString();
            // Values are sent as their toString text, and each display name is turned into its
            // database column name before the call.
            String customColumnValue = inputValues.get(columnDisplayName).toString();
            String columnName = DCApiFactoryProvider.getDCCustomColumnHandler().getColumnNameForDisplayColumn(tableName, columnDisplayName);
            modifyCustomColumnJObj.put("customColumnValue", customColumnValue);
            modifyCustomColumnJObj.put("columnName", columnName);

            try {
                new CustomColumnCoreUtil().modifyCustomColumnValue(modifyCustomColumnJObj);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while updating custom field for the given resource ", e);
                status = "failure";
                statusMessage = "unable to update custom field with given value.";
            }
        }

        hashtable.put("status", status);
        hashtable.put("statusMessage", statusMessage);
        logData.put("status", status);
        logData.put("statusMessage", statusMessage);
        SecurityOneLineLogger.log("Inventory", "Custom_Fields_Changes", logData, Level.INFO);
        return hashtable;
    }

    /**
     * Returns the first row of tableName whose columnName equals primaryID, or null when none
     * exists or the read fails with a DataAccessException.
     */
    public Row getCustomFieldRow(String tableName, String columnName, Long primaryID) {
        Row row = null;
        try {
            DataObject dataObject = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, columnName), primaryID, QueryConstants.EQUAL));
            if (dataObject != null && !dataObject.isEmpty()) {
                row = dataObject.getRow(tableName);
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception while getting custom field row for the given resource ", e);
        }
        return row;
    }

    /**
     * Finds the customer that owns a record of a custom-fields table. Computers use the
     * resource-to-customer lookup, MSP customers return their own ID only when the customer
     * exists, and software reads CUSTOMER_ID from InvSW; other tables, missing records and
     * software read errors give null.
     */
    public static Long getCustomerIDForCustomField(String tableName, Long selectedResource) throws DataAccessException {
        if (tableName.equalsIgnoreCase("ManagedComputerCustomFields")) { //No I18N
            return com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerIDForResID(selectedResource);
        } else if (tableName.equalsIgnoreCase("MspCustomerCustomFields")) { //No I18N
            DataObject dataObject = new CustomerUtil().getCustomerDetails(selectedResource);
            if (!dataObject.isEmpty()) { // The customer ID is returned only if the customer exists in the db
                return selectedResource;
            }
        } else if (tableName.equalsIgnoreCase("InvSWCustomFields")) {
            // Only the software branch catches its own exceptions and returns null; the other
            // branches are outside this try.
            try {
                DataObject dataObject = DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), selectedResource, QueryConstants.EQUAL));//No I18N
                if (dataObject.isEmpty()) {
                    return null;
                }
                Row row = dataObject.getRow("InvSW"); //No I18N
                return (Long) row.get("CUSTOMER_ID"); //No I18N
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while fetching customer Id for Software: " + selectedResource, ex);//No I18N
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the first custom-fields table whose viewDetails contains viewName, or null. Each
     * top-level entry of the details JSON must be an object holding a viewDetails object, and the
     * iteration order of the JSON map decides which table wins when several list the view.
     */
    public static String getCustomColumnTableName(String viewName) {
        JSONObject customColumnDetails = CustomColumnCoreUtil.getCustomColumnDetails();

        for (Iterator iterator = customColumnDetails.keySet().iterator(); iterator.hasNext();) {
            String customColumnTableName = (String) iterator.next();
            JSONObject viewDetails = (JSONObject) customColumnDetails.get(customColumnTableName);
            JSONObject associatedViews = (JSONObject) viewDetails.get("viewDetails");
            if (associatedViews.containsKey(viewName)) {
                return customColumnTableName;
            }
        }
        return null;
    }

    /**
     * Appends a failure line for the friendly-name lookup codes in the same format as the other
     * import failures: the record joined with commas, a space, newline, tab and dash, the message
     * and a newline. The no-match and duplicate messages name the friendly name; codes other than
     * these three append nothing.
     */
    private void appendErrorMsg(StringBuilder importFailedRows, String[] inputValues, int friendlyNameIndex, Long errorCode) {
        if (SoMConstants.FRIENDLY_NAME_NO_MATCH_FOUND.equals(errorCode)) {
            importFailedRows.append(String.join(",", inputValues))
                    .append(" " + "\n" + "\t" + " - ")
                    .append(I18N.getMsg("dc.customColumn.import.computer.friendly_name.not_found", new Object[]{inputValues[friendlyNameIndex]}))
                    .append("\n");
        } else if (SoMConstants.FRIENDLY_NAME_DUPLICATE_EXISTS.equals(errorCode)) {
            importFailedRows.append(String.join(",", inputValues))
                    .append(" " + "\n" + "\t" + " - ")
                    .append(I18N.getMsg("dc.customColumn.import.computer.friendly_name.duplicate_exists", new Object[]{inputValues[friendlyNameIndex]}))
                    .append("\n");

        } else if (FRIENDLY_NAME_EMPTY.equals(errorCode)) {
            importFailedRows.append(String.join(",", inputValues))
                    .append(" " + "\n" + "\t" + " - ")
                    .append(I18N.getMsg("dc.customColumn.import.computer.friendly_name.empty", new Object[0]))
                    .append("\n");
        }
    }

    /**
     * Code passed to appendErrorMsg when a record's friendly name is blank; it is only compared
     * within this class.
     */
    private static final Long FRIENDLY_NAME_EMPTY = 3L;
    /**
     * ERROR_CODE value from getComputerByFriendlyName that lets the import go on and use the
     * returned RESOURCE_ID.
     */
    private static final Long SUCCESS = 0L;
}
