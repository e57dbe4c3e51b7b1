/*
 * Names the SMPAgentAlertSetting table and five columns, indexed 1 to 5 in declared order.
 * ALERT_ID is the same string that PolicyToSMPAgentAlertSetting uses at index 2, so both tables
 * name that column identically.
 */
package com.adventnet.dcm;

public final class SMPAGENTALERTSETTING
 {
	private SMPAGENTALERTSETTING()
	 {
	 }
	public static final String TABLE = "SMPAgentAlertSetting";
	public static final String ALERT_ID = "ALERT_ID";
	public static final int ALERT_ID_IDX			= 1;
	public static final String IS_ALERT_ENABLED = "IS_ALERT_ENABLED";
	public static final int IS_ALERT_ENABLED_IDX			= 2;
	public static final String ALERT_TYPE = "ALERT_TYPE";
	public static final int ALERT_TYPE_IDX			= 3;
	public static final String ALERT_TITLE = "ALERT_TITLE";
	public static final int ALERT_TITLE_IDX			= 4;
	public static final String ALERT_MESSAGE = "ALERT_MESSAGE";
	public static final int ALERT_MESSAGE_IDX			= 5;
}
