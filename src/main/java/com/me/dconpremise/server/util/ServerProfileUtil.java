/*
 * Gathers hardware facts about the host and, through SQL queries, about the SQL Server machine,
 * and uses them to pick and apply a server profile and tune the Tomcat settings in
 * websettings.conf. main is the command-line entry point: it starts the server, applies a profile
 * chosen by its argument, aligns the event-based summary setting with the profile's eventEnabled
 * value, stops the database, and exits with 0 or 1. Host facts come from wmic child processes, or
 * WMI for RAM, and are parsed as Key=Value lines. SQL Server facts come from numbered queries that
 * SQLProvider resolves and that run over a connection each method closes itself. Most probes log a
 * failure and return a sentinel such as -1 or null instead of throwing.
 */
package com.me.dconpremise.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.persistence.StandAlonePersistenceDCExtn;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.api.CommonUpdatesAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.onpremise.server.dbtuning.DBPostgresOptimizationUtil;
import com.me.devicemanagement.onpremise.server.rocksdb.RocksDBStartupUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.winaccess.WmiAccessProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerProfileUtil extends com.me.devicemanagement.onpremise.server.util.ServerProfileUtil {

	/**
	 * Suffix for the websettings key; callers build the full key as "tomcat." plus this value,
	 * such as tomcat.maxThread.
	 */
	public static final String TOMCATMAXTHREADS="maxThread";
	public static final String TOMCATMAXCONNECTIONS="maxConnections";
	public static final String TOMCATACCEPTCOUNT	="acceptCount";
	static final String CHATBOTJREMAX				= "chatBoxJreMax";
	/**
	 * Lazily created by getInstance on its first call, then reused for every later call.
	 */
	private static ServerProfileUtil serProfile		= null;
    private static final Logger logger 				= Logger.getLogger("ScalabilityLogger"); 
    /**
     * Relative to the server.home system property; the full path is built by prefixing that
     * property at each use.
     */
    private static String websettingsPath 		= File.separator + "conf" + File.separator + "websettings.conf";
    private static String databaseParamsPath	= File.separator + "conf" + File.separator + "database_params.conf";
	
	public static ServerProfileUtil getInstance()
	{
		if(serProfile==null )
		{
			serProfile = new ServerProfileUtil();
			
		}
		return serProfile;
	}
	
    /**
     * The first argument picks the mode: "calc" recalculates only when needed,
     * "calcOverWriteValues" always recalculates with overwriting, and any other value is parsed as
     * a profile number. A non-numeric value throws NumberFormatException, which is caught, marks
     * the run as failed and makes it exit with 1.
     */
    public static void main(String[] args) 
    {
      	boolean failed = false;
      	try 
      	{			
  			if ( args.length < 1 ) 
  			{
  				// Exits with status 1 before the logger is set up, so a missing argument leaves no
  				// log entry.
  				showSyntaxAndExit(true);
  			}
  			initLogger();
  			invoke();
  			String profileNo= args[0];
  			if(profileNo.equalsIgnoreCase("calc"))
  			{
  				boolean calculate = isRocksRecalculationRequired();
  				logger.log(Level.INFO,"Recalculation required for RocksDB status : {0}" , calculate);
  				// The hardware check runs only when the RocksDB check returns false, because ||
  				// short-circuits.
  				if(calculate || isHardwareChanged()){
  					getInstance().startServer();
  					createOrUpdateServerHardwareConf();
  					setProfileAutomatic(false);
  					updateEventBasedSummary(profileParameters.get("eventEnabled"));
  				}
  				else{
  					logger.info("hardware has not been changed");
  				}
  			}
  			else if(profileNo.equalsIgnoreCase("calcOverWriteValues"))
  			{
  				getInstance().startServer();
  				setProfileAutomatic(true);
  				updateEventBasedSummary(profileParameters.get("eventEnabled"));
  			}
  			else
  			{
  				getInstance().startServer();
  				setServerProfile(Integer.parseInt(profileNo),true);
  				updateEventBasedSummary(profileParameters.get("eventEnabled"));
  			}
  			// Runs after any of the three branches, so a cold start populates the database
  			// whichever mode was chosen.
  			if(PersistenceInitializer.isColdStart()) {
  				new StandAlonePersistenceDCExtn().initDbPopulation();
  			}
  		}
  		catch (Exception e) 
  		{
  			logger.log(Level.SEVERE,"Error in main method " ,e);
  			failed = true;
  		}
  		finally 
  		{
  			try
  			{
  				// Runs whether or not the profile step failed, so the database is always asked to
  				// stop before the process exits.
  				new StandAlonePersistence().stopDB();
  			}
  			catch (Exception e) 
  			{
  				logger.log(Level.SEVERE,"Error in finally  main " ,e);
  			}
  		}
      	// Exits with 1 when anything above failed, so the Tomcat reset below runs only after a
      	// successful run.
      	showSyntaxAndExit(failed);
      	File startApacheLockFile = new File(System.getProperty("server.home")+File.separator+"bin"+File.separator+"startApache.lock");
      	// The reset is skipped while startApache.lock exists under server.home/bin.
      	if(!startApacheLockFile.exists()){
      		try 
      		{
      			logger.info("checking if tomcat values need to be reset");
      			Properties tomcatProps = null;
      			tomcatProps = ServerProfileUtil.getWebsettingsProps();
      			// Example: webserver.name=nginx, tomcat.maxConnections=300 and
      			// tomcat.dedicatedui.maxthreadconn=250 give 300 != 250, so the dedicated UI value
      			// is rewritten to 300 and the file is stored. A missing webserver.name throws
      			// NullPointerException, which the catch below logs.
      			if(tomcatProps.getProperty("webserver.name").equals("nginx") || tomcatProps.getProperty("webserver.name").equals("nginxCustom")){
      				int currentmaxConn = Integer.parseInt(tomcatProps.getProperty("tomcat."+TOMCATMAXCONNECTIONS));
      				int dedicatedui = Integer.parseInt(tomcatProps.getProperty("tomcat.dedicatedui.maxthreadconn"));
      				if(currentmaxConn!=dedicatedui){
      					logger.log(Level.INFO, "Values for comparison are ( currentmaxConn: {0} !=  dedicatedui:{1} " , new Object[]{currentmaxConn, dedicatedui});
      					logger.info("Resetting tomcat values for dedicated UI and setting currentmaxConn value to dedicatedui value");
      					tomcatProps.setProperty("tomcat.dedicatedui.maxthreadconn",String.valueOf(currentmaxConn));
      					updateTomcatPropFile(tomcatProps);
      				}
      			} 	
      		}
      		catch (Exception e) 
      		{
      			logger.log(Level.SEVERE,"Error in finally  main " ,e);
      		}
      	}
        
      	System.exit(0);
      }
    
    
	/**
	 * Returns true only when RocksDB is enabled and its settings have changed. Any exception is
	 * logged and yields false, which sends main on to the hardware check.
	 */
	private static boolean isRocksRecalculationRequired() {
		boolean calculate = false;
		try{
		boolean rocksStatus = RocksDBStartupUtil.getInstance().isRocksEnabled();
		logger.log(Level.INFO,"is RocksDB enabled : {0}" , rocksStatus);
		calculate = rocksStatus && RocksDBStartupUtil.getInstance().isRocksSettingsChanged();
	}		catch(Exception e){
			logger.log(Level.WARNING,"Exception in isRocksRecalculationRequired..:",e);
		}
		return calculate;
	}

	/**
	 * 
	 * @return number of logical cores
	 */
	public static int cpuLogicalCoreCount() 
	{
		BufferedReader in 		= null;
		String line 			= "";
		int numberOfthreads	= 0;

		try 
		{
			// Asks wmic for per-CPU core data in List format, which prints one Key=Value pair per
			// line.
			String[] command = {"wmic", "cpu", "get", "NumberOfCores,NumberOfLogicalProcessors/Format:List"};
			ProcessBuilder builder = new ProcessBuilder(command); 
			Process child = builder.start();
			child.getOutputStream().close();
			in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			
			while ((line = in.readLine()) != null) 
			{
				if(line.contains("NumberOfLogicalProcessors"))
				{
					// 26 is the length of "NumberOfLogicalProcessors=", so the substring is the
					// number after the equals sign. Values are summed across sockets: two CPUs
					// reporting 8 each give 16.
					numberOfthreads += Integer.parseInt(line.substring(26));
				}
			}
			logger.log(Level.INFO,"Server thread count : {0}", numberOfthreads);
		} 
		catch (Exception e) 
		{
			// A launch, read or parse failure discards any partial sum and returns -1.
			numberOfthreads = -1;
			logger.log(Level.SEVERE,"Exception getting CPU Thread count ",e);
		} 
		finally
		{
			try 
			{
				if (in != null) 
				{
					in.close();
				}
			}
			catch (IOException e) 
			{
				logger.log(Level.SEVERE,"Exception finally block ",e);
			}
		}
		return numberOfthreads;
	}
	
	/**
	 * network speed in bits/sec. sum of all the nics
	 * @return
	 */
	private Long getNWAdapterSpeed()
	{
		BufferedReader in 		= null;
		String line 			= "";
		long nicSpeed	= -1;

		try 
		{
			// Lists only the enabled adapters, with name and speed as Key=Value lines.
			String[] command = {"wmic", "NIC", "where", "netenabled=true", "get", "Name,Speed/Format:List"};
			ProcessBuilder builder = new ProcessBuilder(command); 
			Process child = builder.start();
			child.getOutputStream().close();
			in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			
			while ((line = in.readLine()) != null) 
			{
				if(line.contains("Speed"))
				{
					// 6 is the length of "Speed=". Math.max turns the starting -1 into 0 before
					// the first addition, so adapters of 1000000000 and 100000000 bits/sec give
					// 1100000000. If no Speed line is seen, the result stays -1.
					nicSpeed = Math.max(nicSpeed, 0) + Long.parseLong(line.substring(6));
					logger.log(Level.INFO,"nic speed : "+nicSpeed);
				}
			}
			
		} 
		catch (Exception e) 
		{
			// On failure the method returns whatever had been summed so far, or -1 if nothing had
			// been.
			logger.log(Level.SEVERE,"Exception getting Network card speed ",e);
		} 
		finally
		{
			try 
			{
				if (in != null) 
				{
					in.close();
				}
			}
			catch (IOException e) 
			{
				logger.log(Level.SEVERE,"Exception finally block ",e);
			}
		}
		return nicSpeed;
	}
	/**
	 * 
	 * @return Available RAM on the server
	 */
	public Long getAvailableRAM()
	{
		BufferedReader in 		= null;
		String line 			= "";
		long ramCapacityInBytes	= -1;
		try 
		{
			// The WMI provider is tried first; the wmic process runs only when that call returns
			// null.
			String ramDetails = WmiAccessProvider.getInstance().getRAMDetails();
			if(ramDetails != null){
				// The WMI value is taken as the total byte count in one number.
				ramCapacityInBytes = Long.valueOf(ramDetails);
				logger.log(Level.INFO,"Server ramCapacity(WmiAccessProvider) : "+ramCapacityInBytes);
			}
			else{
				String[] command = {"wmic", "memorychip", "get", "Capacity/Format:List"};
				ProcessBuilder builder = new ProcessBuilder(command); 
				Process child = builder.start();
				child.getOutputStream().close();
				in = new BufferedReader(new InputStreamReader(child.getInputStream()));
				while ((line = in.readLine()) != null) 
				{
					if(line.contains("Capacity"))
					{
						// 9 is the length of "Capacity="; the capacity of each memory module is
						// added, so two 8589934592-byte modules give 17179869184. The starting -1
						// is replaced by 0 on the first match and remains -1 if no Capacity line
						// appears.
						ramCapacityInBytes = Math.max(ramCapacityInBytes, 0) + Long.parseLong(line.substring(9));
						logger.log(Level.INFO,"Server ramCapacity(wmic) : "+ramCapacityInBytes);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception getting RAM ",e);
		} 
		finally
		{
			try 
			{
				if (in != null) 
				{
					in.close();
				}
			}
			catch (IOException e) 
			{
				logger.log(Level.SEVERE,"Exception finally block ",e);
			}
		}
		return ramCapacityInBytes;
	}
	/**
	 * 
	 * @return total size of the partition holding the server home
	 */
	public Long getAvailableHardDisk() 
	{
		String serverHome = System.getProperty("server.home");
		File serverFile = new File(serverHome);
		// File.getTotalSpace returns the size of the whole partition, not the free space, and 0
		// when the path does not name a partition.
		return serverFile.getTotalSpace();
	}
	
	/**
	 * 
	 * @return if the server is VM or not
	 */
	public Boolean isVirtualMachine() 
	{
		// Returns TRUE or FALSE from the wmic model string, or null when the probe throws, so
		// callers must handle three outcomes.
		BufferedReader in 		= null;
		try 
		{
			String[] command = {"wmic", "path", "Win32_ComputerSystem", "get", "Model"};
			ProcessBuilder builder = new ProcessBuilder(command); 
			Process child = builder.start();
			child.getOutputStream().close();
			in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			
			JSONArray vmInclusionList = getVmInclusionList();
			JSONArray vmExclusionList = getVmExclusionList();
			
			boolean virtualMachineFound = false;
			String vmWmicResult = "";
			String line;
			while ((line = in.readLine()) != null) 
			{
				// Every output line, the Model header included, is lowercased and checked, so the
				// match does not depend on case.
				String lineLowercase = line.toLowerCase();
				vmWmicResult += ", "+lineLowercase;
				
				virtualMachineFound = isValueContainsInList(lineLowercase, vmInclusionList);
				// An exclusion match overrides an inclusion match on the same line. For example,
				// "vmware virtual platform" matches "vmware" and is a VM unless the exclusion list
				// holds a substring of that line.
				if(virtualMachineFound && isValueContainsInList(lineLowercase, vmExclusionList)){
					logger.log(Level.INFO,"Excluding virtual machine due to vmExclusionList match ExcludedVmName:{0}",new Object[] {lineLowercase});
					virtualMachineFound = false;
				}
				if(virtualMachineFound){
					logger.log(Level.INFO,"Virtual machine found  machine name : {0}",new Object[] {lineLowercase});
					// Stops at the first line judged a VM; otherwise the flag is reset on each
					// line, and FALSE is returned when no line qualifies.
					break;
				}
			}
			logger.log(Level.INFO,"IsVM WMI result : {0}",new Object[] {vmWmicResult});
			if(virtualMachineFound){
				return Boolean.TRUE;
			}
			else{
				return Boolean.FALSE;
			}
		} 
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception getting VM information",e);
		}
		finally
		{
			try 
			{
				if (in != null) 
				{
					in.close();
				}
			}
			catch (IOException e) 
			{
				logger.log(Level.SEVERE,"Exception finally block ",e);
			}
		}
		return null;
	}
	
	/**
	 * With eventEnabled 0, a stored "1" or "0" is forced to "0" and cached. With eventEnabled 1, a
	 * missing or "1" value is set to "1", the overall summary task frequency is changed, and the
	 * result is cached. Other combinations, such as eventEnabled 1 with a stored "0", leave the
	 * setting as it is.
	 */
	private static void updateEventBasedSummary(int eventEnabled){
		try{
			String isEventSummary = InvDBUtil.getInstance().getInvParameter("EVENT_BASED_SUMMARY");
			logger.log(Level.INFO,"Event Summary value "+isEventSummary);
			if(eventEnabled == 0 && (isEventSummary != null)){
				if((isEventSummary.equalsIgnoreCase("1") || isEventSummary.equalsIgnoreCase("0"))){
					InvDBUtil.getInstance().updateInvParameter("EVENT_BASED_SUMMARY", "0");
					logger.log(Level.SEVERE,"Disabled event based summary as the server profile doesn't match ");
					// The cache receives the newly stored value.
					ApiFactoryProvider.getCacheAccessAPI().putCache("eventBasedSummary", "0", 2);
				}
			}
			else if(eventEnabled == 1 && (isEventSummary == null || isEventSummary.equalsIgnoreCase("1"))){
				InvDBUtil invDBUtil = InvDBUtil.getInstance();
				invDBUtil.updateInvParameter("EVENT_BASED_SUMMARY", "1");
				// Runs only on the enable path; the disable path above does not change the task
				// frequency.
				InvDBUtil.changeOverallSummaryTaskFrequency();
				logger.log(Level.INFO,"Enabled event based summary ");
				ApiFactoryProvider.getCacheAccessAPI().putCache("eventBasedSummary", "1", 2);
			}
		}
		catch(Exception e){
			// Any failure calls recalculateProfiles(true) before the error is logged.
			recalculateProfiles(true);
			logger.log(Level.SEVERE,"Error while updateEventBasedSummary ",e);
		}
	}
	
	/**
	 * Each of the three values is only raised unless overwriteValues is true. Example: current
	 * maxThread 200 and requested 150 with overwriteValues false keep 200, while a request of 250
	 * writes 250. The file is rewritten only if at least one value changed. Exceptions are logged
	 * and rethrown to the caller.
	 */
	public static void updateTomcatParameters(int maxThreads,int maxConn, int acceptCount,boolean overwriteValues) throws Exception{
		FileOutputStream fos = null;
		try{
			Properties tomcatProps = null;		
			tomcatProps = getWebsettingsProps();
			// Integer.parseInt throws NumberFormatException when a key is missing, so all three
			// keys must already exist in websettings.conf.
			int currentMaxThreads = Integer.parseInt(tomcatProps.getProperty("tomcat.maxThread"));
			int currentmaxConn = Integer.parseInt(tomcatProps.getProperty("tomcat."+TOMCATMAXCONNECTIONS));
			int currentacceptCount = Integer.parseInt(tomcatProps.getProperty("tomcat."+TOMCATACCEPTCOUNT));
			boolean isChanged=false;
			if(currentMaxThreads<maxThreads || overwriteValues){
				isChanged = true;
				tomcatProps.setProperty("tomcat.maxThread",""+maxThreads);
			}
			if(currentmaxConn<maxConn || overwriteValues){
				isChanged = true;
				tomcatProps.setProperty("tomcat."+TOMCATMAXCONNECTIONS,""+maxConn);
				// The dedicated UI limit is kept equal to maxConnections whenever maxConnections
				// is written.
				tomcatProps.setProperty("tomcat.dedicatedui.maxthreadconn",""+maxConn);
			}
			if(currentacceptCount<acceptCount || overwriteValues){
				tomcatProps.setProperty("tomcat."+TOMCATACCEPTCOUNT,""+acceptCount);
				isChanged = true;
			}
			if(isChanged)
			{
				updateTomcatPropFile(tomcatProps);
			}
			
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Error while updateTomcatParameters ",e);
			throw e;
		}
		finally
		{
			try 
			{
				if(fos != null)
				{
					fos.close();
				}
			} 
			catch (IOException e) 
			{
				logger.log(Level.SEVERE,"Error while updateTomcatParameters finally block ",e);
			}
		}
	}
	
	/**
	 * Uses the stored serverProfileSet parameter when NumberUtils.isNumber accepts it; otherwise
	 * it falls back to the profile that fits the hardware, then returns that profile's parameter
	 * map.
	 */
	public static HashMap<String, Integer> getProfileParameters() throws Exception {
		String profileNumberString = SyMUtil.getServerParameter("serverProfileSet");
		int profileNumber = 0;
		if(NumberUtils.isNumber(profileNumberString)) {
			profileNumber = Integer.parseInt(profileNumberString);
		} else {
			profileNumber = eligibleProfileBasedOnHardware();
		}
		return getProfileParameters(profileNumber);
	}
	
	  
	/**
	 * Returns a pipe-separated summary such as "EligibleProfile=
	 * 2|JreMax=...|apacheThreadCount=...|DbConnCount=50|psqlMemory=...". It is empty when an
	 * exception occurs before the string is first built.
	 */
	public static String serverValuesSet() 
	{
		Properties allProps = new Properties();
		int currentConn=0;
		String serverinfoString = "";
		String dbName = DBUtil.getActiveDBName();
		try{
			File dbParamFile = new File(System.getProperty("server.home") + databaseParamsPath);
			List<String> fileLines = new ArrayList<>(Files.readAllLines(dbParamFile.toPath(), StandardCharsets.UTF_8));
			for (String aLine : fileLines) {
			    // The value after the first "=" on each maxsize= line is parsed, and the last such
			    // line in the file wins.
			    if(aLine.contains("maxsize=")) {
			    	currentConn = Integer.parseInt(aLine.substring(aLine.indexOf("=")+1, aLine.length()));
			    }
			}
			allProps.putAll(getWebsettingsProps());
			// JRE properties are added after the websettings properties, so on a duplicate key the
			// JRE value is the one reported.
			allProps.putAll(getJreProps());

			serverinfoString = "EligibleProfile= "+eligibleProfileBasedOnHardware()+
							"|JreMax="+					allProps.getProperty("wrapper.java.maxmemory") +
							"|apacheThreadCount="+		allProps.getProperty("apache.threadsperchild."+serverDcProductArch()) +
							"|DbConnCount="+ 			currentConn																		;

			// PostgreSQL adds its computed memory figure; any other database, or a null name,
			// reports the SQL Server read-committed snapshot parameter instead.
			if(dbName!=null && dbName.equalsIgnoreCase("postgres")){
				serverinfoString += "|psqlMemory="+DBPostgresOptimizationUtil.getInstance().getComputedRAMDetails().get("currtMaxMemoryFile2DeciPt");	
			}
			else{
				serverinfoString += "|MssqlSnapShot="+	SyMUtil.getServerParameter("is_read_committed_snapshot_on");
			}

		}
		catch(Exception e){
			logger.log(Level.SEVERE,"Exception while serverProfilesSet ",e);
		}
		return serverinfoString;
	}
	
	private static String serverDcProductArch() throws Exception{
		String dcProductArch = StartupUtil.dcProductArch();
		// Any architecture string containing "64" maps to "64bit"; everything else, null included,
		// maps to "32bit".
		if(dcProductArch != null && dcProductArch.contains("64")){
			dcProductArch = "64bit";
		}
		else{
			dcProductArch = "32bit";
		}
		return dcProductArch;
	}
	/**
	 * Exits the JVM with status 1 only when the flag is true; with false it returns and the caller
	 * carries on.
	 */
	private static void showSyntaxAndExit(boolean exit) 
	{
		if ( exit ) 
		{
			System.exit(1);
		}
	}
	
	/**
	 * Returns true or false, or null on a SQLException. Other exceptions inside the try are logged
	 * and return false. The major version is the text before the first dot of db.version; it is
	 * parsed outside the try, so a missing or malformed version throws to the caller.
	 */
	public Boolean isSQLServerVirtualMachine()
	{
		boolean isVM=false;
		DataSet ds 			= null;
		Connection conn 	= null;
		String productVersion = (String) com.me.devicemanagement.onpremise.server.util.DBUtil.getDBServerProperties().get("db.version");
		int majorVersion = Integer.parseInt(productVersion.split("\\.")[0]);
		try 
		{
			conn = getConnection();
			if(majorVersion >= 10)
			{
				ds = getQueryResult(conn,SQL_SERVER_IS_VIRTUAL_MACHINE);
				if(ds != null && ds.next())
				{
					String type = String.valueOf(ds.getValue("virtual_machine_type"));
					// On version 10 and later, the virtual_machine_type column decides: only "1"
					// counts as a VM.
					if (type.equalsIgnoreCase("1")){
						isVM = true;
					}
					logger.log(Level.INFO,"SQL Server isVM (Major Version >= 10): "+isVM);
				}
			}
			else
			{
				ds = getQueryResult(conn,SQL_SERVER_IS_VIRTUAL_MACHINE_OLDER_VERSION);
				if(ds != null && ds.next())
				{
					String line = String.valueOf(ds.getValue("version"));
					// On versions before 10, the full version string is searched case-sensitively
					// for hypervisor keywords.
					if (line.contains("Hypervisor")
							|| line.contains("VMware")
							|| line.contains("HVM")
							|| line.contains("VirtualBox")
							|| line.contains("KVM")
							|| line.contains("Virtual"))
					{
						isVM = true;
					}
					logger.log(Level.INFO,"SQL Server isVM (Major Version < 10): "+isVM);
				}
			}
		}
		catch (SQLException e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server Virtual machine type",e);
			return null;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server Virtual machine type",e);
		}
		finally
		{
			if(ds != null)
			{
				try 
				{
					ds.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing ds in finally block",e);
				}
			}
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing connection in finally block",e);
				}
			}
		}
		return isVM;
	}
	
	/**
	 * Runs the core query only when the version is 13.0.5026 or later, or when the version is
	 * unknown; for example, 14.0.1000 qualifies and 13.0.4001 does not. One socket count of 0
	 * reports only cores_per_socket; otherwise socket_count 2 and cores_per_socket 8 give 16.
	 */
	public int getSQLServerCoresCount()
	{
		int coresCount		= -1;
		int socketCount		= 0;
		int coresPerSocket	= 0;
		DataSet ds 			= null;
		boolean isOlderVersion = true;
		Connection conn 	= null;
		String productVersion	=  (String) com.me.devicemanagement.onpremise.server.util.DBUtil.getDBServerProperties().get("db.version");
		try 
		{
			conn = getConnection();
			if (productVersion != null)
			{
				String[] versions = productVersion.split("\\.");
				// A version with fewer than three dot-separated parts throws here; the catch below
				// logs it, and the result stays -1.
				int majorVersion = Integer.parseInt(versions[0]);
				int subVersion1  = Integer.parseInt(versions[1]);
				int subVersion2  = Integer.parseInt(versions[2]);
				if((majorVersion == 13 && subVersion1 >= 0 && subVersion2 >= 5026) || majorVersion > 13) {
					ds = getQueryResult(conn,SQL_SERVER_CORE_COUNT);
					isOlderVersion = false;
					if(ds != null && ds.next())
					{
						socketCount = Integer.parseInt(String.valueOf(ds.getValue("socket_count")));
						coresPerSocket = Integer.parseInt(String.valueOf(ds.getValue("cores_per_socket")));
						coresCount = socketCount == 0 ? coresPerSocket : socketCount * coresPerSocket;
						logger.log(Level.INFO,"SQL Server core Count : {0}",coresCount);
					}
				}
			}
			else
			{
				// With no version known, the query still runs, but isOlderVersion stays true, so a
				// successful count is changed to -2 below.
				ds = getQueryResult(conn,SQL_SERVER_CORE_COUNT);
				if(ds != null && ds.next())
				{
					socketCount = Integer.parseInt(String.valueOf(ds.getValue("socket_count")));
					coresPerSocket = Integer.parseInt(String.valueOf(ds.getValue("cores_per_socket")));
					coresCount = socketCount == 0 ? coresPerSocket : socketCount * coresPerSocket;
					logger.log(Level.INFO,"SQL Server core Count : {0}",coresCount);
				}
			}
		}
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server core count",e);
		}
		finally
		{
			if(ds != null)
			{
				try 
				{
					ds.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing ds in finally block",e);
				}
			}
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing connection in finally block",e);
				}
			}
		}
		// Traced outcomes: a qualifying version gives the real count; an older version never
		// queries and stays -1; an unknown version with an answer becomes -2.
		if(isOlderVersion && coresCount != -1) {
			coresCount = -2;
		}
		return coresCount;
	}
	
	public int getSQLServerThreadsCount()
	{
		int threadsCount		= -1;
		DataSet ds 				= null;
		Connection conn 		= null;
		try 
		{
			conn = getConnection();
			ds = getQueryResult(conn,SQL_SERVER_THREAD_COUNT);
			if(ds != null && ds.next())
			{
				// The cpu_count column holds the logical CPU count the server reports; -1 is
				// returned when no row comes back or the query fails.
				threadsCount = Integer.parseInt(String.valueOf(ds.getValue("cpu_count")));
				logger.log(Level.INFO,"SQL Server Thread Count : "+threadsCount);
			}
		} 
		catch (SQLException e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server threads count",e);
		}
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server threads count",e);
		}
		finally
		{
			if(ds != null)
			{
				try 
				{
					ds.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing ds in finally block",e);
				}
			}
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing connection in finally block",e);
				}
			}
		}
		return threadsCount;
	}
	
	public Long getSQLServerRAMAvailability()
	{
		Long availRAM		= -1L;
		DataSet ds 			= null;
		Connection conn 	= null;
		try 
		{
			conn = getConnection();
			ds = getQueryResult(conn,SQL_SERVER_RAM);
			if(ds != null && ds.next())
			{
				// Reads RAM_IN_BYTES from the first row; -1 is returned when there is no row or an
				// error occurs.
				availRAM = Long.parseLong(String.valueOf(ds.getValue("RAM_IN_BYTES")));
				logger.log(Level.INFO,"SQL Server RAM : "+availRAM);
			}
		} 
		catch (SQLException e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server RAM",e);
		}
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server RAM",e);
		}
		finally
		{
			if(ds != null)
			{
				try 
				{
					ds.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing ds in finally block",e);
				}
			}
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing connection in finally block",e);
				}
			}
		}
		return availRAM;
	}
	
	public Long getSQLServerHardDiskAvailability()
	{
		Long diskSpace	 	= -1L;
		DataSet ds 			= null;
		Connection conn 	= null;
		try 
		{
			conn = getConnection();
			ds = getQueryResult(conn,SQL_SERVER_HARD_DISK);
			if(ds != null && ds.next())
			{
				// Reads total_bytes from the first row; -1 is returned when there is no row or an
				// error occurs.
				diskSpace = Long.parseLong(String.valueOf(ds.getValue("total_bytes")));
				logger.log(Level.INFO,"SQL Server Disk Space : "+diskSpace);
			}
		} 
		catch (SQLException e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server hard disk",e);
		}
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception in getting SQL Server hard disk",e);
		}
		finally
		{
			if(ds != null)
			{
				try 
				{
					ds.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing ds in finally block",e);
				}
			}
			if(conn != null)
			{
				try 
				{
					conn.close();
				} 
				catch (SQLException e) 
				{
					logger.log(Level.SEVERE,"Exception in closing connection in finally block",e);
				}
			}
		}
		return diskSpace;
	}
	
	/**
	 * Turns a query ID into SQL through SQLProvider and runs it on the caller's connection. The
	 * caller owns the returned DataSet and the connection and must close both, as every SQL Server
	 * probe here does in its finally block.
	 */
	public DataSet getQueryResult(Connection connection,int queryID) throws Exception 
	{		
		DataSet ds 				= null;
		String stringSQL 		= SQLProvider.getInstance().getSQLString(queryID,null);
		ds 	= RelationalAPI.getInstance().executeQuery(stringSQL, connection);
		return ds;
	}
	
	/**
	 * Returns null when a connection cannot be obtained; the failure is only logged.
	 */
	public Connection getConnection(){
		Connection conn= null;
		try{
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
		}
		catch(Exception e){
			logger.log(Level.SEVERE,"Exception in getConnection :",e);
		}
		return conn;
	}
	
	@Override
	public void startServer() throws Exception {
		try {
			super.startServer();
		} catch (Exception e){
			logger.log(Level.SEVERE, "unable to start server", e);
		}
	}

	/**
	 * Uses the "includes" array from the virtualMachines JSON when present. A missing value, a
	 * missing key or a parse error falls back to the default list of hypervisor substrings below.
	 */
	private static JSONArray getVmInclusionList(){
		try{
			CommonUpdatesAPI commonUpdatesAPI = ApiFactoryProvider.getCommonUpdatesAPI();
			String virtualMachinesJsonStr = commonUpdatesAPI.getValue("virtualMachines");
			if(virtualMachinesJsonStr!=null && !virtualMachinesJsonStr.isEmpty()) {
				JSONObject virtualMachinesJsonObj = new JSONObject(virtualMachinesJsonStr);
				if(virtualMachinesJsonObj.has("includes")){
					return virtualMachinesJsonObj.getJSONArray("includes");
				}
			}
		}
		catch(Exception e){
			logger.log(Level.SEVERE, e, ()->"Problem while getting vm inclusion list");
		}
		logger.log(Level.INFO,()->"returning default vm inclusion list");
		
		return new JSONArray(new String[] {"aws","bhyve","docker","ham","hyperv","ibm_power-kvm","ibm_power-lpar_shared","ibm_power-lpar_dedicated","ibm_systemz","ldoms",
				"linux_vserver","lxc","kvm","lkvm","openstack","openvz","ovirt","parallels","powervm_lx86","qemu","rhev","uml","virt","virtage","virtual","virtualbox","virtualpc",
				"vmm","vmware","xen","xen-dom0","xen-domU","xen-hvm"});
	}
	
	/**
	 * Uses the "excludes" array when present; otherwise an empty array is returned, so no
	 * inclusion match is ever overridden.
	 */
	private static JSONArray getVmExclusionList(){
		try{
			CommonUpdatesAPI commonUpdatesAPI = ApiFactoryProvider.getCommonUpdatesAPI();
			String virtualMachinesJsonStr = commonUpdatesAPI.getValue("virtualMachines");
			if(virtualMachinesJsonStr!=null && !virtualMachinesJsonStr.isEmpty()) {
				JSONObject virtualMachinesJsonObj = new JSONObject(virtualMachinesJsonStr);
				if(virtualMachinesJsonObj.has("excludes")){
					return virtualMachinesJsonObj.getJSONArray("excludes");
				}
			}
		}
		catch(Exception e){
			logger.log(Level.SEVERE, e, ()->"Problem while getting vm exclusion list");
		}
		logger.log(Level.INFO,()->"returning default vm exclusion list");
		return new JSONArray();
	}
	
	/**
	 * Matches by case-insensitive substring and returns on the first entry found; an empty array
	 * always gives false. Example: "virtualbox" contains "virt", so it matches through that entry
	 * even before "virtualbox" is reached.
	 */
	private static boolean isValueContainsInList(String value, JSONArray jsonArray) {
		for(int i=0;i<jsonArray.length();i++) {
			if(value.toLowerCase().contains(jsonArray.getString(i).toLowerCase())) {
				logger.log(Level.INFO,"String matches in list {0} contains {1}", new Object[] {value,jsonArray.getString(i)});
				return true;
			}
		}
		return false;
	}

	/**
	 * ws.modtime must be deleted before websettings.conf is written. If it exists and cannot be
	 * deleted, nothing is stored and false is returned; when it is absent, the properties are
	 * stored and true is returned.
	 */
	private static boolean updateTomcatPropFile(Properties tomcatProps) {
		String wsModifiedTime = System.getProperty("server.home") + File.separator + "conf"+File.separator+"ws.modtime";
		File wsModTimeFile = new File(wsModifiedTime);
		boolean storeProperties = true;
		if(wsModTimeFile.exists()) {
			if(!wsModTimeFile.delete()) {
				logger.log(Level.SEVERE,"Unable to delete ws.modtime, skipped modifying tomcat.dedicatedui.maxthreadconn in websettings.conf, Need to update manually.");
				storeProperties = false;
			}
		}
		if(storeProperties) {
			StartupUtil.storeProperties(tomcatProps, System.getProperty("server.home") + websettingsPath);
		}
		return storeProperties;
	}
		
	/**
	 * IDs passed to getQueryResult, where SQLProvider maps each one to its SQL text.
	 */
	public static final int SQL_SERVER_PRODUCT_VERSION 						= 20001;
	public static final int SQL_SERVER_IS_VIRTUAL_MACHINE 					= 20002;
	public static final int SQL_SERVER_IS_VIRTUAL_MACHINE_OLDER_VERSION 	= 20003;
	public static final int SQL_SERVER_CORE_COUNT 							= 20004;
	public static final int SQL_SERVER_CORE_COUNT_OLDER_VERSION 			= 20005;
	public static final int SQL_SERVER_THREAD_COUNT 						= 20006;
	public static final int SQL_SERVER_RAM 									= 20007;
	public static final int SQL_SERVER_HARD_DISK 							= 20008;
	public static final int SQL_SERVER_EDITION								= 20009;
}
