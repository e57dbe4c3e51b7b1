/*
 * Holds one sync module's name, update type and four applicability flags, and separately keeps
 * per-thread folder paths for a download run. The instance part is a plain value object, built
 * through one of three constructors plus chainable setters. The static part stores folder names in
 * ThreadLocals. A set method resolves the folder for an update type, stores it for the calling
 * thread and returns it. Later get calls on the same thread read that value back, and the clear
 * methods drop it when the thread's work ends.
 */
package com.adventnet.sym.server.crawler.util;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;

import java.util.logging.Logger;

public class SyncModule {

	private String updateType;
	private String moduleName;
	private boolean summaryServerApplicable;
	private boolean directDownloadApplicable;
	private boolean isCloudModule;
	private boolean isProductionModule;

	/**
	 * Each thread sees only its own value, so concurrent syncs for different update types do not
	 * overwrite each other. On pooled threads a value stays until one of the clear methods removes
	 * it.
	 */
	private static ThreadLocal<String> dwloadsFolder = new ThreadLocal<>();
	private static ThreadLocal<String> tempFolder = new ThreadLocal<>();
	private static ThreadLocal<String> quickupdateTmpFolder = new ThreadLocal<>();
	private static Logger crsLogger = Logger.getLogger("CRSLogger");

	public SyncModule(String moduleName, String updateType, boolean summaryServerApplicable, boolean directDownloadApplicable, boolean isCloudModule, boolean isProductionModule) {
		this.updateType = updateType;
		this.moduleName = moduleName;
		this.summaryServerApplicable = summaryServerApplicable;
		this.directDownloadApplicable = directDownloadApplicable;
		this.isCloudModule = isCloudModule;
		this.isProductionModule = isProductionModule;
	}
	
	/**
	 * The four flags keep their default of false here; set them with the chained setters when
	 * needed.
	 */
	public SyncModule(String moduleName, String updateType){
		this.updateType = updateType;
		this.moduleName = moduleName;
	}

	public SyncModule() {

	}

	/**
	 * Sets the summary server flag and returns this instance.
	 * @param summaryServerApplicable
	 */
	public SyncModule setSSApplicable(boolean summaryServerApplicable){
		this.summaryServerApplicable = summaryServerApplicable;
		// Returning this lets calls chain, e.g. new SyncModule(name,
		// type).setSSApplicable(true).setCloudModule(true).
		return this;
	}

	/**
	 * Sets the direct download flag and returns this instance.
	 * @param directDownloadApplicable
	 */
	public SyncModule setDirectDownloadApplicable(boolean directDownloadApplicable){
		this.directDownloadApplicable = directDownloadApplicable;
		return this;
	}

	/**
	 * Sets the cloud module flag and returns this instance.
	 * @param isCloudModule
	 */
	public SyncModule setCloudModule(boolean isCloudModule){
		this.isCloudModule = isCloudModule;
		return this;
	}

	/**
	 * Sets the production module flag and returns this instance.
	 * @param isProductionModule
	 */
	public SyncModule setProductionModule(boolean isProductionModule){
		this.isProductionModule = isProductionModule;
		return this;
	}

	
	public static String setDownloadsFolder(String updateType) throws Exception {
		try {
			// When DownloadManager.proxyType equals 3, the patch DB sync API is not asked and the
			// fixed relative name updatedb is stored instead.
			if (DownloadManager.proxyType != 3) {
				dwloadsFolder.set(DCApiFactoryProvider.getPatchDBSyncApi().getTempFolder(updateType));
			}
			else {
				dwloadsFolder.set("updatedb");
			}
			return dwloadsFolder.get();
		}
		catch (Exception e) {
			throw new Exception("Error while setting downloads Folder :{0}", e);
		}
	}
	
	public static String setTempFolder(String updateType) throws Exception {
		try {
			if (DownloadManager.proxyType != 3) {
				// This is the same lookup as setDownloadsFolder, so both ThreadLocals receive the
				// same path for a given update type; only the slot differs.
				tempFolder.set(DCApiFactoryProvider.getPatchDBSyncApi().getTempFolder(updateType));
			}
			else {
				tempFolder.set("updatedb");
			}
			return tempFolder.get();
		} catch (Exception e) {
			throw new Exception("Error while setting Temp Folder :", e);
		}
	}
	
	public static String setAVTempFolder(String updateType) throws Exception {
		try {
			if (DownloadManager.proxyType != 3) {
				// With proxyType 3 nothing is stored, so the method returns whatever this thread
				// set earlier, or null if it never set one.
				quickupdateTmpFolder.set(DCApiFactoryProvider.getPatchDBSyncApi().getTempFolder(updateType));
			}
			return quickupdateTmpFolder.get();
		} catch (Exception e) {
			throw new Exception("Error While setting AV temp folder : {0}", e);
		}
	}

	public static String getAVTempFolder(){
		return quickupdateTmpFolder.get();
	}
	
	public String getModuleName(){
		return this.moduleName;
	}
	
	public String getUpdateType(){
		return this.updateType;
	}
	
	public boolean isSummaryServerApplicable(){
		return this.summaryServerApplicable;
	}
	
	public boolean isDirectDownloadApplicable(){
		return this.directDownloadApplicable;
	}

	public boolean isProductionModule() {
		return isProductionModule;
	}

	public boolean getIsCloudModule() {
		return isCloudModule;
	}

	public static String getDownloadsFolder(){
		return dwloadsFolder.get();
	}
	
	public static String getTempFolder(){
		return tempFolder.get();
	}
	
	/**
	 * The AV folder is not cleared here; call clearAVTempFolder separately.
	 */
	public static void clearThreadLocals(){
		dwloadsFolder.remove();
		tempFolder.remove();
	}
	
	public static void clearAVTempFolder(){
		quickupdateTmpFolder.remove();
	}
}
