/*
 * Holds one static lookup table from meta data file names to integer IDs, filled by a static
 * initializer when the class loads. Callers read the public map directly, and the class has no
 * other behaviour. Lookups are exact, case-sensitive HashMap matches, so get returns null for a
 * name not listed here. The IDs run from 1 to 116 with 32 and 33 unused, and each ID appears once.
 */
package com.adventnet.sym.server.patch.util;

import java.util.HashMap;
import java.util.Map;

/**
 * List out different types of global meta data file details. The file name is
 * the key and maps to its global meta data ID.
 */
public class GlobalMetaDataConstants {

	/**
	 * The field is public and not final, so any code can add, replace or remove entries at
	 * runtime. A HashMap also has no iteration order, so code that walks the entries can't rely on
	 * ID order.
	 */
	public static Map<String, Integer> globalMetaDataConstants = new HashMap<String, Integer>();

	static {
		// Each put uses a distinct key. A repeated key would silently replace the earlier ID,
		// because put keeps only the last value for a key.
		globalMetaDataConstants.put("debian-patch-scan-data-gunzip.zip", 1);
		globalMetaDataConstants.put("ubuntu-patch-scan-data.xml.gz", 2);

		// Entries aren't sorted by name or grouped by kind. Before adding one, check the whole
		// block for both an unused ID and an unused name.
		globalMetaDataConstants.put("agent-product-modules.json", 3);
		globalMetaDataConstants.put("suse-offline-meta.xml", 4);
		globalMetaDataConstants.put("suse-patch-products.zip", 5);
		globalMetaDataConstants.put("ubuntu-patch-scan-data-gunzip.zip", 6);
		globalMetaDataConstants.put("server-applications.xml", 7);
		globalMetaDataConstants.put("ubuntu-offline-meta.xml", 8);
		globalMetaDataConstants.put("debian-offline-meta.xml", 9);
		globalMetaDataConstants.put("centos-offline-meta.xml", 10);
		globalMetaDataConstants.put("redhat-offline-meta.xml", 11);
		globalMetaDataConstants.put("redhat-patch-products.zip", 12);
		globalMetaDataConstants.put("centos-patch-scan-data.xml.gz", 13);
		globalMetaDataConstants.put("centos-patch-scan-data-gunzip.zip", 14);
		globalMetaDataConstants.put("debian-patch-scan-data.xml.gz", 15);
		globalMetaDataConstants.put("dcpatchutils.dll.gz", 16);
		globalMetaDataConstants.put("quick-updates.json", 17);
		globalMetaDataConstants.put("redhat-patch-scan-data-gunzip.zip", 18);
		globalMetaDataConstants.put("redhat-patch-scan-data.xml.gz", 19);
		globalMetaDataConstants.put("pardus-offline-meta.xml", 20);
		globalMetaDataConstants.put("centos-patch-products.zip", 21);
		globalMetaDataConstants.put("debian-patch-scan-data.zip", 22);
		globalMetaDataConstants.put("ubuntu-patch-scan-data.zip", 23);
		globalMetaDataConstants.put("suse-patch-scan-data.xml.gz", 24);
		globalMetaDataConstants.put("suse-patch-scan-data-gunzip.zip", 25);

		globalMetaDataConstants.put("centos-patch-scan-data.zip", 26);
		globalMetaDataConstants.put("redhat-patch-scan-data.zip", 27);
		globalMetaDataConstants.put("suse-patch-scan-data.zip", 28);
		globalMetaDataConstants.put("pardus-patch-scan-data.zip", 29);
		globalMetaDataConstants.put("pardus-patch-scan-data-gunzip.zip", 30);
		globalMetaDataConstants.put("pardus-patch-scan-data.xml.gz", 31);
		// IDs 32 and 33 are skipped here, and no entry maps to them.
		globalMetaDataConstants.put("DS-crawler-data.7z", 34);
		globalMetaDataConstants.put("mac-patch-scan-data.zip", 35);
		globalMetaDataConstants.put("drvforceupdate.exe.gz", 36);
		globalMetaDataConstants.put("patch-download-details.7z", 37);
		globalMetaDataConstants.put("mac-patch-download-details.zip", 38);
		globalMetaDataConstants.put("dcdriverupdates.dll.gz", 39);
		globalMetaDataConstants.put("patch-scan-data-gunzip.7z", 40);
		globalMetaDataConstants.put("patch-scan-data.xml.gz", 41);
		globalMetaDataConstants.put("dcrhyumcache.zip", 42);
		globalMetaDataConstants.put("vulnerable-patch-scan-data-gunzip.7z", 43);
		globalMetaDataConstants.put("vulnerable-patch-scan-data.xml.gz", 44);
		globalMetaDataConstants.put("misconfig-scan-data.xml.gz", 45);
		globalMetaDataConstants.put("MisconfigEngine.dll.gz", 46);
		globalMetaDataConstants.put("ServerDetectionChecks.dll.gz", 47);
		globalMetaDataConstants.put("oracle-patch-scan-data.zip", 48);
		globalMetaDataConstants.put("prod-dep-meta-info_ProdDepMetaInfo.xml", 49);
		
		// Keys with an underscore join two names, such as debiandependencydetails and
		// ProdDepMetaInfo.xml. The whole string, underscore included, must match for a lookup to
		// succeed.
		globalMetaDataConstants.put("debiandependencydetails_ProdDepMetaInfo.xml", 50);
		globalMetaDataConstants.put("centosdependencydetails_ProdDepMetaInfo.xml", 51);
		globalMetaDataConstants.put("pardusdependencydetails_ProdDepMetaInfo.xml", 52);
		globalMetaDataConstants.put("ubuntudependencydetails_ProdDepMetaInfo.xml", 53);
		
		globalMetaDataConstants.put("redhatdependencydetails_ProdDepMetaInfo.xml", 54);
		globalMetaDataConstants.put("susedependencydetails_ProdDepMetaInfo.xml", 55);
		globalMetaDataConstants.put("mac-patch-products.zip", 56);
		globalMetaDataConstants.put("patchdbsettings_patch-database-settings.xml", 57);
		
		globalMetaDataConstants.put("macpatchdbsettings_patch-database-settings.xml", 58);
		globalMetaDataConstants.put("linuxpatchdbsettings_patch-database-settings.xml", 59);
		
		
		// These two names differ only by the -mac part, and each maps to its own ID, 60 and 61.
		globalMetaDataConstants.put("patch-diff-scan-settings-mac_patch-diff-scan-settings.xml", 60);
		globalMetaDataConstants.put("patch-diff-scan-settings_patch-diff-scan-settings.xml", 61);
		
		globalMetaDataConstants.put("oracledependencydetails_ProdDepMetaInfo.xml", 62);
		globalMetaDataConstants.put("dcrepolistmanager.zip", 63);
		globalMetaDataConstants.put("oracle-patch-scan-data.xml.gz", 64);
		
		
		// The vulnerable-patch-scan-data-gunzip.zip entries here, together with 77, 79 and 101
		// further down, cover eight flavors: centos, redhat, suse, ubuntu, debian, pardus, oracle
		// and rocky.
		globalMetaDataConstants.put("centos-vulnerable-patch-scan-data-gunzip.zip", 65);
		globalMetaDataConstants.put("redhat-vulnerable-patch-scan-data-gunzip.zip", 66);
		
		globalMetaDataConstants.put("suse-vulnerable-patch-scan-data-gunzip.zip", 67);
		globalMetaDataConstants.put("ubuntu-vulnerable-patch-scan-data-gunzip.zip", 68);
		
		globalMetaDataConstants.put("debian-vulnerable-patch-scan-data-gunzip.zip", 69);
		globalMetaDataConstants.put("linux-misconfig-scan-data.xml.gz", 70);
		
		globalMetaDataConstants.put("linux-av-scan-data.xml.gz", 71);
		
		// Names ending in -vulnerable-scan-data.xml.gz lack the patch- part used by the gunzip.zip
		// names above. This family continues at 78, 80 and 102.
		globalMetaDataConstants.put("centos-vulnerable-scan-data.xml.gz", 72);
		globalMetaDataConstants.put("redhat-vulnerable-scan-data.xml.gz", 73);
		
		globalMetaDataConstants.put("suse-vulnerable-scan-data.xml.gz", 74);
		globalMetaDataConstants.put("ubuntu-vulnerable-scan-data.xml.gz", 75);
		
		globalMetaDataConstants.put("debian-vulnerable-scan-data.xml.gz", 76);
		globalMetaDataConstants.put("pardus-vulnerable-patch-scan-data-gunzip.zip", 77);
		
		globalMetaDataConstants.put("pardus-vulnerable-scan-data.xml.gz", 78);
		globalMetaDataConstants.put("oracle-vulnerable-patch-scan-data-gunzip.zip", 79);
		
		globalMetaDataConstants.put("oracle-vulnerable-scan-data.xml.gz", 80);
		globalMetaDataConstants.put("oracle-offline-meta.xml", 81);
		
		// patch-products.7z and patch-products.zip, which has no flavor prefix, differ only in
		// extension and get IDs 82 and 89.
		globalMetaDataConstants.put("patch-products.7z", 82);
		globalMetaDataConstants.put("dctaskengine.zip", 83);
		
		globalMetaDataConstants.put("oracle-patch-scan-data-gunzip.zip", 84);
		globalMetaDataConstants.put("ubuntu-patch-products.zip", 85);
		
		globalMetaDataConstants.put("oracle-patch-products.zip", 86);
		globalMetaDataConstants.put("debian-patch-products.zip", 87);
		
		globalMetaDataConstants.put("pardus-patch-products.zip", 88);
		globalMetaDataConstants.put("patch-products.zip", 89);
		
		globalMetaDataConstants.put("compliance-data-gunzip.zip", 90);
		globalMetaDataConstants.put("default-compliance-data.xml.gz", 91);
		
		globalMetaDataConstants.put("IndependentChecks.dll.gz", 92);
		globalMetaDataConstants.put("SCAPProcessor.exe.gz", 93);
		
		globalMetaDataConstants.put("WinSCAPChecks.dll.gz", 94);
		// The rocky entries, 95 to 102, repeat the per-flavor suffixes already listed for the
		// other Linux flavors.
		globalMetaDataConstants.put("rocky-offline-meta.xml", 95);
		
		globalMetaDataConstants.put("rocky-patch-scan-data.xml.gz", 96);
		globalMetaDataConstants.put("rocky-patch-scan-data-gunzip.zip", 97);
		
		globalMetaDataConstants.put("rocky-patch-products.zip", 98);
		globalMetaDataConstants.put("rocky-patch-scan-data.zip", 99);
		
		globalMetaDataConstants.put("rockydependencydetails_ProdDepMetaInfo.xml", 100);
		globalMetaDataConstants.put("rocky-vulnerable-patch-scan-data-gunzip.zip", 101);
		
		globalMetaDataConstants.put("rocky-vulnerable-scan-data.xml.gz", 102);
		
		// There is one deployment-stop JSON for each platform name: windows, mac and linux, with
		// IDs 103 to 105.
		globalMetaDataConstants.put("windows-deployment-stop.json", 103);
		globalMetaDataConstants.put("mac-deployment-stop.json", 104);
		globalMetaDataConstants.put("linux-deployment-stop.json", 105);
		
		globalMetaDataConstants.put("linux-compliance-data-gunzip.zip", 106);
		
		globalMetaDataConstants.put("linux-default-compliance-data.xml.gz", 107);
		globalMetaDataConstants.put("LinuxIndependentChecks.so.gz", 108);
		
		globalMetaDataConstants.put("LinuxSCAPProcessor.gz", 109);
		globalMetaDataConstants.put("LinuxChecks.so.gz", 110);
		
		globalMetaDataConstants.put("LinuxIndependentChecks64.so.gz", 111);
		globalMetaDataConstants.put("LinuxSCAPProcessor64.gz", 112);
		
		// The 64 is part of the key, so LinuxChecks.so.gz and LinuxChecks64.so.gz are distinct
		// entries, 110 and 113.
		globalMetaDataConstants.put("LinuxChecks64.so.gz", 113);
		
		// The highest ID in use is 116, so a new entry needs 117 or one of the unused 32 and 33.
		globalMetaDataConstants.put("quarantine-compliance.json.gz" , 114);
		globalMetaDataConstants.put("TrustAgent_x86.7z" , 115);
		globalMetaDataConstants.put("TrustAgent_x64.7z" , 116);
		
	}
}
