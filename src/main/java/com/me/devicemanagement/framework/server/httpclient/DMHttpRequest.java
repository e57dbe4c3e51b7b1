/*
 * Carries the settings of one outgoing HTTP call in public fields, defaulting to GET through a
 * proxy, and gives the payload bytes back as a stream.
 */
package com.me.devicemanagement.framework.server.httpclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class DMHttpRequest {
	public String url = null;
	public JSONObject headers = null;
	public JSONObject parameters = null;
	public byte[] data = null;
	public String method = "GET";
	public boolean useProxy = true;


	/**
	 * Each call wraps the same array in a new stream, so the body can be read more than once;
	 * returns null when no data is set.
	 */
	public InputStream getBody()
	{
		if (data!=null) {
			return new ByteArrayInputStream(data);
		}

		return null;
	}


}
