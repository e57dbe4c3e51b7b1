/*
 * Gathers MIME content types, file extensions stored without a leading dot, rule-name keys, and
 * size and count limits as constants. The class has no behavior of its own.
 */
package com.adventnet.sym.server.mdm.util;

import java.util.Arrays;
import java.util.List;

public class MDMZipSecurityConstants 
{
	
	public static final String APK_CONTENT_TYPE="application/vnd.android.package-archive";
	public static final String IPA_CONTENT_TYPE="application/x-itunes-ipa";
	public static final String OCTET_STREAM_CONTENT_TYPE="application/octet-stream";
	public static final String ZIP_CONTENT_TYPE="application/zip";
	public static final String JAVASCRIPT_CONTENT_TYPE="application/javascript";
	public static final String MS_DOWNLOAD_CONTENT_TYPE="application/x-msdownload";
	public static final String DOS_EXEC_CONTENT_TYPE="application/x-dosexec";
	public static final String JS_EXTENSION="js";
	public static final String APP_EXTENSION="app";
	public static final String DLL_EXTENSION="dll";
	public static final String EXE_EXTENSION="exe";
	public static final String APPX_EXTENSION="appx";
	public static final String APK_EXTENSION="apk";
	public static final String IPA_EXTENSION="ipa";
	public static final String XML_EXTENSION="xml";
	public static final String CERT_EXTENSION="cer";
	public static final String HLP_EXTENSION="hlp";
	public static final String PLIST_EXTENSION = "plist";
	public static final String MOBILE_PROVISION_EXTENSION = "mobileprovision";
	
	/**
	 * These are raw, fixed-size lists from Arrays.asList: add or remove throws
	 * UnsupportedOperationException, although set still works.
	 */
	public static final List IMG_EXTENSIONS = Arrays.asList("png", "jpeg", "bmp", "jpg", "webp");
	/**
	 * The archive extension list has five entries and the content-type list has four, so entries
	 * at the same index do not pair up.
	 */
	public static final List ARCHIVE_WHITLISTED_EXTENSIONS=Arrays.asList("js","fxp","csh","cer","crt");
	public static final List ARCHIVE_WHITLISTED_CONTENTS=Arrays.asList(JAVASCRIPT_CONTENT_TYPE,"application/x-csh","application/pkix-cert","application/x-x509-cert");
	
	public static final String APPX_BUNDLE_EXTENSION = "appxbundle";
	public static final String MSIX_BUNDLE_EXTENSION = "msix";
	
	/**
	 * Like the rule keys below, this is a plain string key, not a file extension or a content
	 * type.
	 */
	public static final String SANITIZE="sanitize";
	
	public static final String IPA_RULE="ipaRule";
	public static final String APK_RULE="apkRule";
	public static final String APPX_RULE="appxRule";
	public static final String ZIP_RULE= "zipRule";

	/**
	 * 3*1024*1024 = 3,145,728, computed in int and widened to long. ALLOWED_MAXIMUM_FILE_SIZE
	 * holds the same value, and the zip limit is 2*1024*1024 = 2,097,152.
	 */
	public static final long ALLOWED_APP_FILE_SIZE= 3*1024*1024;
	/**
	 * A plain count of 10, with no unit multiplier.
	 */
	public static final int ALLOWED_FILE_MAX_LEVEL_COUNT= 10;
	public static final long ALLOWED_ZIP_FILE_SIZE= 2*1024*1024;
	public static final long ALLOWED_MAXIMUM_FILE_SIZE = 3 * 1024 * 1024;
	/**
	 * 25 * 1000 = 25000 entries for a zip and 30 * 1000 = 30000 for an app.
	 */
	public static final int ALLOWED_FILES_COUNT_IN_ZIP = 25 * 1000;
	public static final int ALLOWED_FILES_COUNT_IN_APP = 30 * 1000;

	/**
	 * KMZ handling has two tiers of lists: kml with the KML content type in the allowed lists, and
	 * xsl with application/xslt+xml in the whitelisted lists.
	 */
	public static final String KMZ_EXTENSIONS = "kmz";
	public static final List WHITLISTED_KMZ_EXTENSIONS = Arrays.asList("xsl");
	public static final List ALLOWED_KMZ_EXTENSIONS = Arrays.asList("kml");
	public static final String KMZ_CONTENT_TYPE = "application/vnd.google-earth.kmz";
	public static final List WHITLISTED_KMZ_CONTENTS = Arrays.asList("application/xslt+xml");
	public static final List ALLOWED_KMZ_CONTENT_TYPE = Arrays.asList("application/vnd.google-earth.kml+xml");

}
