/*
 * Names the PolicyToSMPAgentAlertSetting table and three columns. ALERT_ID is at index 2 and
 * POLICY_ID at 3, which reverses the key-then-policy order of the other PolicyTo tables.
 */
package com.adventnet.dcm;

public final class POLICYTOSMPAGENTALERTSETTING
 {
	private POLICYTOSMPAGENTALERTSETTING()
	 {
	 }
	public static final String TABLE = "PolicyToSMPAgentAlertSetting";
	public static final String POLICY_ALERT_MAP_ID = "POLICY_ALERT_MAP_ID";
	public static final int POLICY_ALERT_MAP_ID_IDX			= 1;
	public static final String ALERT_ID = "ALERT_ID";
	public static final int ALERT_ID_IDX			= 2;
	public static final String POLICY_ID = "POLICY_ID";
	public static final int POLICY_ID_IDX			= 3;
}
