/*
 * Builds an invite-enrollment tracking JSON holding the feature name and an operation taken from
 * the first sub-feature's enrollment status.
 */
package com.me.mdm.server.tracker.mics;

import java.util.ArrayList;

import org.json.JSONObject;

public class MICSInviteEnrollmentFeatureController implements
		MICSEnrollmentFeatureController {

	public static String featureName = "INVITE_ENROLLMENT";
	public JSONObject getTrackingJSON(ArrayList<MICSMailerAPI.MICSMailerSubFeature> values) {
		
		JSONObject inviteEnrollmentJSON=new JSONObject();
		inviteEnrollmentJSON.put("feature",featureName);
		// Only the first element is read and must be an EnrollmentStatus; an empty list throws
		// IndexOutOfBoundsException.
		inviteEnrollmentJSON.put("operation",((EnrollmentStatus)values.get(0)).getEnrollmentStatus());
		return inviteEnrollmentJSON;
	}

}
