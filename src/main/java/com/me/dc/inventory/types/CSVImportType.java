/*
 * Describes each supported CSV import: the headers a file must and may carry, and the names of its
 * error and sample files. Shared constants cover status keys, comparison codes, file extensions
 * and column names. A static block runs after the constants are set, computing the sample-file
 * folder and a map from each constant's name to the constant itself. getParamName prefixes a key
 * with the constant's name, so values from different import types stay separate.
 */
package com.me.dc.inventory.types;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum CSVImportType
{

	/**
	 * Executable import: the seven columns listed first are required, Description and Version are
	 * optional, and failed rows go to import_failed_executables.
	 */
	BLOCKEXE(new String[] {
		"Custom Group Name",
		"Application Name",
		"Block Rule",
		"Executable Name",
		"MD5 Hash",
		"SHA-256 Hash",
		"File Size (Bytes)"
	}, new String[] {
		"Description",
		"Version"
	}, "import_failed_executables", "sample_executables");

	public static final HashMap<String, CSVImportType> csvImportRelations;

	public final ArrayList<String> mandatoryHeaders = new ArrayList<>(), optionalHeaders = new ArrayList<>();

	public final String errorFileName, sampleFileName;

	public static final String IMPORT_STATUS = "IMPORT_STATUS";
	public static final int STARTED = 0;
	public static final int COMPLETED = 1;

	public static final int LESS_THAN_EQUAL = 0;
	public static final int GREATER_THAN = 1;
	public static final int EQUAL = 2;
	public static final int ENDS_WITH_ANY_OF = 3;
	public static final int EQUALS_ANY_OF = 4;
	public static final int NOT_EMPTY = 5;
	public static final int EMPTY = 6;

	public static final String CSV_FORMAT = ".csv";
	public static final String TXT_FORMAT = ".txt";

	public static final String FAILED_RECORD_COUNT = "failedRecordCount";
	public static final String SUCCESS_RECORD_COUNT = "successRecordCount";
	public static final String sampleCSVLocation;

	public static final String CUSTOM_GROUP_COL = "Custom Group Name";
	public static final String POLICY_DESCRIPTION_COL = "Description";
	public static final String VERSION_COL = "Version";
	public static final String APPLICATION_NAME_COL = "Application Name";
	public static final String BLOCK_RULE_COL = "Block Rule";
	public static final String EXECUTABLE_NAME_COL = "Executable Name";
	public static final String MD5_HASH_COL = "MD5 Hash";
	public static final String SHA256_HASH_COL = "SHA-256 Hash";
	public static final String FILE_SIZE_COL = "File Size (Bytes)";
	public static final String FILE_SIZE_COL_ALIAS = "File Size";

	/**
	 * Enum constants are created before this block runs, so BLOCKEXE already exists when the map
	 * is filled.
	 */
	static
	{
		sampleCSVLocation = getSampleCSVLocation();
		csvImportRelations = getCSVImportRelations();
	}

	private static HashMap<String, CSVImportType> getCSVImportRelations()
	{
		HashMap<String, CSVImportType> csvImportMap = new HashMap<>();
		csvImportMap.put(BLOCKEXE.name(), BLOCKEXE);
		return csvImportMap;
	}

	private static String getSampleCSVLocation()
	{
		// This placeholder text is returned as is if the installation directory lookup throws, so
		// callers receive it instead of a path.
		String tempCSVFileLocation = "Invalid Location";
		try
		{
			tempCSVFileLocation = SyMUtil.getInstallationDir();
			// On SAS the folder sits beside the installation directory, under its parent;
			// otherwise it lives inside the webapps tree. Both paths end with a separator, so a
			// file name can be appended directly.
			if (CustomerInfoUtil.isSAS())
			{
                tempCSVFileLocation = new File(tempCSVFileLocation).getParent() + File.separator +
                        "inventory" + File.separator + "sampleCSV" + File.separator;
            }
            else
			{
                tempCSVFileLocation = tempCSVFileLocation + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "inventory" + File.separator + "sampleCSV" + File.separator;
            }
        }
		catch (Exception e)
		{
			Logger.getLogger(CSVImportType.class.getName()).log(Level.SEVERE, "Unable to fetch sample CSV Download location", e);
        }
		return tempCSVFileLocation;
	}
	
	/**
	 * For example, BLOCKEXE with the key IMPORT_STATUS gives BLOCKEXE_IMPORT_STATUS.
	 */
	public String getParamName(String key)
	{
		return name() + "_" + key;
	}
	
	CSVImportType(String[] mandatoryHeaders, String[] optionalHeaders, String errorFileName, String sampleFileName)
	{
		Collections.addAll(this.mandatoryHeaders, mandatoryHeaders);
		Collections.addAll(this.optionalHeaders, optionalHeaders);
		this.errorFileName = errorFileName;
		this.sampleFileName = sampleFileName;
	}
}
