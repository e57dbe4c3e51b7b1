package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.compliance.fips.EMSFIPSUtils;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores file checksums in BinaryChecksumValues, keyed by CHECKSUM_ID and linked from a
 * caller-named map table. BinaryChecksumException always propagates to the caller. Any other
 * exception is logged and swallowed, and the method returns 0, null or an empty result instead.
 */
public class BinaryChecksumUtil
{
	private Logger logger=Logger.getLogger(BinaryChecksumUtil.class.getName());	
	private static BinaryChecksumUtil binaryChecksumutil = null;
	
	/**
	 * Lazily created on first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized BinaryChecksumUtil getInstance()
	{
		if(binaryChecksumutil == null)
		{
			binaryChecksumutil = new BinaryChecksumUtil();
		}
		return binaryChecksumutil;
	}

	
	/**
	 * This API is to add or update the details to BinaryChecksumValues and return the CHECKSUM_ID.
	 * 
	 * @param Long checksum_ID. For updating with a new URL.
	 * @param String downloadURL.
	 * @param String storePath.
	 * @param String checkSumType.
	 * @param String checksum. If the value is passed, no check sum generation happens.
	 * @return Long CHECKSUM_ID OR Long 0
	 * @throws BinaryChecksumException for and failure or generation failed
	 */
	private Long addOrUpdateBinaryCheckSumValuesandGetChecksumID(Long checksum_ID, String downloadURL, String storePath, Long fileSize, String checkSumType, String checksum) throws BinaryChecksumException
	{
		try
		{
			DataObject checksumDO = addOrUpdateBinaryCheckSumValues(checksum_ID,downloadURL,storePath,fileSize,checkSumType,checksum);
			if(!checksumDO.isEmpty())
			{
				// With a null criteria this takes the first row. An update can match several rows,
				// and only one of their IDs is returned.
				Row checksumTableRow1 = checksumDO.getRow("BinaryChecksumValues", (Criteria)null);
				Long retval_checksumID = (Long) checksumTableRow1.get("CHECKSUM_ID");

				return retval_checksumID;
			}
			else
			{
				// 0 is the "no row" value; addOrUpdateBinaryCheckSumMapTable skips the map row
				// when it sees it.
				return 0L;
			}
		}
		catch(BinaryChecksumException e)
		{
			throw e;
		}
		catch (Exception ex)
    	{
        	logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumValuesandGetChecksumID() ", ex);
    	}
		return 0L;
	}

	/**
	 * This API is to add or update the details to BinaryChecksumValues and return the Dataobject.
	 * 
	 * @param Long checksum_ID. If null then new checksumID will be added. Otherwise updated
	 * @param String downloadURL.
	 * @param String storePath.
	 * @param String checkSumType.
	 * @param String checksum. If the value is passed, no check sum generation happens.
	 * @return DataObject checksumDO.
	 * @throws BinaryChecksumException for and failure or generation failed
	 */
	private DataObject addOrUpdateBinaryCheckSumValues(Long checksum_ID, String downloadURL, String storePath, Long fileSize, String checkSumType, String checksum) throws BinaryChecksumException {
		// On a swallowed exception this returns the empty object from constructDataObject, or null
		// if that call itself failed.
		DataObject checksumDO = null;
	    try
	    {
	        checksumDO = ApiFactory.getEPMPersistence().constructDataObject();
	        
	        // Both separators hash alike, so "a\b" and "a/b" map to the same
	        // DOWNLOAD_URL_CHECKSUM.
	        String downloadURLstr = downloadURL.replace('\\', '/');
	        // The URL hash, not the URL, is the lookup key, because URLs over 254 characters are
	        // never stored.
	        String downloadURL_checksum = ChecksumProvider.getInstance().GetSHA256hashFromString(downloadURLstr);
	        String fileFullPath;
	        if(storePath != null)
	        {
	        	fileFullPath = storePath;
	        }
	        else
	        {
	        	// Uses the raw downloadURL, not the slash-normalised one.
	        	fileFullPath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+downloadURL;
	        }

	        boolean isFIPSEnabled = EMSFIPSUtils.isFIPSModeEnabled();
	        if(checksum == null || "".equals(checksum))
	        {
	            checksum = handleEmptyChecksum(checkSumType, fileFullPath, fileSize, isFIPSEnabled);
	            // A 32-character hex value is an MD5, which handleEmptyChecksum may have used instead.
	            if(!isFIPSEnabled && checksum != null && checksum.length() == 32)
	            {
	            	checkSumType = ChecksumProvider.ChecksumType.MD5.getValue();
	            }
	        } 
	        else
	        {
	        	// Under FIPS a supplied checksum must be 64 characters, the length of a hex
	        	// SHA-256. A 32-character MD5 is rejected.
	        	if(isFIPSEnabled && checksum.length() != 64)
		        {
		        	throw new BinaryChecksumException("desktopcentral.server.patchmgmt.csum_val_failed_fips_enabled");
		        }
	        }

	        // Both "" and "--" mean generation failed; neither is ever stored.
	        if("".equals(checksum) || "--".equals(checksum))
	        {
	            logger.log(Level.SEVERE, "FIPS Enabled: {0}, {1} checksum generation failed!", new Object[]{isFIPSEnabled, checkSumType});
	            throw new BinaryChecksumException("desktopcentral.server.patchmgmt.csum_generation_failed");
	        }
	        
	        return addOrUpdateBinaryChecksumValues(checksum_ID, checksum, downloadURLstr, downloadURL_checksum, checkSumType);
	    }
	    catch(BinaryChecksumException e)
		{
			throw e;
		}
	    catch (Exception ex)
	    {
	       logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumValues() ",ex);
	    }
	    return checksumDO;
	    }

	private String handleEmptyChecksum(String checkSumType,String filePath,
            Long fileSize,boolean isFIPSEnabled) throws Exception
    {
        try
        {
            // Reads the failure count from the org cache, falling back to the DB parameter, which
            // defaults to "0".
            Integer generationFailedCount =  CacheAccess.getIntegerImpl().OrgCache.key("ChecksumGenerationFailedCount").get();
			if(generationFailedCount == null)
			{
				generationFailedCount = Integer.valueOf(PatchUtil.getPatchDBParameter("ChecksumGenerationFailedCount", "0"));
			}

            // Integer division in whole GiB. 4,294,967,295 bytes gives 3; 4,294,967,296 gives 4.
            // fileSize must not be null here, or unboxing fails.
            long fileSizeInGB = fileSize / (1024 * 1024 * 1024);

            // After 5 recorded failures, files of 4 GiB or more go straight to MD5, whatever type
            // was requested. This never happens under FIPS.
            if(!isFIPSEnabled && generationFailedCount >= 5 && fileSizeInGB >= 4)
            {
                checkSumType = ChecksumProvider.ChecksumType.MD5.getValue();
            }

            String checksum = PatchUtil.getInstance().getCheckSumByType(filePath, checkSumType);
            // Under FIPS the result is returned unchanged, even on failure. There is no MD5 retry,
            // and the caller rejects "" or "--".
            if(isFIPSEnabled)
            {
                return checksum;
            }

            //if generation failed for a file of 4 GB or more then change the checksum type and generate again
            if(("".equals(checksum) || "--".equals(checksum))
                            && fileSizeInGB >= 4 && ChecksumProvider.ChecksumType.SHA_256.getValue().equalsIgnoreCase(checkSumType))
            {
                logger.log(Level.INFO, "Checksum generation failed! changing checksum type to MD5 and regenerating checksum.");
               
                // Re-reads the count rather than reusing generationFailedCount.
                Integer cacheValue =  CacheAccess.getIntegerImpl().OrgCache.key("ChecksumGenerationFailedCount").get();
                if(cacheValue == null)
                {
                    cacheValue = Integer.valueOf(PatchUtil.getPatchDBParameter("ChecksumGenerationFailedCount", "0"));
                }

                int incrementBy = 1;

                if(cacheValue != null)
                {
                    cacheValue = cacheValue + incrementBy;
                }
                else
                {
                    cacheValue = incrementBy;
                }

                // Written to the cache and persisted, so the count survives a cache reload. This
                // method only ever increments it.
                CacheAccess.getIntegerImpl().OrgCache.key("ChecksumGenerationFailedCount").set(cacheValue);
                PatchUtil.getInstance().setPatchDBParam("ChecksumGenerationFailedCount", String.valueOf(cacheValue));

                checkSumType = ChecksumProvider.ChecksumType.MD5.getValue();

                checksum = PatchUtil.getInstance().getCheckSumByType(filePath, checkSumType);
            }
            return checksum;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

	/**
	 * Matches rows by CHECKSUM_ID, or by URL hash together with type. Every matched row is
	 * overwritten; if none match, a new row is inserted.
	 */
	public DataObject addOrUpdateBinaryChecksumValues(Long checksumId,String checksumVal,String downloadUrl, String downloadUrlChecksum,String checksumType) throws DataAccessException
	{
		Criteria criteria = new Criteria(Column.getColumn("BinaryChecksumValues", "CHECKSUM_ID"), checksumId, QueryConstants.EQUAL);
		Criteria downloadURLCriteria = new Criteria(Column.getColumn("BinaryChecksumValues", "DOWNLOAD_URL_CHECKSUM"),downloadUrlChecksum, QueryConstants.EQUAL);
		downloadURLCriteria = downloadURLCriteria.and(new Criteria(Column.getColumn("BinaryChecksumValues", "CHECKSUM_TYPE"),checksumType, QueryConstants.EQUAL));
		SelectQuery query = new SelectQueryImpl(new Table("BinaryChecksumValues"));
		query.setCriteria(criteria.or(downloadURLCriteria));
		query.addSelectColumn(new Column(null, "*"));

		DataObject checksumDO = ApiFactory.getEPMPersistence().get(query);
		if (!checksumDO.isEmpty()) {
			Iterator itr = checksumDO.getRows("BinaryChecksumValues");
			while (itr.hasNext()) {
				Row checksumTableRow = (Row) itr.next();
				checksumTableRow.set("CHECKSUM_VAL", checksumVal);
				// Longer URLs are left out. An update then keeps the old DOWNLOAD_URL, and an
				// insert leaves it unset.
				if (downloadUrl.length() <= 254) {
					checksumTableRow.set("DOWNLOAD_URL", downloadUrl);
				}
				checksumTableRow.set("DOWNLOAD_URL_CHECKSUM", downloadUrlChecksum);
				checksumTableRow.set("CHECKSUM_TYPE", checksumType);
				checksumDO.updateRow(checksumTableRow);
			}
			return ApiFactory.getEPMPersistence().update(checksumDO);
		}
		
		checksumDO = ApiFactory.getEPMPersistence().constructDataObject();
		Row checksumTableRow = new Row("BinaryChecksumValues");

		checksumTableRow.set("CHECKSUM_VAL", checksumVal);
		if (downloadUrl.length() <= 254) {
			checksumTableRow.set("DOWNLOAD_URL", downloadUrl);
		}
		checksumTableRow.set("DOWNLOAD_URL_CHECKSUM", downloadUrlChecksum);
		checksumTableRow.set("CHECKSUM_TYPE", checksumType);

		checksumDO.addRow(checksumTableRow);

		return ApiFactory.getEPMPersistence().add(checksumDO);
	}

	/**
	 * This API is to add or update the details to BinaryChecksumMapTable and BinaryChecksumValues.
	 * 
	 * @param String mapTableName.
	 * @param String columnName in mapTableName that reference to the source table.
	 * @param Long UniqueID. For which the checksum has to be generated. 
	 * @param String downloadURL.
	 * @param String storePath.
	 * @param String checkSumType.
	 * @param String checksum. If the value is passed, no check sum generation happens.
	 * @throws BinaryChecksumException for and failure or generation failed
	 */
	public void addOrUpdateBinaryCheckSumMapTable(String mapTableName, String columnName, Long uniqueID, String downloadURL, String storePath, Long fileSize, String checkSumType, String checksum) throws BinaryChecksumException
    {
	// One map row per uniqueID points at one BinaryChecksumValues row. Creates both if absent,
	// otherwise points the map row at the checksum row of the URL, added or updated.
	Criteria criteria = new Criteria(Column.getColumn(mapTableName, columnName), uniqueID, QueryConstants.EQUAL);
        try
        {        	
        	Persistence persistenceAPI = ApiFactory.getEPMPersistence();
        	DataObject mapTableDO=persistenceAPI.get(mapTableName, criteria);
        	logger.log(Level.ALL, "addOrUpdateCheckSumMapTable: Do "+mapTableDO);
        	
            if(mapTableDO.isEmpty())
			{
				Long checksum_ID = addOrUpdateBinaryCheckSumValuesandGetChecksumID(null,downloadURL,storePath,fileSize,checkSumType,checksum);
				// A 0 ID means no checksum row was created, so no map row is added and nothing is
				// thrown.
				if(checksum_ID != 0)
				{
					Row mapTableRow = new Row(mapTableName);
                    mapTableRow.set(columnName, uniqueID);
					mapTableRow.set("CHECKSUM_ID",checksum_ID);
					
					mapTableDO.addRow(mapTableRow);
					ApiFactory.getEPMPersistence().add(mapTableDO);
				}	
			}
            else
			{
				// Only the first map row for uniqueID is used. It is pointed at the checksum row of
				// the URL, so a row shared with another entity is not overwritten with a new URL.
				Row mapTableRow = mapTableDO.getRow(mapTableName, (Criteria)null);
				Long checksum_ID = addOrUpdateBinaryCheckSumValuesandGetChecksumID(null,downloadURL,storePath,fileSize,checkSumType,checksum);
				if(checksum_ID != 0)
				{
					mapTableRow.set("CHECKSUM_ID",checksum_ID);
					mapTableDO.updateRow(mapTableRow);
					ApiFactory.getEPMPersistence().update(mapTableDO);
				}
			}				
        }
		catch(BinaryChecksumException e)
		{
			throw e;
		}
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumMapTable() ",ex);
        }
    }
	
	/**
	 * This API is to get check sum details for a given table.
	 * 
	 * @param String mapTableName.
	 * @param String parentColumnName
	 * @param Long parentColumnUniqueID.
	 * @return HashMap of the checksum details, or null if none found.
	 */
	public HashMap<String, String> getChecksumDetailsFromBinaryCheckSumTable(String mapTableName, String parentColumnName, Long parentColumnUniqueID)
	{
		HashMap<String,String> checksumDetails = null;
		Criteria criteria = new Criteria(Column.getColumn(mapTableName, parentColumnName), parentColumnUniqueID, QueryConstants.EQUAL);
		try
		{
			Persistence persistenceAPI = ApiFactory.getEPMPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(mapTableName));
    		Join join = new Join(mapTableName, "BinaryChecksumValues", new String[] {"CHECKSUM_ID"}, new String[] {"CHECKSUM_ID"}, Join.INNER_JOIN);
			selectQuery.addJoin(join);
			selectQuery.addSelectColumn(new Column(null,"*"));
			selectQuery.setCriteria(criteria);  
			DataObject DO =persistenceAPI.get(selectQuery);
			    	
			if(!DO.isEmpty())
					{
				checksumDetails = new HashMap<String,String>();
						// Values come from the first joined checksum row. The method returns null
						// when no map row exists or the query fails.
						Row row = DO.getFirstRow("BinaryChecksumValues");
				checksumDetails.put("CHECKSUM_ID", String.valueOf(row.get("CHECKSUM_ID")));
				checksumDetails.put("CHECKSUM", (String)row.get("CHECKSUM_VAL"));
				checksumDetails.put("CHECKSUM_TYPE", (String)row.get("CHECKSUM_TYPE"));
				// Null when the URL was longer than 254 characters.
				checksumDetails.put("DOWNLOAD_URL", (String)row.get("DOWNLOAD_URL"));
				checksumDetails.put("DOWNLOAD_URL_CHECKSUM", (String)row.get("DOWNLOAD_URL_CHECKSUM"));
					}

				}
		catch (Exception ex)
			    {
			logger.log(Level.SEVERE, "Got exception in getChecksumDetailsFromBinaryCheckSumMapTable() ",ex);
			    }
		return checksumDetails;
			}
		    }
