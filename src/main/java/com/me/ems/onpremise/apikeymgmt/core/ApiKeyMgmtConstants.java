/*
 * Holds shared string keys, numeric settings and two lookup enums for API key management. The
 * enums map stored integer ids back to constants, and MANUAL_SCOPE_GROUP_LIST gathers the ids of
 * SDP_MANUAL and ANALYTIC_PLUS_MANUAL.
 */
package com.me.ems.onpremise.apikeymgmt.core;

import java.util.ArrayList;
import java.util.List;

public class ApiKeyMgmtConstants {
	public static final String API_KEY_MGMT_LOGGER = "APIKeyMgmtLogger";
	
	public static final String STATUS = "status";
	public static final String SERVICE_TYPE = "serviceType";
	public static final String API_KEY_LOGIN_ID = "loginId";
	
	public static final String IS_MODIFY = "isModify";
	public static final String IS_REGENERATE = "isRegenerate";
	public static final String IS_INACTIVE = "isInActive";
	public static final String IS_DELETE = "isDelete";
	
	public static final String IS_KEY_REGENERATION 			= "IS_KEY_REGENERATION";
	
	//When apikey is deleted, store by which user deleted
	public static final String API_KEY_DELETED_BY			= "API_KEY_DELETED_BY";
	
	//Mobile key expiry time
	public static final Long MOBILE_KEY_EXPIRES_ON = 7776000000L;
	
	public static final String API_KEY_MIGRATED_TIMESTAMP = "API_KEY_MIGRATED_TIMESTAMP";
	
	//API key deletion time period: 30 days, in seconds
	public static final long API_KEY_DELETION_TIME_PERIOD = 2592000l;
	
	public static final String KEY_COUNT = "KEY_COUNT";
    public static final String KEY_USAGE = "KEY_USAGE";
    public static final String LAST_ACCESS = "LAST_ACCESS";
    public static final String API_KEY_MAP = "API_KEY_MAP";
    
    public static final String API_KEY_STATUS = "apiKeyStatus";
    public static final String API_KEY_STATUS_CODE = "apiKeyStatusCode";
    
    public static final String ANALYTIC_PLUS = "Analytic Plus";
    
    public static final String SHA_256 = "SHA-256";
    public static final String MD_5 = "MD5";


    /**
     * Built at class load through an anonymous ArrayList subclass, giving a mutable list holding
     * 101 and 201; anything added to it is seen by every user of the constant.
     */
    public static final List<Integer> MANUAL_SCOPE_GROUP_LIST =  new ArrayList<Integer>(){{
		add(ScopeGroup.SDP_MANUAL.getValue());
		add(ScopeGroup.ANALYTIC_PLUS_MANUAL.getValue());
	}};
	
	public static enum Type {
		PREDEFINED(1), CUSTOM(2);
		private final Integer value;
		
		Type(Integer value) {
			this.value = value;
		}
		
		public Integer getValue() {
			return this.value;
		}
		
		/**
		 * Linear search over the constants by value; an id with no match, including null, returns
		 * null because Integer.equals never matches null. For example getType(2) gives CUSTOM and
		 * getType(3) gives null.
		 */
		public static Type getType(Integer id) {
			for(Type action : Type.values()) {
				if(action.getValue().equals(id)) {
					return action;
				}
			}
			return null;
		 }
	}
	
	public static enum ScopeGroup {
		
		/**
		 * Ids do not follow declaration order, since CUSTOM_INTEGRATION is 1 while SDP_MANUAL is
		 * 101, so look constants up by value, not by ordinal.
		 */
		SDP_MANUAL(101), SDP_AUTOMATIC(102), ANALYTIC_PLUS_MANUAL(201), CUSTOM_INTEGRATION(1), USER_AUTOMATIC(2), MOBILE_APPS_AUTOMATIC(701);
		
		private final Integer value;
		
		ScopeGroup(Integer value) {
			this.value = value;
		}
		
		public Integer getValue() {
			return this.value;
		}
		
		/**
		 * Same lookup as Type.getType: getScopeGroup(102) returns SDP_AUTOMATIC, and unknown or
		 * null ids give null.
		 */
		public static ScopeGroup getScopeGroup(Integer id) {
			for(ScopeGroup action : ScopeGroup.values()) {
				if(action.getValue().equals(id)) {
					return action;
				}
			}
			return null;
		 }
	}
}
