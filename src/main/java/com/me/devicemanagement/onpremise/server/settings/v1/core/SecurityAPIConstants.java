/*
 * String key names for server port and NAT settings; the local port keys come first, then the
 * server address, then the NAT address, NAT type and the NAT-side ports.
 */
package com.me.devicemanagement.onpremise.server.settings.v1.core;

public class SecurityAPIConstants 
{
	public static final String CHAT_PORT = "chatPort";           
	public static final String HTTPS_PORT = "httpsPort";	
	public static final String NS_PORT = "nsPort";
	public static final String FILE_TRANSFER_PORT = "fileTransferPort";
	public static final String RDS_PORT = "rdsPort";
	
	public static final String SERVER_ADDRESS = "serverAddress";
	/**
	 * Each NAT port key matches a local port key above, but the spelling differs in case, such as
	 * "natHTTPSPort" and "httpsPort", so exact strings matter.
	 */
	public static final String NAT_CHAT_PORT = "natChatPort";
	public static final String NAT_HTTPS_PORT = "natHTTPSPort";
	public static final String NAT_NS_PORT = "natNSPort";
	public static final String NAT_FILE_TRANSFER_HTTPS_PORT = "natFileTransferHTTPSPort";
	public static final String NAT_RDS_HTTPS_PORT = "natRDSHTTPSPort";
	public static final String NAT_ADDRESS = "natAddress";
	public static final String NAT_TYPE = "natType";
	
	
	
}
