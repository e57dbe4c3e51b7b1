/*
 * Looks up or creates the lookup rows that inventory data points to: operating systems, hardware,
 * manufacturers, and read-only lookups for software and the "Others" category. Each get...ID
 * method takes a value from a WMIFetchedValue row in the caller's DataObject and searches the
 * matching table through its get...Row helper. When no row matches, it builds a new row, adds it
 * through the persistence layer and returns that locally built row. Callers reach the class
 * through one lazily created shared instance, which holds only loggers and a source name and keeps
 * no state between calls. getOSid and getHardwareID wrap any failure in SyMException with code
 * 1001, while the other methods let exceptions propagate.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.StringTokenizer;
import java.util.logging.Logger;

public class InvCountHandler
{
	
    Logger log = Logger.getLogger("InvDataPopulator");
    Logger logger = Logger.getLogger("InventoryLog");
    String sourceClass = "InvCountHandler";
    private DCEventLogUtil dceventutil = DCEventLogUtil.getInstance();

    private static InvCountHandler invCountHandler=null;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InvCountHandler getInstance(){
    	if(invCountHandler==null){
    		invCountHandler = new InvCountHandler();
    	}
    	return invCountHandler;
    }
    
    /**
     * Reads the operating system name from the WMIFetchedValue row whose PROPERTY_ID is 101. It
     * returns the InvOperatingSystem row whose OS_NAME equals the name it would store, or inserts a new
     * row. Returns null when the value is null.
     */
    public Row getOSid(DataObject wmidataDO) throws SyMException {

        SyMLogger.debug(logger, sourceClass, "getOSid", "Started method : getOSid(...)");
        Row row = null;
        String strOSName;
        Row newosRow;
        try {
            Integer property = new Integer(101);
            Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Criteria crit = new Criteria(classidCol, property, QueryConstants.EQUAL);
            row = wmidataDO.getRow("WMIFetchedValue", crit);
            strOSName = (String) row.get("PROPERTY_VALUE");

            if (strOSName == null) {
                return null;
            }

            // The raw value can carry several fields separated by "|", and only the first token is
            // used as the lookup key, so "A|B|C" searches for "A". When the string has no token at
            // all, for example "" or "|", the whole string is used instead.
            StringTokenizer osTok = new StringTokenizer(strOSName, "|");
            Row osRow = getOSRow(osTok.hasMoreTokens() ? osTok.nextToken() : strOSName);

            if (osRow != null) {
                return osRow;
            }
            SyMLogger.info(logger, sourceClass, "getOSid", "New Operating System is identified : " + strOSName);
            // The display name is derived from the full raw string rather than the first token, so
            // the substring rules in getOSDisplayName can see every field.
            String strDispName = getOSDisplayName(strOSName);
            // The string is tokenized a second time to get the same first token the lookup used.
            // This way OS_NAME is stored in the form the next getOSRow call will search for, and
            // the same OS is not inserted again.
            StringTokenizer strTemp = new StringTokenizer(strOSName, "|");
            String val = null;
            if (strTemp.hasMoreTokens()) {
                val = strTemp.nextToken();
            }
            newosRow = new Row("InvOperatingSystem");
            if (val != null) {
                newosRow.set("OS_NAME", val);
            } else {
                newosRow.set("OS_NAME", strOSName);
            }
            if (strDispName != null) {
                newosRow.set("DISPLAY_NAME", strDispName);
            } else {
                // When getOSDisplayName finds no matching rule, the full raw string, including any
                // "|" fields, becomes the display name.
                newosRow.set("DISPLAY_NAME", strOSName);
            }

            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(newosRow);
            // The method returns newosRow, the row it built itself, and not a row read back from
            // the DataObject that add returns.
            dobj = SyMUtil.getPersistence().add(dobj);
            SyMLogger.debug(logger, sourceClass, "getOSid", "Ended method : getOSid(...)");
            return newosRow;
        } catch (DataAccessException ex) {
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }

    }

    /**
     * Maps an OS string to a fixed display name using substring checks, and tests only the
     * lowercase, capitalized and uppercase spellings. The Server rule runs first, so a server
     * string without "2000" or "2003" returns null before Vista or Professional are tested. For
     * example, "Microsoft Windows XP Professional" contains "Professional" and " XP ", so it
     * yields "Windows XP Professional". A string that no rule matches returns null, and a null
     * input fails on contains and is rethrown as SyMException.
     */
    public String getOSDisplayName(String strOSName) throws Exception {
        SyMLogger.debug(logger, sourceClass, "getOSDisplayName", "Started method : getOSDisplayName(...)");
        String strDisplayName = null;
        try {
            if (strOSName.contains("Server") || strOSName.contains("SERVER") || strOSName.contains("server")) {
                if (strOSName.contains("2000")) {
                    return "Windows 2000 Server";
                } else if (strOSName.contains("2003")) {
                    return "Windows Server 2003";
                }
                return null;
            }
            if (strOSName.contains("vista") || strOSName.contains("Vista") || strOSName.contains("VISTA")) {
                return "Windows Vista";
            }
            if (strOSName.contains("professional") || strOSName.contains("Professional") || strOSName.contains("PROFESSIONAL")) {
                // The spaces around xp mean it must appear as a separate word inside the string. A
                // string that ends in "XP" with no space after it falls through to the "2000"
                // check.
                if (strOSName.contains(" xp ") || strOSName.contains(" XP ")) {
                    return "Windows XP Professional";
                } else if (strOSName.contains("2000")) {
                    return "Windows 2000 Professional";
                } else {
                    return null;
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }

        return strDisplayName;
    }

    /**
     * Fetches InvOperatingSystem rows whose OS_NAME equals the given name, then picks one row out
     * of the result using the same criteria. Returns null when nothing matches.
     */
    public Row getOSRow(String a_strOSName) throws Exception {
        SyMLogger.debug(logger, sourceClass, "getOSRow", "Started method : getOSRow(...)");
        System.out.println();
        Table table = Table.getTable("InvOperatingSystem");
        Column osCol = Column.getColumn("InvOperatingSystem", "OS_NAME");
        Criteria crit = new Criteria(osCol, a_strOSName, QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        Row osRow = dobj.getRow("InvOperatingSystem", crit);
        SyMLogger.debug(logger, sourceClass, "getOSRow", "Ended method : getOSRow(...)");
        return osRow;
    }

    /**
     * Property ids 401 and 2009 use the fixed names "Logical Disk" and "Computer" and do not read
     * the WMI data. Any other id reads the row that matches both PROPERTY_ID and INDEX, so nIndex
     * chooses between several instances of the same property. The lookup is by name only, so an
     * existing row with the same name is returned even if its HARDWARE_TYPE differs from nClassID.
     */
    public Row getHardwareID(DataObject wmidataDO, int nClassID, int propertyID, int nIndex) throws SyMException {
        SyMLogger.debug(logger, sourceClass, "getHardwareID", "Started method : getHardwareID(...)");
        Row row;
        String strHWName = null;
        try {

            if (propertyID == 401) {
                strHWName = "Logical Disk";
            } else if (propertyID == 2009) {
                strHWName = "Computer";
            } else {
                Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
                Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
                Criteria crit1 = new Criteria(classidCol, new Integer(propertyID), QueryConstants.EQUAL);
                Criteria crit2 = new Criteria(indexCol, new Integer(nIndex), QueryConstants.EQUAL);
                crit1 = crit1.and(crit2);
                row = wmidataDO.getRow("WMIFetchedValue", crit1);
                strHWName = (String) row.get("PROPERTY_VALUE");
            }

            // A null or empty name returns null before any query or insert, so no nameless
            // hardware row is created.
            if (strHWName == null) {
                return null;
            }
            if (strHWName.isEmpty()) {
                return null;
            }
            Row hwRow = getHardwareRow(strHWName);
            if (hwRow != null) {
                return hwRow;
            }
            Row newhwRow = new Row("InvHardware");
            newhwRow.set("HARDWARE_NAME", strHWName);
            // The caller's class id is stored as the hardware type, and the current time in epoch
            // milliseconds is stored as the detection time.
            newhwRow.set("HARDWARE_TYPE", new Integer(nClassID));
            newhwRow.set("DETECTED_TIME", Long.valueOf(System.currentTimeMillis()));
            SyMLogger.info(logger, sourceClass, "getHardwareID", "New Hardware is identified : " + strHWName);
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(newhwRow);
            dobj = SyMUtil.getPersistence().add(dobj);
            SyMLogger.debug(logger, sourceClass, "getHardwareID", "Ended method : getHardwareID(...)");

            return newhwRow;
        } catch (DataAccessException ex) {
            throw new SyMException(1001, ex);

        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Same lookup pattern as getOSRow, using an exact match on HARDWARE_NAME. Returns null when
     * nothing matches.
     */
    public Row getHardwareRow(String a_strHWName) throws Exception {
        SyMLogger.debug(logger, sourceClass, "getHardwareRow", "Started method : getHardwareRow(...)");
        Table table = Table.getTable("InvHardware");
        Column hwCol = Column.getColumn("InvHardware", "HARDWARE_NAME");
        Criteria crit = new Criteria(hwCol, a_strHWName, QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);

        DataObject dobj = SyMUtil.getPersistence().get(query);

        Row hwRow = dobj.getRow("InvHardware", crit);

        SyMLogger.debug(logger, sourceClass, "getHardwareRow", "Ended method : getHardwareRow(...)");
        return hwRow;
    }

    //This is not implemented
    public Row getSoftwareID(DataObject wmidataDO, int nIndex) throws SyMException {
        return null;
    }

    /**
     * Fetches the category row named "Others" and returns null if it is absent. Unlike the ID
     * methods, it never creates the row.
     */
    public Row getCategoryID() throws Exception {
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Started method : getCategoryID(...)");
        Table table = Table.getTable("InvSWCategory");
        Column categoryCol = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");

        Criteria crit = new Criteria(categoryCol, "Others", QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Query : " + query);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        SyMLogger.debug(logger, sourceClass, "getGroupID", "DOBJ : " + dobj);

        Row swCategoryRow = dobj.getRow("InvSWCategory", crit);
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Row : " + swCategoryRow);
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Ended method : getCategoryID(...)");
        return swCategoryRow;
    }

    /**
     * A null version and "-" are both changed to "--" before matching. All three forms therefore
     * find the same stored row, and callers should store "--" for an unknown version. Both name
     * and version must match.
     */
    public Row getSoftwareRow(String a_strSWName, String a_strSWVersion) throws Exception {
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "Started method : getSoftwareRow(...)");
        Table table = Table.getTable("InvSoftware");
        Column swCol = Column.getColumn("InvSoftware", "SOFTWARE_NAME");
        Column swVersionCol = Column.getColumn("InvSoftware", "SOFTWARE_VERSION");

        if (a_strSWVersion == null) {
            a_strSWVersion = "--";
        } else if (a_strSWVersion.compareTo("-") == 0) {
            a_strSWVersion = "--";
        }

        Criteria crit1 = new Criteria(swCol, a_strSWName, QueryConstants.EQUAL, false);
        Criteria crit2 = new Criteria(swVersionCol, a_strSWVersion, QueryConstants.EQUAL, false);
        crit1 = crit1.and(crit2);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));

        query.setCriteria(crit1);
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "HOLLOWAY --> Query : " + query);
        // Java evaluates the argument first, so the SQL text is generated for this log call at
        // every log level.
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "HOLLOWAY --> Relational Query : " + RelationalAPI.getInstance().getSelectSQL(query));
        DataObject dobj = SyMUtil.getPersistence().get(query);
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "HOLLOWAY --> DataObject : " + dobj);
        Row swRow = dobj.getRow("InvSoftware", crit1);
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "HOLLOWAY --> Row : " + swRow);
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "Ended method : getSoftwareRow(...)");
        return swRow;
    }

    /**
     * Property 0 means "Unknown" and skips the WMI read. Otherwise a missing row gives "-", and a
     * null, empty or "-" value becomes "Unknown". For example, a row whose PROPERTY_VALUE is ""
     * leads to a lookup, and possibly an insert, of "Unknown". Unlike getOSid, exceptions from
     * here propagate unwrapped.
     */
    public Row getManufacturerID(DataObject wmidataDO, int property, int index) throws Exception {

        Row row;
        String strMfgName = null;
        SyMLogger.debug(logger, sourceClass, "getManufacturerID", "Started method : getManufacturerID(...)");

        if (property == 0) {
            strMfgName = "Unknown";
        } else {
            Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
            Criteria crit1 = new Criteria(classidCol, new Integer(property), QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(indexCol, new Integer(index), QueryConstants.EQUAL);
            crit1 = crit1.and(crit2);
            row = wmidataDO.getRow("WMIFetchedValue", crit1);
            if (row != null) {
                strMfgName = (String) row.get("PROPERTY_VALUE");
            } else {
                strMfgName = "-";
            }

            if (strMfgName != null) {
                if (strMfgName.isEmpty() || strMfgName.compareTo("-") == 0) {
                    strMfgName = "Unknown";
                }
            } else {
                strMfgName = "Unknown";
            }
        }
        if (strMfgName != null) {
            Row mfgRow = getManufacturerRow(strMfgName);
            if (mfgRow == null) {
                Row newMfgRow = new Row("InvManufacturer");
                newMfgRow.set("MANUFACTURER_NAME", strMfgName);
                // New manufacturer rows record the insert time in epoch milliseconds as
                // DB_UPDATED_TIME.
                newMfgRow.set("DB_UPDATED_TIME", Long.valueOf(System.currentTimeMillis()));
                SyMLogger.debug(logger, sourceClass, "getManufacturerID", "New Manufacturer is identified : " + strMfgName);
                DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                dobj.addRow(newMfgRow);
                dobj = SyMUtil.getPersistence().add(dobj);
                SyMLogger.debug(logger, sourceClass, "getManufacturerID", "Ended method : getManufacturerID(...)");
                return newMfgRow;
            }
            return mfgRow;
        }

        return null;
    }

    /**
     * Same lookup pattern as the other get...Row helpers, using MANUFACTURER_NAME. Returns null
     * when no row matches.
     */
    public Row getManufacturerRow(String a_strMfgName) throws Exception {
        SyMLogger.debug(logger, sourceClass, "getManufacturerRow", "Ended method : getManufacturerRow(...)");
        Table table = Table.getTable("InvManufacturer");
        Column mfgCol = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");
        Criteria crit = new Criteria(mfgCol, a_strMfgName, QueryConstants.EQUAL, false);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);

        DataObject dobj = SyMUtil.getPersistence().get(query);

        Row mfgRow = dobj.getRow("InvManufacturer", crit);
        SyMLogger.debug(logger, sourceClass, "getManufacturerRow", "Ended method : getManufacturerRow(...)");
        return mfgRow;
    }
}
