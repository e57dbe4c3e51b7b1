/*
 * Runs a Windows batch script from the server's bin/scripts folder as a scheduled task, appends
 * its console output to a privilege log under logs, and stores whether it succeeded as the
 * IS_WEAK_PERMISSION_HANDLED server parameter. The scheduler calls executeTask, which hands off to
 * a static helper. The helper does nothing unless installed_user.txt exists, and deletes that file
 * only after a zero exit code, so later runs skip the script once it has succeeded.
 */
package com.me.devicemanagement.onpremise.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.BackupRestoreUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FolderPermissionHandler implements SchedulerExecutionInterface {

	
	private static Logger logger =  Logger.getLogger(FolderPermissionHandler.class.getName());
	
	public void executeTask(Properties props) {
		logger.log(Level.INFO, "Going to invoke setFolderPermission task");
		executeSetFolderPermissionsForServerHome();
	}
	
	
	private static void executeSetFolderPermissionsForServerHome() 
	{
		String serverHome = ApiFactoryProvider.getUtilAccessAPI().getServerHome();
		String binFolder = serverHome + File.separator + "bin" + File.separator +"scripts";
		String installedUserFile = binFolder + File.separator +"installed_user.txt";
		// The marker file gates the whole task: when it is absent, nothing runs and the server
		// parameter is left unchanged.
		if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(binFolder+File.separator+"installed_user.txt")) {
			logger.log(Level.SEVERE, "Installed_user.txt file is not exist in bin/scripts folder");
			return; 
		}
		PrintWriter out = null;
		BufferedReader in = null;
		String setFolderPermissionsBat = binFolder + File.separator + "setServerHomePermission.bat";		
		logger.log(Level.INFO, "going to execute command" + setFolderPermissionsBat);
		File filepath = new File(binFolder);
		List<String> command = new ArrayList<>();
		try 
		{
		    command.add("cmd.exe");
		    command.add("/c");
		    command.add("setServerHomePermission.bat");
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // Merging stderr into stdout lets the single read loop below capture error text too,
            // so the child is not left writing to a stream nobody reads.
            processBuilder.redirectErrorStream(true);
            // The command names the script without a path, so it only resolves because the working
            // directory is set to bin/scripts.
            processBuilder.directory(filepath);
            logger.log(Level.INFO, "COMMAND : {0}", processBuilder.command());
            Process process = processBuilder.start();
            File dbDataPrivilegeFile = new File(serverHome+File.separator+"logs"+File.separator+"server_home_privilege.txt");
	    	
	    	in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        // Opening in append mode keeps the output of earlier runs, with each run bracketed by
	        // start and end banners.
	        out = new PrintWriter(new FileOutputStream(dbDataPrivilegeFile, true));
	        out.append("\n***************************************Start of setServerHomePermission.bat Execution ********************************************\n");
	        String outputLine = null;
	        // Reads until the script closes its output, so this loop normally finishes only when
	        // the process is done writing.
	        while ((outputLine = in.readLine()) != null)
	          {
	    		out.append(outputLine).append("\n");
	          }
	    	
	        out.append("***************************************End of setServerHomePermission.bat Execution ***********************************************");
	    	logger.log(Level.INFO, "setServerHomePermission.bat command executed successfully. ");
	    	logger.log(Level.INFO,"Successfully set Privilege to server home Folder");
            // Waiting after the output is drained means the exit code is read once the process has
            // ended. Code 0 is stored as "true" and any other code as "false".
            int exitCode = process.waitFor();
            SyMUtil.updateServerParameter("IS_WEAK_PERMISSION_HANDLED",String.valueOf(exitCode == 0));      
            out.append("\nIS_WEAK_PERMISSION_HANDLED : "+(exitCode == 0));
            if (exitCode == 0) {
				ApiFactoryProvider.getFileAccessAPI().deleteFile(installedUserFile);
			}
		}
		catch(Exception ex)
		{
			// Any failure, such as the process failing to start or the log file failing to open,
			// records "false". The marker file is then kept, so the next scheduled run tries
			// again.
			SyMUtil.updateServerParameter("IS_WEAK_PERMISSION_HANDLED","false"); 
			logger.log(Level.WARNING, "Exception occurred while Setting Privilege for server home Folder ",ex);
		}
		finally
    	{
    		BackupRestoreUtil.closeQuietly(in, logger);
    		BackupRestoreUtil.closeQuietly(out, logger);
    	}
	}


}
