/*
 * Applies database schema diffs for a set of modules, using files fetched from the CRS repository.
 * performSchemaDiffSync drives the flow. It reads each module's installed definition version from
 * DefinitionMetaData and downloads the CRS meta XML into a DataObject. For every module with a
 * matching "-schema-diff" entry, it downloads that module's definition meta XML and picks the diff
 * row for the installed version. That row's SQL file is downloaded, PC1-decrypted, gunzipped and
 * handed to CommandExecutor.dumpData, and the synced version and module are then recorded as
 * crawler params. All downloads go under BASEDIR/BASEFOLDER, and that temp folder is deleted when
 * the run ends.
 */
package com.adventnet.sym.server.crawler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.crawler.util.CommandExecutor;
import com.adventnet.sym.server.patch.util.PC1_InputStream;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

public class SchemaDiffSyncHandler {
	
	static Logger logger = Logger.getLogger("CRSLogger");
	String sourceClass = "SchemaDiffSyncHandler";
	private static SchemaDiffSyncHandler handler = null;
	/**
	 * Static and not final: performSchemaDiffSync overwrites it in SAS mode. downloadCRSFile, the
	 * per-module downloads and the final cleanup all read it, so a value set by one call stays in
	 * effect for later calls on the shared instance.
	 */
	private static String BASEFOLDER =  "schema-temp";
	/**
	 * Built once at class load from the server.home system property. Every downloaded file lands
	 * at BASEDIR/BASEFOLDER/relative path; for example, with server.home=/srv and the default
	 * folder, a/b.xml is saved as /srv/conf/CRSData/schema-temp/a/b.xml.
	 */
	private static final String BASEDIR = System.getProperty("server.home") +"/conf/CRSData";
	/**
	 * Passed to every CRS download call and used again to delete the temp folder after a run.
	 */
	private final DBSyncHandler dbSyncHandler = DBSyncHandler.getInstance();

	/**
	 * Lazy singleton; the method is synchronized so that two first calls racing here still create
	 * only one instance.
	 */
	public static synchronized SchemaDiffSyncHandler getInstance(){
		
		if(handler==null){
			
			handler = new SchemaDiffSyncHandler();
		}
		
		return handler;
	}
	
	/**
	 * Synchronize the Module's Diff(i.e) Schema
	 * @param moduleList
	 * @throws Exception 
	 */
	public void performSchemaDiffSync(String[] moduleList, String baseFolder) throws Exception {
		
		// Only in SAS mode does the caller's folder replace the static; otherwise the baseFolder
		// argument is ignored and the current BASEFOLDER value is used.
		if (CustomerInfoUtil.isSAS()) {
			
			BASEFOLDER= baseFolder;
		}
		
		SyMLogger.info(logger, sourceClass, "performSchemaDiffSync", "performSchemaDiffSync : Entered");

		try {
			/** 
			 * Get Module and Version from Definition Meta Data
			 */
			HashMap<String, String> moduleKeys = getVersionFromDefinitionMeta(moduleList);
			/**
			 * Download CRS-META Xml and do XML transformation
			 */
			DataObject crsObj = downloadCRSFile();
			/**
			 * Process the modules only if CRS data is available
			 */
			if(crsObj != null && !crsObj.isEmpty()){
				
				// Modules are processed one after another, and an exception in any step propagates
				// to the catch below, so one failing module stops the modules after it. Keys are
				// only names from moduleList that exist in DefinitionMetaData, so unknown names
				// are never visited.
				for(String key : moduleKeys.keySet()){
					
					/** 
					 * Get the schema version of the module from CRSModuleVersions
					 */
					String lastSchemaVersion = fetchLatestSchemaVersion(key);
					/**
					 * Fetch CRS props and return it as Properties
					 */
					Properties crsProps = fetchCRSProps(key, crsObj, lastSchemaVersion);
					// fetchCRSProps returns empty Properties when the CRS data has no row keyed
					// "<module>-schema-diff" at the module's stored schema version. For example,
					// module "m" with stored version "5" needs a row with key "m-schema-diff" and
					// SCHEMA_VERSION "5"; otherwise the module is skipped here.
					if(crsProps.isEmpty()) {
						continue;
					}

					String defenitionXML = (String)crsProps.get("CRS_META_DATA_FILE_NAME");
					String defenitionLocation = (String)crsProps.get("CRS_META_DATA_FILE_PATH");

					String checksum = crsProps.getProperty("CHECKSUM");
					String checksumType = crsProps.getProperty("CHECKSUM_TYPE");

					// The same relative path serves both as the URL suffix after the CRS base URL
					// and as the local path under the temp folder.
					String relLocation = defenitionLocation+"/"+defenitionXML;
					SyMLogger.info(logger, sourceClass, "performSchemaDiffSync", "relLocation : "+relLocation);

					/**
					 * Download the definition meta XML of the module
					 */
					DataObject modifiedDO = getDefinitionMetaDO(relLocation, BASEFOLDER, checksum, checksumType);
					/**
					 * Download and apply the schema diff SQL
					 */
					synchronizeSchemaDiffDetails(modifiedDO, key, crsProps, BASEFOLDER, moduleKeys.get(key)); 
				}
			}
		}catch(Exception e) {
			// The original exception is kept as the cause, and the finally block still removes the
			// temp folder before the caller sees the failure.
			throw new Exception("Schema Diff Sync Failed : ", e);
		}
		finally {
			// Runs on success and on failure alike, with whatever BASEFOLDER holds after a
			// possible SAS override.
			dbSyncHandler.deleteTempFolder(BASEFOLDER);
		}
	}

	/**
	 * Synchronize the Definition Meta Diff Details
	 * @param modifiedDO
	 * @param moduleKey
	 * @throws Exception 
	 */
	public void synchronizeSchemaDiffDetails(DataObject modifiedDO, String moduleKey, Properties crsProps, String baseFolder, String version) throws Exception{

		String sourceMethod = "synchronizeDiffDetails";
		SyMLogger.info(logger, sourceClass, "synchronizeSchemaDiffDetails", "synchronizeSchemaDiffDetails : Entered");
		Properties downloadProps = null;
		downloadProps = new Properties();
		try {
				/**
				 * Handling IS_DIFF_SQL for Definition_Meta Table to find whether the Definition_Version is Schema_Version of SQL file
				 */
			
			Criteria criteria = new Criteria(Column.getColumn("DefinitionMetaData", "IS_DIFF_SQL"), "true", QueryConstants.EQUAL);
			// A diff row must have IS_DIFF_SQL "true" and a DEFINITION_VERSION equal to the
			// installed version, so only the SQL diff meant for that version is ever applied.
			criteria = criteria.and(new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_VERSION"), version, QueryConstants.EQUAL)) ;
			Row diffRow = modifiedDO.getRow("DefinitionMetaData", criteria);

			if(diffRow == null) {
				
				SyMLogger.info(logger, sourceClass, sourceMethod,
						"No new Schema SQLs found for module : "+moduleKey);
				downloadProps.put("no_updates", "true");

				// A module without a diff SQL is up to date, so it is skipped and the loop goes on
				// with the next module.
				return;

			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to sync the DB with diff SQL data : "+diffRow);

			String definitionFilePath = (String)diffRow.get("DEFINITION_FILE_PATH");
			String definitionFileName = (String)diffRow.get("DEFINITION_FILE_NAME");

			String checksum = (String)diffRow.get("CHECKSUM");
			String checksumType = (String)diffRow.get("CHECKSUM_TYPE");
			
			
			PatchDBSyncApi patchDBSyncApi =DCApiFactoryProvider.getPatchDBSyncApi();	
			String downloadUrl=patchDBSyncApi.getCRSBaseUrl() + "/" + definitionFilePath + "/" + definitionFileName ;
			// The SQL file is stored under the same relative path it has on the CRS server, inside
			// the run's temp folder.
			String downloadFile=BASEDIR + "/" +  baseFolder +"/" + definitionFilePath + "/" + definitionFileName ;
			// Checksum and checksum type from the diff row go to the download call; any non-zero
			// code aborts before anything is decrypted or loaded.
			int errorCode=patchDBSyncApi.downloadFileFromCRS(downloadUrl, downloadFile, null, dbSyncHandler, checksum, checksumType);
			if(errorCode!= 0) {
				throw new Exception("Failed to download from "+downloadUrl+" and save file : "+downloadFile+" : Error code : "+errorCode);
			}
			
			
			// Loads the SQL into the database before the crawler params are touched, so the params
			// move forward only after a load that threw no exception.
			populateSql(new File(downloadFile));

			SyMLogger.info(logger, sourceClass, sourceMethod, "Updated - "+downloadFile);
			
			// The crawler params record this version and module as the last successful schema
			// sync; they are written unless downloadProps carries isFullSyncRequired=true.
			if(downloadProps== null || !(downloadProps.containsKey("isFullSyncRequired") && downloadProps.getProperty("isFullSyncRequired").equals("true"))){
				DBCrawlerSyncUtil.updateStaticCrawlerParam("DB_SCHEMA_SYNC_LAST_SUCCESS_VERSION", String.valueOf(version));
				DBCrawlerSyncUtil.updateStaticCrawlerParam("DB_SCHEMA_SYNC_MODULE_NAME", moduleKey);
			}
		}
		catch(Exception e){
			throw new Exception("Exception occurred in synchronizeSchemaDiffDetails : ", e);
		}
	}
	
	/**
	 * Decrypt SQL and populate Schema Diff
	 * @param encryptedFile
	 * @throws Exception
	 */
	
	private void populateSql(File encryptedFile) throws Exception  {
		SyMLogger.info(logger, sourceClass, "populateSql", "populateSql : Entered");
		// Work file names are built from the bare file name with no directory, so they resolve
		// against the process working directory. For example, an input named "x" yields
		// "x_decrypted" and "x_decrypted.sql".
		String decryptedFile = encryptedFile.getName()+"_decrypted";
		String outFile = encryptedFile.getName()+"_decrypted.sql";
		FileInputStream fis= null;
		try
		{	if(FileAccessUtil.isPathHasVulnerableChars(String.valueOf(encryptedFile)) || !(encryptedFile.getCanonicalPath().startsWith(ApiFactoryProvider.getFileAccessAPI().getPathForServerHomeValidation()))){  //To resolve Path Manipulation Vulnerability
				throw new Exception("Filepath is outside of the target dir: "+encryptedFile); 
			}   
			fis = new FileInputStream(encryptedFile);
			// The stream is handed over open and closed in the finally block below, after the
			// delegate has finished reading it.
			populateSql(fis, decryptedFile, outFile, null);
		}   finally
		{
			// These deletes run whether or not the SQL was loaded without error, so the work
			// files do not remain.
			File f = new File(decryptedFile);
			f.delete();
			f = new File(outFile);
			f.delete();
			if(fis!= null)
			{
				fis.close();
			}
		}

	}
	
	/**
	 * Two stages feed one load: the PC1-decrypted bytes go to decryptedFile, which must hold gzip
	 * data or GZIPInputStream throws; the inflated SQL goes to outFile, which is then passed to
	 * dumpData.
	 */
	private void populateSql(InputStream encryptedStream, String decryptedFile, String outFile, String taskType) throws Exception  {
		SyMLogger.info(logger, sourceClass, "populateSql()", "populateSql : Entered");
		PC1_InputStream dec_in=null;
		OutputStream dec_out=null;
		InputStream bis=null;
		BufferedOutputStream bos=null;
		try {
			if (FileUploadUtil.hasVulnerabilityInFileName(decryptedFile)) {
				throw new Exception("Filepath is outside of the target dir: " + decryptedFile);
			}   
			/**
			 * Decrypt the PC1 encrypted file, then unzip it into the SQL file
			 */
			String key = DCApiFactoryProvider.getPatchDBSyncApi().getPatchEncryptionKey();
			// The decryption key is the patch encryption key from the PatchDBSyncApi, turned into
			// bytes with the platform default charset.
			dec_in = new PC1_InputStream(new BufferedInputStream(encryptedStream), key.getBytes());
			dec_out = new BufferedOutputStream(new FileOutputStream(decryptedFile));
			int c;
			// The copy is byte by byte; the buffered wrappers on both sides keep this from turning
			// into one I/O call per byte.
			while ((c = dec_in.read()) != -1) {

				dec_out.write(c);
			}
			SyMLogger.info(logger, sourceClass, "populateSql()","Decrypted file size is : "+new File(decryptedFile).length()/1024+" Bytes" );
			// Both streams are closed here, not only in finally, so that the buffered output is
			// flushed to disk before decryptedFile is reopened for gunzipping; without this the
			// gzip read could see a truncated file.
			dec_in.close();
			dec_out.close();

			bis=new BufferedInputStream(new GZIPInputStream(new FileInputStream(decryptedFile)));
			bos = new BufferedOutputStream(new FileOutputStream(outFile));
			int by;
			while((by = bis.read())!=-1)
			{
				bos.write(by);
			}
			SyMLogger.info(logger, sourceClass, "populateSql()","Decrypted file size is : "+new File(decryptedFile).length()/1024+" Bytes" );
			SyMLogger.info(logger, sourceClass, "populateSql()","Output file size is : "+new File(outFile).length()/1024+" Bytes" );
		}
		finally
		{
			if(dec_in != null){ dec_in.close(); }
			if(dec_out != null){ dec_out.close(); }
			if(bis != null){ try{bis.close();}catch(Exception e){throw e;} }
			if(bos != null){ try{bos.close();}catch(Exception e){throw e;} }
		}

		logger.log(Level.INFO, "Updating Desktop Central database with latest patch information...");

		try {
			// Gets the path of the plain SQL file. A failure is logged and rethrown, so the
			// caller's finally block still deletes both work files.
			CommandExecutor.dumpData(outFile);
		}catch(Exception ee) {
			logger.log(Level.INFO , "Error while Dumping data in DB", ee);
			throw ee;
		}
	}

	/**
	 * Download the changes of Definition Meta from CentralRepository
	 * @param relativeDiffURL
	 * @param baseFolder
	 * @param checksum
	 * @param checksumType
	 * @return the downloaded definition meta data
	 * @throws Exception
	 */
	private DataObject getDefinitionMetaDO(String relativeDiffURL, String baseFolder, String checksum, String checksumType) throws Exception {

		String sourceMethod = "getDeienitionDiff";
		SyMLogger.info(logger, sourceClass, "getDefinitionMetaDO", "getDefinitionMetaDO : Entered");
		DataObject modifiedDefenitions = null;
		PatchDBSyncApi patchDBSyncApi =DCApiFactoryProvider.getPatchDBSyncApi();
		SyMLogger.info(logger, sourceClass, sourceMethod, "--- Going to find Definition Diff...");
		try {
			String downloadUrl= patchDBSyncApi.getCRSBaseUrl() +"/"+ relativeDiffURL;
			// Built from the same relative path as the URL, so the local copy mirrors the server
			// layout under the temp folder.
			String downloadFile=BASEDIR + "/" + baseFolder + "/" + relativeDiffURL;

			int errorCode=patchDBSyncApi.downloadFileFromCRS(downloadUrl, downloadFile, null, dbSyncHandler, checksum, checksumType);
			if(errorCode!= 0) {
				throw new Exception("Failed to download from "+downloadUrl+" and save file : "+downloadFile+" : Error code : "+errorCode);
			}

			/**
			 * Transform & flush into DO from downloaded XML
			 */
			modifiedDefenitions = Xml2DoConverter.transform(downloadFile);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Downloaded definition meta data : "+modifiedDefenitions);

			return modifiedDefenitions;
		}catch(Exception e) {
			throw new Exception("Error in getDefinitionDiff - " + relativeDiffURL, e);
		}
	}
	
	private String fetchLatestSchemaVersion(final String moduleKeyName) throws Exception {
		
		final String sourceMethod = "fetchLatestSchemaVersion";
		SyMLogger.info(logger, sourceClass, "fetchLatestSchemaVersion", "fetchLatestSchemaVersion : Entered");
		String version=null;
		Criteria criteria=null;
		try
		{
			// Selects CRS_MODULE_ID and SCHEMA_VERSION for the module. Only the first matching row
			// is read, and the method returns null when no row exists.
			SelectQuery query = new SelectQueryImpl(Table.getTable("CRSModuleVersions"));
			criteria = new Criteria(new Column("CRSModuleVersions", "MODULE_NAME"), moduleKeyName, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			query.addSelectColumn(new Column("CRSModuleVersions", "CRS_MODULE_ID"));
			query.addSelectColumn(new Column("CRSModuleVersions", "SCHEMA_VERSION"));
			
			DataObject object = SyMUtil.getPersistence().get(query);
			if(object != null && !object.isEmpty()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject obtained from CRSMODULEVERSIONS : "+object);
				Row row = object.getFirstRow("CRSModuleVersions");
				version = (String) row.get("SCHEMA_VERSION");
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Data obtained from CRSMODULEVERSIONS : "+version);
			return version;
		}catch(Exception ex) {
			throw new Exception("Exception while getting data from CRSMODULEVERSIONS and LocalCRSModuleData for module "+moduleKeyName+" : criteria : "+criteria, ex);
		}

	}
	
	
	
	
	private Properties fetchCRSProps(String moduleName, DataObject crsObj, String lastSchemaVersion) throws Exception{
		
		SyMLogger.info(logger, sourceClass, "fetchCRSProps", "fetchCRSProps : Entered");
		Properties crsProp =new Properties();
		
		try {
			
			// CRS entries for schema diffs are keyed by the module name followed by
			// "-schema-diff".
			Criteria moduleCri = new Criteria(Column.getColumn("CRSMetaData", "CRS_META_DATA_KEY"), moduleName+"-schema-diff", QueryConstants.EQUAL);
			Criteria versionCri = new Criteria(Column.getColumn("CRSMetaData", "SCHEMA_VERSION"), lastSchemaVersion, QueryConstants.EQUAL);
			
			Row crsRow = crsObj.getRow("CRSMetaData" , moduleCri.and(versionCri));
			if(crsRow == null) {
				SyMLogger.info(logger, sourceClass, "fetchCRSProps", "No CRS meta data found for module : "+moduleName);
				return crsProp;
			}

			List columnNames = crsRow.getColumns();
	
			// Copies every column of the matched row into Properties under its column name. A null
			// column value makes Properties.put throw, and that surfaces as the wrapped exception
			// below.
			for (Iterator iter = columnNames.iterator(); iter.hasNext();) {
				String colName = (String) iter.next();
				crsProp.put(colName, crsRow.get(colName));
			}
			SyMLogger.info(logger, sourceClass, "fetchCRSProps", "fetchCRSProps : crsProps == "+crsProp);
			
			return crsProp;
		}
		catch(Exception e) {
			throw new Exception("Exception occurred while Fetching CRS props", e);
		}
	}
	
	/**
	 * Download the new CRS Xml and return the downloaded data as DataObject
	 * @return the CRS meta data, or null if the download failed
	 * @throws Exception
	 */
	public DataObject downloadCRSFile() throws Exception {

		DataObject crsObj=null;
		SyMLogger.info(logger, sourceClass, "downloadCRSFile", "downloadCRSFile : Entered");
		PatchDBSyncApi patchDBSyncApi =DCApiFactoryProvider.getPatchDBSyncApi();
		String crsMetaXmlStorePath= patchDBSyncApi.getCRSMetaXMLStorePath();
		// The CRS meta XML is saved inside the run's temp folder, so the cleanup in
		// performSchemaDiffSync removes it too.
		String destinationPath = BASEDIR + "/" + BASEFOLDER + "/" + crsMetaXmlStorePath;	
		try {
			// Tracking properties are sent as form data with the CRS meta download request.
			Properties formData=DCApiFactoryProvider.getDCUtilAccessAPI().getTrackingProps();
			int errorCode=patchDBSyncApi.downloadCRSMetaXML(destinationPath,formData,dbSyncHandler);
			// A non-zero code does not throw: the method returns null and the caller then
			// processes no module.
			if(errorCode==0) {
				crsObj = Xml2DoConverter.transform(destinationPath);
			} 
			SyMLogger.info(logger, sourceClass, "downloadCRSFile", "Download status for file crs-meta-data.xml is :: "+errorCode);

		} catch (Exception e) {
			throw new Exception("Exception occurred while Downloading or Transforming CRS data file", e);
		} 
		return crsObj;
	}
	/**
	 * Fetch version details from Defenition Meta Data
	 * @return map of definition name to definition version
	 * @throws Exception
	 */
	private HashMap<String, String> getVersionFromDefinitionMeta(String[] moduleList) throws Exception {
		HashMap<String, String> lastMetaVersion = new HashMap<>();
		SyMLogger.info(logger, sourceClass, "getVersionFromDefinitionMeta", "getVersionFromDefinitionMeta : Entered");
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DefinitionMetaData"));
			// IN criteria over the whole moduleList, so a single query fetches the definition rows
			// for every requested module.
			Criteria typeCri = new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_NAME"), moduleList, QueryConstants.IN);
			selectQuery.setCriteria(typeCri);
			selectQuery.addSelectColumn(Column.getColumn("DefinitionMetaData", "DEFINITION_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DefinitionMetaData", "DEFINITION_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("DefinitionMetaData", "DEFINITION_VERSION"));

			DataObject object = SyMUtil.getPersistence().get(selectQuery);
			SyMLogger.info(logger, sourceClass, "getVersionFromDefinitionMeta", "object DEFINITIONMETADATA : "+ object);
			if(object != null && !object.isEmpty()){
				
				Iterator row = object.getRows("DefinitionMetaData");
				// Read by the caller as a map from DEFINITION_NAME to DEFINITION_VERSION.
				lastMetaVersion = DBUtil.getColumnValuesAsMap(row, "DEFINITION_NAME","DEFINITION_VERSION");
			}
			SyMLogger.info(logger, sourceClass, "getVersionFromDefinitionMeta", "getVersionFromDefinitionMeta : lastMetaVersion == "+ lastMetaVersion);

		}catch(Exception e){
			throw new Exception("Exception while fetching Definition Meta version - lastMetaVersion", e); 
		}
		// Empty when no requested module has a DefinitionMetaData row, and the sync loop then does
		// nothing.
		return lastMetaVersion;
	}

}
