/*
 * Wraps a two-level map (section name, then field name, then value) and converts it to and from
 * JSON text with Jackson. The fetch methods read two IDs out of named sections.
 */
package com.me.mdm.googlemgmt.Model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class AdditionalDataModel {
	Map<String, Map<String, Object>> additionalData = new HashMap<>();

	public Map<String, Map<String, Object>> getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(Map<String, Map<String, Object>> additionalData) {
		this.additionalData = additionalData;
	}

	/**
	 * String.valueOf followed by parseLong accepts a Long, an Integer or a numeric string alike;
	 * 42 and "42" both give 42L. A missing Enrollment section throws NullPointerException. A
	 * missing key becomes "null", which parseLong rejects with NumberFormatException.
	 */
	public Long fetchEnrollmentRequestID() {
		return Long.parseLong(String.valueOf(additionalData.get("Enrollment").get("ENROLLMENT_REQUEST_ID")));
	}

	/**
	 * Same parsing and failure cases as fetchEnrollmentRequestID, applied to CUSTOMER_ID in the
	 * Customer section.
	 */
	public Long fetchCustomerID() {
		return Long.parseLong(String.valueOf(additionalData.get("Customer").get("CUSTOMER_ID")));
	}

	/**
	 * Serializes the argument, not this instance, as {"additionalData":{...}}. Jackson's default
	 * detection treats get/is-style methods as properties, so the fetch methods are left out.
	 */
	public String toJSONString(AdditionalDataModel dataModel) throws Exception {
		String additionalDataStringForm = new ObjectMapper().writeValueAsString(dataModel);
		return additionalDataStringForm;
	}
	
	/**
	 * Returns a new instance filled through setAdditionalData and leaves this object's map
	 * unchanged. Malformed text throws JsonProcessingException.
	 */
	public AdditionalDataModel fetchAdditionalData(String additionalDataInString) throws JsonProcessingException  {
		AdditionalDataModel additionalDataModelInJson = new ObjectMapper().readValue(additionalDataInString,AdditionalDataModel.class);
		return additionalDataModelInJson;
	}
}
