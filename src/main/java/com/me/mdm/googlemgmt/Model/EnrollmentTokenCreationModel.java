/*
 * Collects EnrollmentToken objects in a list that starts empty. setEnrollmentToken appends, so
 * each call adds one more token instead of replacing the list, and duplicates are kept.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentTokenCreationModel {
	List<EnrollmentToken> enrollmentTokens = new ArrayList<>();

	public List<EnrollmentToken> getEnrollmentTokens() {
		return enrollmentTokens;
	}

	public void setEnrollmentToken(EnrollmentToken enrollmentToken) {
		enrollmentTokens.add(enrollmentToken);
	}
}
