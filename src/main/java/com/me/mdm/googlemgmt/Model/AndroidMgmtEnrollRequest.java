/*
 * Carries enrollment tokens in two independent forms, a list of token IDs and an array of
 * EnrollmentToken objects. Both start null, and the setters store the given references as they
 * are.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;

import java.util.List;

public class AndroidMgmtEnrollRequest {

	List<String> enrollmentTokenIds;
	EnrollmentToken[] enrollmentTokens; 
	
	public EnrollmentToken[] getEnrollmentTokens() {
		return enrollmentTokens;
	}

	public void setEnrollmentTokens(EnrollmentToken[] enrollmentTokens) {
		this.enrollmentTokens = enrollmentTokens;
	}

	public List<String> getEnrollmentTokenIds() {
		return enrollmentTokenIds;
	}

	public void setEnrollmentTokenIds(List<String> enrollmentTokenIds) {
		this.enrollmentTokenIds = enrollmentTokenIds;
	}
	
}
