/*
 * Declares the contract for posting inventory XML to SDP, handling the reply to a post and reading
 * back the last reply. Each default method throws an Exception, so an implementation must override
 * any method it is called through.
 */
package com.adventnet.sym.server.inventory.factory;

import java.util.HashMap;

public interface ISDPInvDataPost {

	public default boolean postDataToSDP(String postPath, String xmlData, String sComputerName, HashMap hsContentForPost) throws Exception {
		throw new Exception("Invalid Implementation is called");
	}

	public default void handleSDPDataPostResponse(String sdpResponse, boolean bDataPosted, String isDiff, HashMap hsContentForPost) throws Exception {
		throw new Exception("Invalid Implementation is called");
	}

	public default String getSDPResponseforAssetdataPost() throws Exception {
		throw new Exception("Invalid Implementation is called");
	}

}
