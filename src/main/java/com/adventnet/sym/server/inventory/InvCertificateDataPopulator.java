/*
 * Turns a computer's certificate inventory into rows of InvCertificates, InvCertToComputerRel and
 * InvCertToUserRel. There are three entry paths. A static one reads WMI fetched values and writes
 * to the database itself. Two instance paths take agent JSON: a full snapshot and a diff, both
 * keyed by user SID. They only stage rows in the add and update DataObjects held by the
 * InventoryBasePopulator. All paths filter records through isInvalidCertificateData and the store
 * map, find certificates by serial, customer and issuer first in memory and then in the database,
 * and keep ALERT_SENT only while VALID_TO is unchanged.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.DBHandlerFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvCertificateDataPopulator {

    static Logger logger = Logger.getLogger( "InventoryLog" );
    private static String sourceClass = "InvCertificateDataPopulator";

    /**
     * Source of the computer, customer and resource IDs and of the shared add and update
     * DataObjects. Every instance method dereferences it, so it must be set before
     * populateCertificateData(JSONObject, boolean) runs.
     */
    private InventoryBasePopulator inventoryBasePopulator=null;
    
	public void setInventoryBasePopulator(InventoryBasePopulator inventoryBasePopulator) {
		// Only the first non-null value is kept. Once the field holds a populator, later calls are
		// ignored, so one instance stays tied to one InventoryBasePopulator.
		if(this.inventoryBasePopulator==null) {
			this.inventoryBasePopulator = inventoryBasePopulator;
		}
	}
	
    /**
     * Full-scan path for WMI data. It matches each class record against certificates already in
     * dobj, stages new certificate and mapping rows in a local add DataObject, and updates changed
     * certificates in dobj. It then deletes mappings in dobj that no record confirmed and writes
     * both DataObjects. dobj should hold the computer's current certificate rows, since stale
     * mappings are found only among them.
     */
    public static void populateCertificateData(DataObject dobj, DataObject wmidataDO, String strComputer, Long resID, boolean isFirstScan, Long custID, Hashtable certificateHash) throws SyMException {
        String sourceMethod = "populateCertificateData";
        try {
            // The same class ID drives the WMI row filter, the index lookup and the record count
            // below.
            int nClassID = 47;

            // Built before wmidataDO is narrowed on the next step, so the mapping comes from the
            // full WMI data. It maps a record's numeric USER_ID to a user component ID.
            Hashtable<Integer,Long> userMapping = InvWMIDataHandler.getUsersMappingInWmiDO(wmidataDO, resID);
            SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " : Population started for Certificate data!!");

            // Replaces the local reference with only the class rows, so the later getWMIData calls
            // read from this subset.
            wmidataDO = wmidataDO.getDataObject("WMIFetchedValue", new Criteria(Column.getColumn("WMIFetchedValue", "CLASS_ID"), new Integer(47), QueryConstants.EQUAL));
            List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, nClassID);

            // A null index list aborts the scan. An empty list skips the loop and goes straight to
            // the cleanup and write steps.
            if (indexList == null) {
                throw new SyMException(1001, new Exception("Problem in getting certificate indexes for : " + strComputer));
            }

            final Column serialCol = Column.getColumn("InvCertificates", "SERIAL_NUMBER");
            final Column custidCol = Column.getColumn("InvCertificates", "CUSTOMER_ID");
            final Column issuerFNCol = Column.getColumn("InvCertificates", "ISSUER_FULL_NAME");

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Total No. of Certificates present in WMI data for : " + strComputer + " are : " + indexList.size());
            // Collects CERT_REL_IDs of existing mappings confirmed by this scan. Any
            // InvCertToComputerRel row in dobj outside this list is deleted after the loop.
            List<Long> proccessedCertRelIDs = new ArrayList<>();
            // Store short name to CERTIFICATE_STORE_ID, loaded from the database.
            final HashMap<String, Integer> certStoreMap = getCertificateStoreMap(dobj);
            // Stores turned off for this customer. Records in them are skipped, so their existing
            // mappings are never marked processed and fall to the cleanup delete.
            final HashSet<Integer> disabledStores = InvCertificateUtils.getInstance().getStoresForCustomer(custID, false);
            // Holds only new rows. It is written with add after dobj is updated, so its rows are
            // outside the stale-mapping delete.
            DataObject certificateAddDO = (DataObject) new WritableDataObject();

            for (final Integer integer : indexList) {
                int index = integer;
                JSONObject certificateData = InvWMIDataHandler.getWMIData(wmidataDO, index);

                if (certificateData != null) {
                    // Field keys are numeric IDs held as strings. A missing field becomes an empty
                    // string and is rejected by the check below.
                    String serialNumber = certificateData.optString(String.valueOf(4701), "");
                    String store = certificateData.optString(String.valueOf(4702), "");
                    String issuerFullName = certificateData.optString(String.valueOf(4705), "");
                    // The validator treats its three arguments alike, so passing store before
                    // issuer here does not change the result.
                    if(isInvalidCertificateData(serialNumber,store,issuerFullName) ) {
                    	SyMLogger.info(logger, sourceClass, sourceMethod, "Skipping index." + index);
                        continue;
                    }
                        		
                    // Unknown short names are skipped because the mapping row needs a store ID.
                    if (!certStoreMap.containsKey(store)) {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate store with store short name: " + store + " not found in DB. Skipping");
                        continue;
                    }
                    final Integer storeID = certStoreMap.get(store);
                    if (disabledStores.contains(storeID)) {
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate store with ID: " + storeID + " is disabled. Skipping");
                        continue;
                    }

                    // USER_ID must be present and numeric, or getString or valueOf throws and the
                    // whole scan fails through the outer catch. A user not found in the mapping
                    // leaves userCompID at -1, and no user relation is made.
                    Integer userID = Integer.valueOf(certificateData.getString("USER_ID"));
                    Long userCompID = -1L;
                    Boolean isUserData = userMapping.containsKey(userID);
                    if (isUserData) {
                        userCompID = userMapping.get(userID);
                    }
                    // Looks in dobj first and then among rows staged earlier in this scan. A
                    // certificate reported in two stores or for two users is therefore created
                    // only once.
                    Row certificateRowInDB = getCertificateRowInDO(dobj, certificateAddDO, serialNumber, issuerFullName, custID);
                    Row certificateToUserRel = null;
                    // Not in memory: fetch by serial from the database, narrow to this customer
                    // and issuer, and merge into dobj. This lets the later updateRow and mapping
                    // lookups find the rows there.
                    if (certificateRowInDB == null) {
                        DataObject certDO = InvDBUtil.getCertificateDOFromDB(serialNumber);
                        if (certDO != null && !certDO.isEmpty()) {
                            Criteria crit = new Criteria(serialCol, (Object)serialNumber, QueryConstants.EQUAL, false);
                            crit = crit.and(new Criteria(custidCol, (Object)custID, QueryConstants.EQUAL));
                            crit = crit.and(new Criteria(issuerFNCol, (Object)issuerFullName, QueryConstants.EQUAL));
                            certificateRowInDB = certDO.getRow("InvCertificates", crit);
                            dobj.merge(certDO);
                        }
                    }
                    // Still not found means a new certificate. Its generated CERTIFICATE_ID is
                    // copied into the computer mapping, whose CERT_REL_ID is copied into the user
                    // mapping, so the rows must be built in this order.
                    if (certificateRowInDB == null) {
                        certificateRowInDB = constructCertificateRow(certificateData, custID);
                        certificateAddDO.addRow(certificateRowInDB);
                        final Row certificateToComputerRel = createCertToCompRelRow(resID, storeID, certificateRowInDB);
                        certificateAddDO.addRow(certificateToComputerRel);
                        if (isUserData) {
                            certificateToUserRel = createCertToUserRelRow(certificateToComputerRel, userCompID);
                            certificateAddDO.addRow(certificateToUserRel);
                        }
                    } else {
                        // Existing certificate: a fresh row built from the record takes over the
                        // stored ID, so updateRow replaces the stored values.
                        final Long certID = Long.parseLong(certificateRowInDB.get("CERTIFICATE_ID").toString());
                      
                        final Row certificateRow = constructCertificateRow(certificateData, custID);
                        certificateRow.set("CERTIFICATE_ID", (Object)certID);
                        
                        // Keep the alert state when the expiry date has not changed
                        final Long oldExpiryDate = (Long)certificateRowInDB.get("VALID_TO");
                        final Long newExpiryDate = (Long)certificateRow.get("VALID_TO");
                        // Example: stored and new VALID_TO both 1700 keep the stored ALERT_SENT. A
                        // renewed certificate with VALID_TO 1800 gets no ALERT_SENT from the old
                        // row.
                        if (Objects.equals(oldExpiryDate, newExpiryDate)) {
                            certificateRow.set("ALERT_SENT", certificateRowInDB.get("ALERT_SENT"));
                        }
                        // Only rows already in dobj are updated. A match found in certificateAddDO
                        // was staged earlier in this scan and stays as first built.
                        if (dobj.getRow("InvCertificates", new Criteria(Column.getColumn("InvCertificates", "CERTIFICATE_ID"), (Object)certID, QueryConstants.EQUAL)) != null) {
                            dobj.updateRow(certificateRow);
                        }

                        // Searches dobj for a mapping of this computer, store and certificate. It
                        // must also match the user, or have no user relation when the record has
                        // no user.
                        Row certificateToComputerRel = getCertToCompRelRow(dobj, resID, userCompID, storeID, certID, isUserData);

                        // No matching mapping: add one that points at the existing certificate.
                        if (certificateToComputerRel == null) {
                            certificateToComputerRel = createCertToCompRelRow(resID, storeID, certificateRowInDB);
                            certificateAddDO.addRow(certificateToComputerRel);
                            if (isUserData) {
                                certificateToUserRel = createCertToUserRelRow(certificateToComputerRel, userCompID);
                                certificateAddDO.addRow(certificateToUserRel);
                            }
                        } else {
                            // Marks the existing mapping as still present so the cleanup keeps it.
                            proccessedCertRelIDs.add(Long.parseLong(certificateToComputerRel.get("CERT_REL_ID").toString()));
                        }
                    }
                }
            }

            // Mappings that were not seen in this scan are removed
            final Criteria delCriteria = new Criteria(Column.getColumn("InvCertToComputerRel", "CERT_REL_ID"), proccessedCertRelIDs.toArray(), QueryConstants.NOT_IN);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject to before delete rows : {0}", new Object[] { dobj });
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Processed certificate IDs : " + proccessedCertRelIDs);
            // Acts on dobj before it is written, so the database update below removes these
            // mappings. Mappings created in this scan live in certificateAddDO and are untouched.
            dobj.deleteRows("InvCertToComputerRel", delCriteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, " Deleting removed Certificates mapping!! ");
            // dobj is written before certificateAddDO, so deletions and updates reach the database
            // before new certificates and mappings are added.
            DBHandlerFactoryProvider.getDBHandler().update(dobj);
            if (certificateAddDO != null && !certificateAddDO.isEmpty()) {
                SyMUtil.getPersistence().add(certificateAddDO);
            }
            // Counts every record of the class, including those skipped above.
            InvLogger.getInstance().addDataToNestedObject(InventoryDataPopulator.recordCounts, Integer.toString(nClassID), indexList.size());
        } catch (Exception e) {
            // Any failure in the loop is logged and rethrown as SyMException 1001 before either
            // DataObject is written.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Certificate data for : " + strComputer, e);
            throw new SyMException(1001, e);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " : Population ended for Certificate data!!");
    }

    /**
     * Reads every InvCertificateStores row from the database and maps STORE_SHORT_NAME to
     * CERTIFICATE_STORE_ID. A null or empty result gives an empty map, and callers then skip every
     * record as an unknown store. A duplicate short name keeps the ID of the last row read.
     * Failures are logged and rethrown as SyMException 1001.
     */
    private static HashMap<String, Integer> getCertificateStoreMap(final DataObject dobj) throws SyMException {
        final String sourceMethod = "getCertificateStoresDO";
        final HashMap<String, Integer> storeMap = new HashMap<String, Integer>();
        try {
            final DataObject storeDO = InvDBUtil.getCertificateStoresDO();
            if (storeDO != null && !storeDO.isEmpty()) {
                Iterator storeRows = storeDO.getRows("InvCertificateStores");
                while (storeRows != null && storeRows.hasNext()) {
                    final Row row = (Row) storeRows.next();
                    final String shortName = (String)row.get("STORE_SHORT_NAME");
                    final Integer storeID = (Integer)row.get("CERTIFICATE_STORE_ID");
                    storeMap.put(shortName, storeID);
                }
            }
        }
        catch (Exception ex) {
            SyMLogger.error(InvCertificateDataPopulator.logger, InvCertificateDataPopulator.sourceClass, sourceMethod, "Exception while getting Certificate stores.", ex);
            throw new SyMException(1001, ex);
        }
        return storeMap;
    }

    /**
     * Links a computer mapping to a user component by copying its CERT_REL_ID, so the computer
     * mapping row must be built first. The row is returned, not added anywhere.
     */
    private static Row createCertToUserRelRow(Row certToCompRelRow, Long userCompID) {
        Row certToUserRelRow = new Row("InvCertToUserRel");
        certToUserRelRow.set("CERT_REL_ID", certToCompRelRow.get("CERT_REL_ID"));
        certToUserRelRow.set("USER_COMPONENT_ID", userCompID);
        return certToUserRelRow;
    }

    /**
     * Builds the mapping of a certificate to a computer in one store. CERTIFICATE_ID is copied
     * from the certificate row, so that row must already carry its ID.
     */
    private static Row createCertToCompRelRow(Long resID, Integer storeID, Row certificateRow) {
        Row certToCompRelRow = new Row("InvCertToComputerRel");
        certToCompRelRow.set("COMPUTER_ID", resID);
        certToCompRelRow.set("STORE_ID", storeID);
        certToCompRelRow.set("CERTIFICATE_ID", certificateRow.get("CERTIFICATE_ID"));
        return certToCompRelRow;
    }

    /**
     * Finds the existing computer mapping for the given computer, store and certificate in dobj,
     * then chooses by user. With user data it takes the mapping whose InvCertToUserRel row has
     * userCompID; without, the first mapping that has no user relation. It returns null when dobj
     * is null or empty, when nothing fits, or when a lookup throws (which is logged). Callers read
     * null as "create a new mapping".
     */
    private static Row getCertToCompRelRow(DataObject dobj, Long resID, Long userCompID, Integer store, Long certID, Boolean isUserData) {
        String sourceMethod = "getCertToCompRelRow";
        try {
            final Column compCol = Column.getColumn("InvCertToComputerRel", "COMPUTER_ID");
            Criteria crit = new Criteria(compCol, (Object)resID, QueryConstants.EQUAL, false);

            final Column storeCol = Column.getColumn("InvCertToComputerRel", "STORE_ID");
            final Criteria crit2 = new Criteria(storeCol, (Object)store, QueryConstants.EQUAL);

            final Column certCol = Column.getColumn("InvCertToComputerRel", "CERTIFICATE_ID");
            final Criteria crit3 = new Criteria(certCol, (Object)certID, QueryConstants.EQUAL);

            // Built only for user lookups and left null otherwise, in which case it is never used.
            final Column userCol = Column.getColumn("InvCertToUserRel", "USER_COMPONENT_ID");
            Criteria userCrit = null;
            if (isUserData) {
                userCrit = new Criteria(userCol, (Object)userCompID, QueryConstants.EQUAL);
            }
            Row certToCompRelRow = null;

            if (dobj == null || dobj.isEmpty()) {
                return certToCompRelRow;
            }
            final ArrayList<Long> certRelIDs = new ArrayList<Long>();
            // Gathers every mapping ID for the triple. Several can exist when more than one user
            // has the same certificate in the same store on this computer.
            for (Iterator certToCompRelRows = dobj.getRows("InvCertToComputerRel", crit.and(crit2).and(crit3)); certToCompRelRows != null && certToCompRelRows.hasNext(); certToCompRelRow = null) {
                final Row row = (Row) certToCompRelRows.next();
                certRelIDs.add((Long) row.get("CERT_REL_ID"));
            }
            if (certRelIDs.isEmpty()) {
                return certToCompRelRow;
            }
            if (!isUserData) {
                // Without user data, pick the first mapping that has no user relation
                for (final Long certRelID : certRelIDs) {
                    // Example: mappings 5 (with a user relation) and 6 (without one) make this
                    // loop return mapping 6.
                    crit = new Criteria(Column.getColumn("InvCertToUserRel", "CERT_REL_ID"), certRelID, QueryConstants.EQUAL);
                    final Row certToUserRelRow = dobj.getRow("InvCertToUserRel", crit);
                    if (certToUserRelRow == null) {
                        crit = new Criteria(Column.getColumn("InvCertToComputerRel", "CERT_REL_ID"), certRelID, QueryConstants.EQUAL);
                        certToCompRelRow = dobj.getRow("InvCertToComputerRel", crit);
                        return certToCompRelRow;
                    }
                }
            } else {
                // Matches any collected ID whose user relation has this user component. The first
                // such user row decides which mapping is returned.
                crit = new Criteria(Column.getColumn("InvCertToUserRel", "CERT_REL_ID"), certRelIDs.toArray(), QueryConstants.IN);
                final Row certToUserRelRow = dobj.getRow("InvCertToUserRel", crit.and(userCrit));
                if (certToUserRelRow != null) {
                    crit = new Criteria(Column.getColumn("InvCertToComputerRel", "CERT_REL_ID"), certToUserRelRow.get("CERT_REL_ID"), QueryConstants.EQUAL);
                    certToCompRelRow = dobj.getRow("InvCertToComputerRel", crit);
                }
            }
            // Stays null when no mapping fits, for example without user data when every mapping
            // has a user relation.
            return certToCompRelRow;
        }
        catch (Exception ex) {
            SyMLogger.error(InvCertificateDataPopulator.logger, InvCertificateDataPopulator.sourceClass, sourceMethod, "Exception while getting Certificate row.", ex);
            return null;
        }
    }

    /**
     * Looks up a certificate by serial, customer and issuer, first in dobj and then in
     * certificateAddDo; either may be null or empty. It returns null when neither holds a match or
     * when a lookup throws (which is logged), so a failed lookup looks like a new certificate to
     * callers.
     */
    private static Row getCertificateRowInDO(final DataObject dobj, final DataObject certificateAddDo, final String serialNumber, final String issuerFullName, final Long custID) {
        final String sourceMethod = "getCertificateRowInDO";
        try {
            final Column serialCol = Column.getColumn("InvCertificates", "SERIAL_NUMBER");
            final Criteria crit = new Criteria(serialCol, (Object)serialNumber, QueryConstants.EQUAL, false);
            final Column custidCol = Column.getColumn("InvCertificates", "CUSTOMER_ID");
            final Criteria crit2 = new Criteria(custidCol, (Object)custID, QueryConstants.EQUAL);
            final Column issuerFNCol = Column.getColumn("InvCertificates", "ISSUER_FULL_NAME");
            final Criteria crit3 = new Criteria(issuerFNCol, (Object)issuerFullName, QueryConstants.EQUAL);
            Row certRow = null;
            if (dobj != null && !dobj.isEmpty()) {
                certRow = dobj.getRow("InvCertificates", crit.and(crit2).and(crit3));
            }
            if (certRow == null && certificateAddDo != null && !certificateAddDo.isEmpty()) {
                certRow = certificateAddDo.getRow("InvCertificates", crit.and(crit2).and(crit3));
            }
            return certRow;
        }
        catch (Exception ex) {
            SyMLogger.error(InvCertificateDataPopulator.logger, InvCertificateDataPopulator.sourceClass, sourceMethod, "Exception while getting Certificate row.", ex);
            return null;
        }
    }

    /**
     * Builds a new InvCertificates row from one record whose keys are numeric field IDs as
     * strings. Text fields default to "--" when absent. VALID_FROM, VALID_TO and public key length
     * use get, so a missing key throws, but an empty or non-digit value stores 0. STATUS is parsed
     * without that guard, so a non-numeric status fails. Every failure is logged and rethrown as
     * SyMException 1001.
     */
    private static Row constructCertificateRow(final JSONObject certificateData, final Long customerID) throws SyMException {
        try {
            final Row row = new Row("InvCertificates");
            
            row.set("ISSUED_TO", certificateData.optString(String.valueOf(4703), "--"));
            row.set("ISSUED_BY", certificateData.optString(String.valueOf(4704), "--"));
            row.set("FRIENDLY_NAME", certificateData.optString(String.valueOf(4706), "--"));
            row.set("SERIAL_NUMBER", certificateData.optString(String.valueOf(4701), "--"));
            row.set("VERSION", certificateData.optString(String.valueOf(4709), "--"));
            row.set("SIGN_ALGORITHM", certificateData.optString(String.valueOf(4710), "--"));
            row.set("SIGN_HASH_ALGORITHM", certificateData.optString(String.valueOf(4715), "--"));
            row.set("SIGN_ALGORITHM_OID", certificateData.optString(String.valueOf(4711), "--"));
            row.set("ISSUER_FULL_NAME", certificateData.optString(String.valueOf(4705), "--"));
            String date = certificateData.get(String.valueOf(4707)).toString();
            // isNumeric accepts only digits, so "", "-1" and "1.5" all store 0. A digit string too
            // long for a long still makes parseLong throw.
            if (StringUtils.isEmpty(date) || !StringUtils.isNumeric(date)) {
                date = "0";
            }
            row.set("VALID_FROM", Long.parseLong(date));
            date = certificateData.get(String.valueOf(4708)).toString();
            if (StringUtils.isEmpty(date) || !StringUtils.isNumeric(date)) {
                date = "0";
            }
            row.set("VALID_TO", Long.parseLong(date));
            final String status = certificateData.get(String.valueOf(4713)).toString();
            row.set("STATUS", Integer.parseInt(status));
            row.set("SUBJECT", certificateData.optString(String.valueOf(4716), "--"));
            String length = certificateData.get(String.valueOf(4714)).toString();
            if (StringUtils.isEmpty(length) || !StringUtils.isNumeric(length)) {
                length = "0";
            }
            row.set("PUBLIC_KEY_LENGTH", Integer.parseInt(length));
            row.set("CERTIFICATE_TYPE", certificateData.optString(String.valueOf(4712), "--"));
            row.set("CUSTOMER_ID", customerID);
            // Fills the row's generated values before it is returned. Callers copy its
            // CERTIFICATE_ID into mapping rows straight away.
            DataAccess.generateValues(row);
            return row;
        }
        catch (Exception e) {
            SyMLogger.error(InvCertificateDataPopulator.logger, InvCertificateDataPopulator.sourceClass, "constructCertificateRow", "Exception while Constructing Certificate Row", e);
            throw new SyMException(1001, e);
        }
    }
    
    /**
     * Entry point for agent-reported data. It loads this computer's stored class rows, then runs
     * the diff path or, for a full report, the snapshot path with the object under key "47". A
     * full report without that key does nothing. Any failure, including a missing populator, is
     * rethrown as SyMException 1001.
     */
    public void populateCertificateData(JSONObject inventoryData, boolean isDiffData) throws SyMException {
		String sourceMethod = "populateCertificateData";
		try {

			// Loaded once and passed to both paths, which merge it into the shared update
			// DataObject.
			DataObject certificateDO = InvDBUtil.getInventoryDataInDB(inventoryBasePopulator.getInventoryDataPopulator().getComputerName(),
					inventoryBasePopulator.getInventoryDataPopulator().getResourceID(), 47,
					inventoryBasePopulator.getInventoryDataPopulator().getCustomerID(), false);
			if (isDiffData) {
				populateCertificateDiffData(inventoryData, certificateDO);
			} else {
				if (inventoryData.has(String.valueOf(47))) {
					populateCertificateData(certificateDO,
							inventoryData.getJSONObject(String.valueOf(47)));
				}
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating certificate details...");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating certificate diff data : ", e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Applies a diff report section by section. certificateDO is merged into the shared update
	 * DataObject at most once, tracked by isMerged. The merge happens before the first section
	 * that has entries, or at the end if none did, so deletes and updates act on rows held there.
	 * Rows are only staged here; persisting the add and update DataObjects is left to their owner.
	 */
	private void populateCertificateDiffData(JSONObject inventoryData, DataObject certificateDO) throws SyMException {
		String sourceMethod = "populateCertificateDiffData";
		boolean isMerged = false;
		// Fetched outside the try, so a failure here is not wrapped into SyMException.
		ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(47);
		try {
			// Counts every record in every section, including ones later skipped.
			int recordCounts = 0;

			JSONObject certificateData = inventoryData.optJSONObject(Integer.toString(47));

			if (certificateData != null) {
				// The SID list cache is cleared and mapUserComponent is run before
				// userComponentMapping is read from the cache. A missing cache becomes an empty
				// table.
				ApiFactoryProvider.getCacheAccessAPI().removeCache("sidList", 2);
				inventoryBasePopulator.getInvSystemUsersDataPopulator().mapUserComponent();
				Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping", 2);
				if (userComponentMapping == null) {
					userComponentMapping = new Hashtable();
				}
				
				
				final HashMap<String, Integer> certStoreMap = getCertificateStoreMap(certificateDO);
				final HashSet<Integer> disabledStores = InvCertificateUtils.getInstance().getStoresForCustomer(inventoryBasePopulator.getInventoryDataPopulator().getCustomerID(),false);
				// "0" holds added, "1" removed and "2" updated certificates, keyed by user SID
				if (certificateData.has("0")) {
					JSONObject addedCertificates = certificateData.optJSONObject("0");
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added certificates");
					// Only a non-empty section triggers the merge. isMerged stops later sections
					// from merging the same rows again.
					if (addedCertificates != null && addedCertificates.length() > 0) {
						inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().merge(certificateDO);
						isMerged = true;
						Iterator sidIte = addedCertificates.keys();
						while (sidIte.hasNext()) {
							String sid = (String) sidIte.next();
							// Every SID must be in the mapping. A missing one makes toString throw
							// outside the per-record catch, and the outer catch fails the whole
							// diff.
							Long userCompID = Long.parseLong(userComponentMapping.get(sid).toString());
							JSONArray certificatesForSID = addedCertificates.optJSONArray(sid);
							if (certificatesForSID != null) {
								int noOfCert = certificatesForSID.length();
								recordCounts += noOfCert;
								for (int i = 0; i < noOfCert; i++) {
									try {
										JSONObject certificate = certificatesForSID.getJSONObject(i);
										// i is the record's position within this SID's array and
										// is passed on to createInvRowByClassID.
										addCertificateData(certificateDO, certificate, columnsList, i, userCompID, certStoreMap, disabledStores);
									} catch (NullPointerException e) {
										SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding software details : ", e);
									}
								}
							}
						}
					}
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Added certificates populated");
				}

				if (certificateData.has("1")) {
					JSONObject removedCertificates = certificateData.optJSONObject("1");
					if (removedCertificates != null) {
						// Here the count is of SIDs; the same variable is reused below for each
						// SID's record count.
						int noOfCert = removedCertificates.length();
						if (noOfCert > 0) {
							if (!isMerged) {
								inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().merge(certificateDO);
								isMerged = true;
							}

							SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed certificates");

							Iterator sidIte = removedCertificates.keys();
							while (sidIte.hasNext()) {
								String sid = (String) sidIte.next();
								Long userCompID = Long.parseLong(userComponentMapping.get(sid).toString());
								JSONArray certificatesForSID = removedCertificates.optJSONArray(sid);
								if (certificatesForSID != null) {
									noOfCert = certificatesForSID.length();
									recordCounts += noOfCert;
									for (int i = 0; i < noOfCert; i++) {
										try {
											JSONObject certificate = certificatesForSID.getJSONObject(i);
											// Removal drops only the matching computer mapping;
											// the certificate row stays.
											deleteCertificateData(certificateDO, certificate, userCompID, certStoreMap, disabledStores);
										} catch (NullPointerException e) {
											SyMLogger.error(logger, sourceClass, sourceMethod,
													"NullPointerException occurred while adding software details : ", e);
										}
									}
								}
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed removing certificates");
					}
				}

				if (certificateData.has("2")) {
					JSONObject updatedCertificates = certificateData.optJSONObject("2");
					if (updatedCertificates != null && updatedCertificates.length() > 0) {
						if (!isMerged) {
							inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().merge(certificateDO);
							isMerged = true;
						}

						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate updated certificates");
						Iterator sidIte = updatedCertificates.keys();
						while (sidIte.hasNext()) {
							// Updates touch only the InvCertificates row, so the SID's user
							// component is not looked up in this section.
							String sid = (String) sidIte.next();
							JSONArray certificatesForSID = updatedCertificates.optJSONArray(sid);
							if (certificatesForSID != null) {
								int noOfCert = certificatesForSID.length();
								recordCounts += noOfCert;
								for (int i = 0; i < noOfCert; i++) {
									try {
										JSONObject certificate = certificatesForSID.getJSONObject(i);
										updateCertificateData(certificate, columnsList, i, certificateDO);
									} catch (NullPointerException e) {
										SyMLogger.error(logger, sourceClass, sourceMethod,
												"NullPointerException occurred while adding software details : ", e);
									}
								}
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating updated certificates");
					}
				}

				// Makes sure the stored rows reach the update DataObject even when no section had
				// entries.
				if (!isMerged) {
					inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().merge(certificateDO);
					isMerged = true;
				}
				InvLogger.getInstance().addDataToNestedObject(InventoryDataPopulator.recordCounts, Integer.toString(47), recordCounts);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for certificate from agent");
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "certificate data merged to update DataObject" + isMerged);

		} catch (JSONException e) {
			// Each failure type is logged with its own message and rethrown as SyMException 1001.
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating certificate data : ", e);
			throw new SyMException(1001, e);
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
			throw new SyMException(1001, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating certificate data : ", e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Stages one added record. It skips the record if invalid, in an unknown or disabled store, or
	 * already mapped on this computer for the same store and user. Otherwise it adds to the shared
	 * add DataObject the certificate row (when none is stored), a computer mapping and, for a
	 * user, a user mapping. Only DataAccessException is rethrown; other exceptions are logged and
	 * the record is dropped.
	 */
	private void addCertificateData(DataObject certificateDO, JSONObject certificate, ArrayList columnsList, int i, Long userCompID, final HashMap<String, Integer> certStoreMap, final HashSet<Integer> disabledStores) throws SyMException {
		String sourceMethod = "addCertificateData";
		try {
			if (certificate != null) {
				final Column serialCol = Column.getColumn("InvCertificates", "SERIAL_NUMBER");
	            final Column custidCol = Column.getColumn("InvCertificates", "CUSTOMER_ID");
	            final Column issuerFNCol = Column.getColumn("InvCertificates", "ISSUER_FULL_NAME");
	            final String serialNumber = InventoryDataHandler.getValueFromJSONObject(certificate, 4701);
	            final String issuerFullName = InventoryDataHandler.getValueFromJSONObject(certificate, 4705);

                final String store = InventoryDataHandler.getValueFromJSONObject(certificate, 4702);
                
                // The three values are checked the same way, so their order here does not affect
                // the result.
                if(isInvalidCertificateData(serialNumber, issuerFullName,store)) {
                	return;
                }
                if (!certStoreMap.containsKey(store)) {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate store with store short name: " + store + " not found in DB. Skipping");
                    return;
                }
                final Integer storeID = certStoreMap.get(store);
                if (disabledStores.contains(storeID)) {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate store with ID: " + storeID + " is disabled. Skipping");
                    return;
                }
                
                // Searches certificateDO only, not the add DataObject, so certificates staged
                // earlier in the same diff are not found here.
                Row certificateRow = getCertificateRowInDO(certificateDO, null, serialNumber, issuerFullName, inventoryBasePopulator.getInventoryDataPopulator().getCustomerID());
                if (certificateRow == null) {
                    final DataObject certDO = InvDBUtil.getCertificateDOFromDB(serialNumber);
                    if (certDO != null && !certDO.isEmpty()) {
                        Criteria crit = new Criteria(serialCol, (Object)serialNumber, QueryConstants.EQUAL, false);
                        crit = crit.and(new Criteria(custidCol, (Object)inventoryBasePopulator.getInventoryDataPopulator().getCustomerID(), QueryConstants.EQUAL));
                        crit = crit.and(new Criteria(issuerFNCol, (Object)issuerFullName, QueryConstants.EQUAL));
                        certificateRow = certDO.getRow("InvCertificates", crit);
                        // Merged into certificateDO so the mapping check below can see rows
                        // fetched from the database.
                        certificateDO.merge(certDO);
                    }
                }
                // Unboxes userCompID, so it must not be null; a value of 0 is treated as no user.
                boolean isUserData = (userCompID != 0);
                if (certificateRow != null) {
                    Row certToCompRelRow = getCertToCompRelRow(certificateDO, inventoryBasePopulator.getInventoryDataPopulator().getResourceID(), userCompID, storeID, (Long)certificateRow.get("CERTIFICATE_ID"), isUserData);
                    if (certToCompRelRow != null) {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate with serial number and issuer full name already present. Skipping");
                        return;
                    }
                }
                
				if (certificateRow == null) {
					// New rows come from the generic class row builder rather than
					// constructCertificateRow, with the customer set afterwards.
					certificateRow = (Row) inventoryBasePopulator.getInventoryDataHandler().createInvRowByClassID(certificate,
							47, columnsList, i);
					certificateRow.set("CUSTOMER_ID",
							inventoryBasePopulator.getInventoryDataPopulator().getCustomerID());
					inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO()
							.addRow(certificateRow);
				}
     			
				// The mapping is added even when the certificate row already existed, as long as
				// no mapping for this computer, store and user was found above.
				Row certToCompRelRow = createCertToCompRelRow(inventoryBasePopulator.getInventoryDataPopulator().getResourceID(), storeID, certificateRow);
				inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO().addRow(certToCompRelRow);

				if (isUserData) {
					Row certToUserRelRow = createCertToUserRelRow(certToCompRelRow, userCompID);
					inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO().addRow(certToUserRelRow);
				}
			}
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
			throw new SyMException(1001, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating certificate data : ", e);
		}

	}

	/**
	 * Stages removal of one computer mapping in the shared update DataObject. The certificate and
	 * mapping are found in certificateDO, which the caller has already merged into the update
	 * DataObject, so deleteRow acts on a row held there. Invalid records, unknown or disabled
	 * stores, unknown certificates and missing mappings are skipped; the certificate row is kept.
	 */
	private void deleteCertificateData(DataObject certificateDO, JSONObject certificate, Long userCompID, final HashMap<String, Integer> certStoreMap, final HashSet<Integer> disabledStores) throws SyMException {
		String sourceMethod = "deleteCertificateData";
		if (certificate != null) {
			final String serialNumber = InventoryDataHandler.getValueFromJSONObject(certificate, 4701);
            final String issuerFullName = InventoryDataHandler.getValueFromJSONObject(certificate, 4705);
            final String store = InventoryDataHandler.getValueFromJSONObject(certificate, 4702);

            if(isInvalidCertificateData(serialNumber, issuerFullName, store)) {
            	return;
            }
            if (!certStoreMap.containsKey(store)) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate store with store short name: " + store + " not found in DB. Skipping");
                return;
            }
            final Integer storeID = certStoreMap.get(store);
            if (disabledStores.contains(storeID)) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate store with ID: " + storeID + " is disabled. Skipping");
                return;
            }
			
            Row certificateRow = getCertificateRowInDO(certificateDO, null, serialNumber, issuerFullName, inventoryBasePopulator.getInventoryDataPopulator().getCustomerID());
			// With user data the mapping must carry this user's relation. Without it, only a
			// mapping with no user relation qualifies.
			boolean isUserData = (userCompID != 0);
			if(certificateRow != null) {
				Row certToCompRelRow = getCertToCompRelRow(certificateDO, inventoryBasePopulator.getInventoryDataPopulator().getResourceID(), userCompID, storeID, (Long)certificateRow.get("CERTIFICATE_ID"), isUserData);
				if(certToCompRelRow == null) {
					SyMLogger.info(logger, sourceClass, sourceMethod, "Certificate mapping not found. Skipping");
					return;
				}
				try {
					inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().deleteRow(certToCompRelRow);
				} catch (DataAccessException e) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
					throw new SyMException(1001, e);
				}
			}
		}
	}

	/**
	 * Rewrites a stored certificate with the reported values. The built row takes the stored
	 * CERTIFICATE_ID and CUSTOMER_ID and keeps ALERT_SENT only when VALID_TO is unchanged. The
	 * store is validated but not looked up in the store map, so disabled stores do not block
	 * updates. A certificate not in certificateDO, or a null built row, stages nothing.
	 */
	private void updateCertificateData(JSONObject certificate, ArrayList columnsList, int i, DataObject certificateDO) throws SyMException {
		String sourceMethod = "updateCertificateData";
		if (certificate != null) {
			final String serialNumber = InventoryDataHandler.getValueFromJSONObject(certificate, 4701);
            final String issuerFullName = InventoryDataHandler.getValueFromJSONObject(certificate, 4705);
            final String store = InventoryDataHandler.getValueFromJSONObject(certificate, 4702);
            if(isInvalidCertificateData(serialNumber,issuerFullName,store)) {
            	return;
            }
            Row certRowInDB = getCertificateRowInDO(certificateDO, null, serialNumber, issuerFullName, inventoryBasePopulator.getInventoryDataPopulator().getCustomerID());
			
			Row newCertRow = (Row) inventoryBasePopulator.getInventoryDataHandler().createInvRowByClassID(certificate, 47, columnsList, i);
			if(certRowInDB != null && newCertRow != null) {
				// Copying the key makes updateRow target the stored row rather than a new one.
				newCertRow.set("CERTIFICATE_ID", certRowInDB.get("CERTIFICATE_ID"));
	            newCertRow.set("CUSTOMER_ID", certRowInDB.get("CUSTOMER_ID"));
	            final Long oldExpiryDate = (Long)certRowInDB.get("VALID_TO");
	            final Long newExpiryDate = (Long)newCertRow.get("VALID_TO");
	            if (Objects.equals(oldExpiryDate, newExpiryDate)) {
	                newCertRow.set("ALERT_SENT", certRowInDB.get("ALERT_SENT"));
	            }
				try {
					inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().updateRow(newCertRow);
				} catch (DataAccessException e) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
					throw new SyMException(1001, e);
				}
			}
		}
	}
	
	/**
	 * Rejects a record when any of serial, issuer or store is null, empty or "--", the value
	 * constructCertificateRow writes for absent text fields. All three are tested alike, so
	 * argument order does not matter. Each rejection is logged once at info level.
	 */
	private static boolean isInvalidCertificateData(String serialNumber, String issuerFullName, String store) {
		String sourceMethod = "isValidCertificateData";
		boolean isInvalid = false;
		if(serialNumber == null || issuerFullName == null ||  store == null || serialNumber.equalsIgnoreCase("--") || serialNumber.equalsIgnoreCase("")
				||store.equalsIgnoreCase("--") || store.equalsIgnoreCase("") || issuerFullName.equalsIgnoreCase("--") || issuerFullName.equalsIgnoreCase("")) {
			isInvalid = true;
		}
		
		if(isInvalid) {
			SyMLogger.info(logger, sourceClass, sourceMethod, "Empty serial number/Issuer full name/store received. Skipping.");
		}

		return isInvalid;	
	}

	/**
	 * Snapshot path: each user SID maps to the full list of certificate records seen for that
	 * user. Each valid record is matched against the update and add DataObjects and then the
	 * database. It is then either staged as new with both mappings or updated in place.
	 * Afterwards, mappings in the update DataObject that no record confirmed are deleted. Rows are
	 * only staged here, not written.
	 */
	private void populateCertificateData(DataObject certificateDO, JSONObject certificateData) throws SyMException {
		String sourceMethod = "populateCertificateData";
		try {
			if (certificateData != null) {
				int recordCounts = 0;
				// An empty stored set is not merged; the update DataObject then gets certificate
				// rows only through the database fallback below.
				if(certificateDO != null && !certificateDO.isEmpty()) {
					inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().merge(certificateDO);
				}
				
				ApiFactoryProvider.getCacheAccessAPI().removeCache("sidList", 2);
				inventoryBasePopulator.getInvSystemUsersDataPopulator().mapUserComponent();
				Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping", 2);
				
				if (userComponentMapping == null) {
					userComponentMapping = new Hashtable();
				}
				
                final Column serialCol = Column.getColumn("InvCertificates", "SERIAL_NUMBER");
                final Column custidCol = Column.getColumn("InvCertificates", "CUSTOMER_ID");
                final Column issuerFNCol = Column.getColumn("InvCertificates", "ISSUER_FULL_NAME");
                final Long custID = inventoryBasePopulator.getInventoryDataPopulator().getCustomerID();
                final HashMap<String, Integer> certStoreMap = getCertificateStoreMap(certificateDO);
				final HashSet<Integer> disabledStores = InvCertificateUtils.getInstance().getStoresForCustomer(inventoryBasePopulator.getInventoryDataPopulator().getCustomerID(),false);

				Iterator sidIte = certificateData.keys();
				List<Long> proccessedCertRelIDs = new ArrayList<Long>();
				while (sidIte.hasNext()) {
					String sid = (String) sidIte.next();
					// Every SID must be in the mapping; a missing one makes toString throw, and
					// the outer catch fails the whole snapshot.
					Long userCompID = Long.parseLong(userComponentMapping.get(sid).toString());
					JSONArray certificatesForSID = certificateData.optJSONArray(sid);

					if (null != certificatesForSID) {
						int noOfCert = certificatesForSID.length();
						recordCounts += noOfCert;
						for (int i = 0; i < noOfCert; i++) {
							// There is no per-record catch here, so one bad record aborts the
							// whole snapshot.
							JSONObject certificate = certificatesForSID.getJSONObject(i);
							
							final String serialNumber = certificate.optString(String.valueOf(4701), "");
			                final String store = certificate.optString(String.valueOf(4702), "");
			                final String issuerFullName = certificate.optString(String.valueOf(4705), "");
							// The validator checks all three values alike, so passing store second
							// has no effect.
							if (isInvalidCertificateData(serialNumber, store, issuerFullName)) {
								SyMLogger.info(logger, sourceClass, sourceMethod, "Skipping index." + i);
			                    continue;
			                }
			                
							if (!certStoreMap.containsKey(store)) {
			                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate store with store short name: " + store + " not found in DB. Skipping");
			                    continue;
			                }
			                final Integer storeID = certStoreMap.get(store);
			                if (disabledStores.contains(storeID)) {
			                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate store with ID: " + storeID + " is disabled. Skipping");
			                    continue;
			                }
							
							// Searches the update DataObject and then the add DataObject, so a
							// certificate already staged for another SID or store in this snapshot
							// is reused rather than created again.
							Row certificateRowInDB = getCertificateRowInDO(inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO(), inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO(), serialNumber, issuerFullName, custID);
							Row certificateToUserRel = null;
							
							if (certificateRowInDB == null) {
			                    final DataObject certDO = InvDBUtil.getCertificateDOFromDB(serialNumber);
			                    if (certDO != null && !certDO.isEmpty()) {
			                        Criteria crit = new Criteria(serialCol, (Object)serialNumber, QueryConstants.EQUAL, false);
			                        crit = crit.and(new Criteria(custidCol, (Object)custID, QueryConstants.EQUAL));
			                        crit = crit.and(new Criteria(issuerFNCol, (Object)issuerFullName, QueryConstants.EQUAL));
			                        certificateRowInDB = certDO.getRow("InvCertificates", crit);
			                        // Merged into the update DataObject so the update and mapping
			                        // lookups below find the fetched rows.
			                        inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().merge(certDO);
			                    }
			                }
							
							if (certificateRowInDB == null) {
								certificateRowInDB = constructCertificateRow(certificate,custID);
								inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO().addRow(certificateRowInDB);
								Row certificateToComputerRel = createCertToCompRelRow(inventoryBasePopulator.getInventoryDataPopulator().getResourceID(), storeID, certificateRowInDB);
								inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO().addRow(certificateToComputerRel);
								// Every record here gets a user mapping, since each one is reached
								// through a SID.
								certificateToUserRel = createCertToUserRelRow(certificateToComputerRel, userCompID);
								inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO().addRow(certificateToUserRel);
							} else {
								final Long certID = Long.parseLong(certificateRowInDB.get("CERTIFICATE_ID").toString());
                                final Row certificateRow = constructCertificateRow(certificate,custID);

                                certificateRow.set("CERTIFICATE_ID", (Object)certID);
    
                                // Keep the alert state when the expiry date has not changed
                                final Long oldExpiryDate = (Long)certificateRowInDB.get("VALID_TO");
                                final Long newExpiryDate = (Long)certificateRow.get("VALID_TO");
                                if (Objects.equals(oldExpiryDate, newExpiryDate)) {
                                    certificateRow.set("ALERT_SENT", certificateRowInDB.get("ALERT_SENT"));
                                }
                                
                				// Updates only when the update DataObject holds the row. A
                				// certificate staged as new in this snapshot is found in the add
                				// DataObject and left as staged.
                				if(inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().getRow("InvCertificates",new Criteria(Column.getColumn("InvCertificates", "CERTIFICATE_ID"), certID, QueryConstants.EQUAL))!=null) {
                					inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().updateRow(certificateRow);
                			    }

                				// User matching is always on here, so a mapping without a user
                				// relation never counts as a match.
                				Row certificateToComputerRel = getCertToCompRelRow(inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO(), inventoryBasePopulator.getInventoryDataPopulator().getResourceID(), userCompID, storeID, certID, true);

								if(certificateToComputerRel == null) {
									certificateToComputerRel = createCertToCompRelRow(inventoryBasePopulator.getInventoryDataPopulator().getResourceID(), storeID, certificateRowInDB);
									inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO().addRow(certificateToComputerRel);
									certificateToUserRel = createCertToUserRelRow(certificateToComputerRel, userCompID);
									inventoryBasePopulator.getInventoryDataPopulator().getInventoryAddDO().addRow(certificateToUserRel);		
								}
								else {
									// Confirmed mappings survive the cleanup below.
									proccessedCertRelIDs.add(Long.parseLong(certificateToComputerRel.get("CERT_REL_ID").toString()));
								}
							}
							
						}
					}

				}

				// Mappings that were not seen in this scan are removed
				Criteria delCriteria = new Criteria(Column.getColumn("InvCertToComputerRel", "CERT_REL_ID"), proccessedCertRelIDs.toArray(), QueryConstants.NOT_IN);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Processed certificate IDs : " + proccessedCertRelIDs);
				// Example: stored mappings 10, 11 and 12 with records confirming 10 and 12 leave
				// 11 deleted. Mappings staged in the add DataObject are not in the update
				// DataObject and are untouched.
				inventoryBasePopulator.getInventoryDataPopulator().getInventoryUpdateDO().deleteRows("InvCertToComputerRel", delCriteria);
				SyMLogger.debug(logger, sourceClass, sourceMethod, " Deleting removed Certificates mapping!! ");
								
				// Counts every record under every SID, including ones skipped above.
				InvLogger.getInstance().addDataToNestedObject(InventoryDataPopulator.recordCounts, Integer.toString(47), recordCounts);
			}
		} catch (Exception e) {
			// Any failure is logged and rethrown as SyMException 1001. Rows already staged in the
			// shared DataObjects stay there.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Certificate data  ", e);
			throw new SyMException(1001, e);
		}
	}
}
