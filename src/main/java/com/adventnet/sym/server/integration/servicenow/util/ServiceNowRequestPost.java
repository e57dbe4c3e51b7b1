/*
 * Sends HTTPS requests to a ServiceNow instance and returns each reply as a string. Both request
 * paths build the target from the "baseURL" entry of the server details plus a relative URI. Both
 * decrypt the stored auth key into the Authorization header and go through an HTTP proxy when the
 * server settings give a host and port. connectToDataSource sends optional JSON and maps HTTP
 * status codes to short result strings. postDataToServiceNow sends a SOAP message; on failure it
 * parses the error body with ServiceNowResponseParser and builds a JSON error object. getInstance
 * hands out one shared instance.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.ServiceNowInvDataHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.soap.SOAPMessage;

import org.json.JSONObject;

import sun.net.www.protocol.https.Handler;

/**
 * Keeps no per-request state: every method works on locals, and sourceClass only labels log
 * entries, so one instance can serve all calls.
 */
public class ServiceNowRequestPost {
    private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
    private static ServiceNowRequestPost serviceNowRequestPost = null;
    private String sourceClass = "ServiceNowRequestPost";


    private ServiceNowRequestPost() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ServiceNowRequestPost getInstance() {
        if(serviceNowRequestPost == null)
        {
            serviceNowRequestPost = new ServiceNowRequestPost();
        }
        return serviceNowRequestPost;
    }

    /**
     * Looks up the stored server details through ServiceNowUtil, so callers need not pass them; a
     * failure in that lookup propagates as Exception.
     */
    public String connectToDataSource(String uri, JSONObject data,
                                      String requestMethod) throws Exception {
       return connectToDataSource(ServiceNowUtil.getInstance().getServerDetails(), uri, data, requestMethod);
    }


    /**
     * Returns a tagged string instead of throwing. Status 201 gives "Success " plus the body, 403
     * gives "Forbidden", 401 gives "Unauthorized" and 400 gives "invalidStagingTable". Any other
     * status gives "instanceHibernate" when the body is a hibernation page, otherwise "failure"
     * plus the body. For example, a 200 reply with body {} yields "failure{}".
     */
    public String connectToDataSource(HashMap<String, String> serverDetails,String uri, JSONObject data,
                                      String requestMethod) throws IOException {
        String sourceMethod = "postDataToDataSource";
        HttpsURLConnection httpsURLConnection = null;
        OutputStream outputStream = null;
        BufferedReader rd = null;
        try {

            // serverDetails must hold "baseURL" and "encryptedAuthKey". The uri is appended with
            // no separator, so one of the two must supply the slash between them.
            String baseURL = serverDetails.get("baseURL");
            String decryptedAuthKey = ServiceNowUtil.getInstance().decryptAuthKey(serverDetails.get("encryptedAuthKey"));

            StringBuilder requestURL = new StringBuilder(baseURL).append(uri);
            SyMLogger.info(logger, sourceClass,sourceMethod, "Going to connect to the following uri "+requestURL.toString());
			// With proxy type 4, the proxy settings are resolved again for this exact request URL,
			// starting from the general configuration; for any other type the general
			// configuration is used as is.
			int proxyType = DownloadManager.getInstance().proxyType;
			Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			if (proxyType == 4) {
				proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(requestURL.toString(), proxyProps);
			}
            // The URL is built with an explicit HTTPS protocol handler, and the casts to
            // HttpsURLConnection below rely on the connection it opens.
            URL serverAddress = new URL(null, requestURL.toString(), new Handler());
            String proxyUser = (String) proxyProps.get("proxyUser");
            String proxyPass = (String) proxyProps.get("proxyPass");
            String proxyHost = (String) proxyProps.get("proxyHost");
            String proxyPort = (String) proxyProps.get("proxyPort");
            // A proxy is used only when both host and port are present. A port that does not parse
            // as an integer throws NumberFormatException, which lands in the catch block.
            if (proxyHost != null && proxyPort != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
                httpsURLConnection = (HttpsURLConnection) serverAddress.openConnection(proxy);
                // Proxy-Authorization is sent as Basic base64("user:pass"), and only when both
                // user and password are non-empty strings.
                if (!"".equalsIgnoreCase(proxyUser) && !"".equalsIgnoreCase(proxyPass)) {
                    String encodedUserPwd = Base64.getEncoder().encodeToString((proxyUser + ":" + proxyPass).getBytes());
                    httpsURLConnection.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
                }
            }
            // Without a configured proxy, the connection goes directly to the server.
            if (httpsURLConnection == null) {
                httpsURLConnection = (HttpsURLConnection) serverAddress.openConnection();
            }

            httpsURLConnection.setRequestMethod(requestMethod);

            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            // A read that stalls for 60 seconds fails with an exception and is handled in the
            // catch block.
            httpsURLConnection.setReadTimeout(60000);
            // The decrypted key becomes the whole header value; no scheme prefix is added here.
            httpsURLConnection.setRequestProperty("Authorization", decryptedAuthKey);
            httpsURLConnection.setRequestProperty("Content-type", "application/json");

            // Only POST writes a body, so for other methods the data argument is ignored. A null
            // data is sent as the text "null", and the bytes use the platform default charset.
            if(requestMethod.equals("POST")) {
                String jsonString = String.valueOf(data);

                outputStream = httpsURLConnection.getOutputStream();
                outputStream.write(jsonString.getBytes());
                outputStream.flush();
            }

            // getResponseCode sends the request if it has not been sent yet, and waits for the
            // status line.
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == 201) {
                InputStream inputStream = httpsURLConnection.getInputStream();
                rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while((line = rd.readLine()) != null) {
                    response.append(line);
                }
				return "Success "+response.toString();
            }
            else if ( responseCode == 403 ) {
				return "Forbidden";
            }
            else if(responseCode == 401){
				return "Unauthorized";
			}
			else if(responseCode == 400){
				return "invalidStagingTable";
			}
			else
			{
				// HttpURLConnection.getInputStream throws for status 400 and above, so for codes
				// not matched above, such as 404 or 500, control moves to the catch block. This
				// read therefore succeeds only for codes below 400, such as 200.
				InputStream inputStream = httpsURLConnection.getInputStream();
				rd = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder response = new StringBuilder();
				String line;
				while((line = rd.readLine()) != null) {
					response.append(line);
				}
				// A hibernating instance answers with a page rather than the API reply, and the
				// page text is how it is recognised.
				if(response.toString().contains("Instance Hibernating page"))
				{
					return "instanceHibernate";
				}
				else
					return "failure"+response.toString();
			}

        } catch (Exception e) {
            // Reached by I/O failures, by timeouts and by error statuses whose body could not be
            // read. The status is queried again so that the caller still gets a mapped string.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while posting data to servicenow DataSource", e);
            try {

                StringBuilder stringBuilder = new StringBuilder();

                // In this path 201 yields "Success" without the body, 401 yields lowercase
                // "unauthorized", and other codes return the raw error body, or an empty string
                // when there is none.
                int responseCode = httpsURLConnection.getResponseCode();
                if(responseCode == 201){
                    stringBuilder.append("Success");
                }
                else if (responseCode == 403) {
					return "Forbidden";
                }
				else if(responseCode == 401) {
					stringBuilder.append("unauthorized");
				}
				else{
					InputStream inputStream = httpsURLConnection.getErrorStream();
					if (inputStream != null) {
						rd = new BufferedReader(new InputStreamReader(inputStream));
						String line;
						while ((line = rd.readLine()) != null) {
							stringBuilder.append(line);
						}
						SyMLogger.info(logger, sourceClass, sourceMethod, "Error code from servicenow " + stringBuilder.toString());
					}
				}

                return stringBuilder.toString();
            }
            catch(Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while constructing error response..", ex);
                // As a last resort the exception text itself is returned, so exceptions escape
                // this method only from closing the reader in finally.
                return ex.toString();
            }
        }
        finally {
            // The reader is closed without its own catch, so an IOException here escapes as the
            // method's declared IOException.
            if(rd != null) {
                rd.close();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while closing DataOutputStream..", e);
                }
            }
        }
    }

    /**
     * Uses the server details stored through ServiceNowUtil and passes no resource id.
     */
    public String postDataToServiceNow(String uri, SOAPMessage soapMessage, boolean dataPostingNeeded) throws Exception {
        return postDataToServiceNow(ServiceNowUtil.getInstance().getServerDetails(), uri, soapMessage, dataPostingNeeded);
    }

    public String postDataToServiceNow(HashMap<String, String> serverDetails,String uri, SOAPMessage soapMessage, boolean dataPostingNeeded) throws Exception {
        return postDataToServiceNow(serverDetails,null, uri, soapMessage, dataPostingNeeded);
    }

    /**
     * Posts the SOAP message and returns the raw response text. On failure it returns a JSON
     * string: {"errorResponse":{...}} with either errorCode 401 or a fault string, or "{}" when
     * the fault is not one it recognises. dataPostingNeeded decides whether a missing-record fault
     * is reported to the caller or repaired by deleting local data and posting the resource again.
     */
    public String postDataToServiceNow(HashMap<String, String> serverDetails, Long resourceId, String uri, SOAPMessage soapMessage, boolean dataPostingNeeded) throws Exception {

        String sourceMethod = "postDataToServiceNow";
        HttpsURLConnection connection = null;
        DataOutputStream dos = null;
        BufferedReader bufferedReader = null;
        try {
            String baseURL = serverDetails.get("baseURL");
            String decryptedAuthKey = ServiceNowUtil.getInstance().decryptAuthKey(serverDetails.get("encryptedAuthKey"));
            StringBuilder uriBuilder = new StringBuilder(baseURL).append(uri);
            SyMLogger.info(logger, sourceClass,sourceMethod, "Going to connect to the following uri "+uriBuilder);
            Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
            if (DownloadManager.getInstance().proxyType == 4) {
				proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(uriBuilder.toString(), proxyProps);
			}
            URL serverAddress = new URL(null, uriBuilder.toString(), new Handler());
            String proxyUser = (String) proxyProps.get("proxyUser");
            String proxyPass = (String) proxyProps.get("proxyPass");
            String proxyHost = (String) proxyProps.get("proxyHost");
            String proxyPort = (String) proxyProps.get("proxyPort");
            if (proxyHost != null && proxyPort != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
                connection = (HttpsURLConnection) serverAddress.openConnection(proxy);
                if (!"".equalsIgnoreCase(proxyUser) && !"".equalsIgnoreCase(proxyPass)) {
                    String encodedUserPwd = Base64.getEncoder().encodeToString((proxyUser + ":" + proxyPass).getBytes());
                    connection.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
                }
            }

            if(connection == null) {
                connection = (HttpsURLConnection) serverAddress.openConnection();
            }
            connection.setRequestMethod("POST");

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(60000);

            connection.setRequestProperty("Authorization", decryptedAuthKey);
            // The body is a SOAP envelope, so it is declared as UTF-8 XML rather than JSON.
            connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
            dos = new DataOutputStream(connection.getOutputStream());
            // The message is serialised twice: once onto the connection and once into a byte
            // buffer that exists only for the log line below.
            soapMessage.writeTo (dos);
            dos.flush();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            soapMessage.writeTo(byteArrayOutputStream);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to post the following content to ServiceNow \t"+new String(byteArrayOutputStream.toByteArray()));
            SyMLogger.info(logger, sourceClass,sourceMethod, "Successfully connected to the uri");
            // getOutputStream has already opened the connection, and connect on an open connection
            // is ignored, so the request is sent while the response is read.
            connection.connect();
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // getInputStream throws for status 400 and above, which sends control to the catch
            // block and its error-body handling.
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Response received from servicenow is \t"+stringBuilder.toString());
            return stringBuilder.toString();
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while posting data to servicenow ", e);
            try{
                JSONObject errorObject = new JSONObject();
                JSONObject errorResponse = new JSONObject();
                // The status is compared as text. A 401 becomes
                // {"errorResponse":{"errorCode":401}} and its body is not read.
                int responseCode = connection.getResponseCode();
                if("401".equalsIgnoreCase(Integer.toString(responseCode))){
                    errorResponse.put("errorCode", responseCode);
                    errorObject.put("errorResponse", errorResponse);
                }
                else {
                    InputStream inputStream = connection.getErrorStream();
                    if (inputStream != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Error code from servicenow " + stringBuilder.toString());
                        // The parser turns a SOAP envelope into a JSON object keyed by body
                        // element names. A SOAP fault therefore appears under "Fault", with child
                        // elements such as faultstring as string values.
                        JSONObject parsedJSONObj = ServiceNowResponseParser.getInstance().processResponse(stringBuilder.toString());
                        JSONObject jsonObject = parsedJSONObj.optJSONObject("Fault");
                        if (jsonObject != null) {
                            String errorString = jsonObject.optString("faultstring");
                            // Only three faultstring texts are recognised. Any other fault, or an
                            // error body that is not a fault, leaves errorObject empty, and "{}"
                            // is returned.
                            if (errorString.contains("Insufficient rights for creating new records")) {
                                errorResponse.put("errorString", "User successfully authenticated but does not have access to create, modify and delete records using SOAP model.");
                                errorObject.put("errorResponse", errorResponse);
                            }else if(errorString.contains("Unsupported action: insertMultiple")) {
                                errorResponse.put("errorString", errorString);
                                errorObject.put("errorResponse", errorResponse);
                            }
                            else if(errorString.contains("Web service update called for a missing record") && uri.contains("cmdb_ci_computer"))
                            {
                                // The record was removed in ServiceNow while the DC db still holds it; the local data is cleared and the resource is posted again as new.
                                if (dataPostingNeeded) {
                                    // When dataPostingNeeded is true, the missing-record fault is
                                    // passed back to the caller and no repair is attempted.
                                    errorResponse.put("errorString", errorString);
                                    errorObject.put("errorResponse", errorResponse);
                                } else {
                                    SyMLogger.info(logger, sourceClass, sourceMethod, "Records in the ServiceNow datbase is removed for the resource, so going to remove the data from DesktopCentral database and try posting the data as new one...");
                                    // The repair deletes the stored ServiceNow data for this
                                    // single resource and then posts its inventory again. The
                                    // caller still receives "{}" because errorObject stays empty.
                                    List resourceIDList = new ArrayList();
                                    resourceIDList.add(resourceId);
                                    ServiceNowInvDataHandler.getInstance().deleteServiceNowDataInDC(resourceIDList);
                                    ServiceNowInvDataHandler.getInstance().postInventoryDataForResource(serverDetails,resourceId, null, new JSONObject(), -1);
                                }
                            }
                        }
                    }
                }
                return errorObject.toString();
            }
            catch(Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while constructing error response..", ex);
                // Failures while building the error reply are rethrown here, whereas
                // connectToDataSource returns them as text.
                throw ex;
            }
        }
        finally {
            // Closing the reader can throw and end the method with an IOException; closing the
            // output stream is logged instead.
            if(bufferedReader != null) {
                bufferedReader.close();
            }
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException e) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while closing DataOutputStream..", e);
                }
            }
        }
    }





}
