/*
 * Names the DLPPolicyDetails table and its eleven columns as static constants, each with a 1-based
 * index in declaration order, so PASSWORD_FILE_RESTRICTION, listed last, is 11.
 */
package com.adventnet.dlp;

public final class DLPPOLICYDETAILS {
    
    
	
	private DLPPOLICYDETAILS() {
	}

	public static final String TABLE = "DLPPolicyDetails";

	public static final String DLP_POLICY_ID =  "DLP_POLICY_ID";

	public static final int DLP_POLICY_ID_IDX =1;
	/**
	 * BOUNDARY_ID is the same string as CORPORATEBOUNDARY.BOUNDARY_ID but sits at index 2 here
	 * against 1 there, so _IDX constants can't be swapped between classes.
	 */
	public static final String BOUNDARY_ID =  "BOUNDARY_ID";

	public static final int BOUNDARY_ID_IDX =2;
	public static final String PREVENTION_ID =  "PREVENTION_ID";

	public static final int PREVENTION_ID_IDX =3;
	/**
	 * AUTO_OVERRIDE through PASSWORD_FILE_RESTRICTION fill indices 4 to 11. The class gives only
	 * their names and positions, not their types or allowed values.
	 */
	public static final String AUTO_OVERRIDE =  "AUTO_OVERRIDE";

	public static final int AUTO_OVERRIDE_IDX =4;
	public static final String AUTO_CLASSIFY =  "AUTO_CLASSIFY";

	public static final int AUTO_CLASSIFY_IDX =5;
	public static final String MAIL_NOTIFY =  "MAIL_NOTIFY";

	public static final int MAIL_NOTIFY_IDX =6;
	public static final String PREVIEW_PANE_RESTRICTION =  "PREVIEW_PANE_RESTRICTION";

	public static final int PREVIEW_PANE_RESTRICTION_IDX =7;
	public static final String GUEST_BROWSER_RESTRICTION =  "GUEST_BROWSER_RESTRICTION";

	public static final int GUEST_BROWSER_RESTRICTION_IDX =8;
	public static final String INCOGNITO_BROWSER_RESTRICTION =  "INCOGNITO_BROWSER_RESTRICTION";

	public static final int INCOGNITO_BROWSER_RESTRICTION_IDX =9;
	public static final String CLIPBOARD_RESTRICTION =  "CLIPBOARD_RESTRICTION";

	public static final int CLIPBOARD_RESTRICTION_IDX =10;
	public static final String PASSWORD_FILE_RESTRICTION =  "PASSWORD_FILE_RESTRICTION";

	public static final int PASSWORD_FILE_RESTRICTION_IDX =11;
}
