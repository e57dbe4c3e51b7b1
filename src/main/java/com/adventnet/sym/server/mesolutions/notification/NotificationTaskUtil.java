/*
 * Pushes queued configuration-collection statuses to an SDP server. Pending collection IDs are
 * read from StatusNotificationInfo. The run goes on only if the SDP server answers and the decoded
 * HelpDesk key passes validation. For each ID, a three-table join supplies its status label,
 * status code and callback URL. That status is posted as a small XML document to the base URL
 * joined with the callback URL, and the queue row is deleted once the post returns a response
 * stream or nothing was found to send. IDs are handled one per pass with a 500 ms pause between
 * passes, and the server-running check goes through the implementation picked by
 * IntegFactoryProvider.
 */
package com.adventnet.sym.server.mesolutions.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.factory.IntegFactoryProvider;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class NotificationTaskUtil {

    private static final int DEFAULT_SIZE = 1;
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static String className = "NotificationTaskUtil | ";

    /**
     * Relative path of the SDP build-info API, exposed through getSDP_SERVER_STATUS_SERVLET.
     */
    public static final String SDP_SERVER_STATUS_SERVLET = "/api/v3/app_resources/build_info";

    public static int getDEFAULT_SIZE() {
        return DEFAULT_SIZE;
    }

    public static String getSDP_SERVER_STATUS_SERVLET() {
        return SDP_SERVER_STATUS_SERVLET;
    }

    /**
     * Wraps sendCollectionStatusToSDP and logs any exception that escapes it as a warning instead
     * of passing it to the caller.
     */
    public static void updateStatus() {
        logger.log(Level.INFO, className + " updateStatus is Called : ");
        try {
            sendCollectionStatusToSDP();
        } catch (Exception e) {
            logger.log(Level.WARNING, className + "Caught exception while add/update of updateStatus : " + e);
        }
    }
    
    /**
     * Returns early and keeps every queue row when the queue is empty, the server check fails, or
     * validateKey returns a non-null message; otherwise it drains the ID list one entry per pass.
     */
    public static void sendCollectionStatusToSDP() {
        logger.log(Level.INFO, className + " sendCollectionStatusToSDP is Called : ");
        try {
            List collnIds = getCollectionIds();
            if (collnIds.size() == 0) {
                logger.log(Level.INFO, className + " No collection status available for sending status");
                return;
            }
            // The HelpDesk settings hold the encoded authentication key, which getServiceDeskKey
            // decodes below.
            Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
            String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
            boolean isSDPServerRunning = isSDPServerRunning(baseURL);
            if (!isSDPServerRunning) {
                logger.log(Level.INFO, className + " SDP  Server is not running : ");
                return;
            }
            String key = getServiceDeskKey(props);
            // The base URL is passed with a trailing slash here; any non-null return counts as a
            // rejection and stops the whole run.
            String errorMessage = SolutionUtil.getInstance().validateKey(baseURL + "/", key);
            if (errorMessage != null) {
                logger.log(Level.INFO, className + " SDP  Server Authendication KEY : " + errorMessage);
                return;
            }
            logger.log(Level.INFO, className + " SDP  Server collnIds : " + collnIds);
            
            // Each pass removes index 0 on both the success path and the catch path, so the list
            // shrinks by one per pass and the loop ends.
            while (!collnIds.isEmpty()) {
                // The list and map are created fresh each pass, so each changeStatusInSDP call
                // covers at most one collection.
                List collectionToDelete = new ArrayList();
                Map collectionAllMap = new Hashtable();
                Long collnId = (Long) collnIds.get(0);
                try {
                    Column col = new Column("StatusNotificationInfo", "COLLECTION_ID");
                    Criteria crit = new Criteria(col, collnId, QueryConstants.EQUAL);
                    DataObject dataObject = getCollectionStatus(crit);
                    logger.log(Level.INFO, className + " StatusNotificationInfo retrieved for updating the configuration status : " + dataObject);
                    String status = null;
                    // An empty result (no matching status definition or callback URL row) leaves
                    // collectionAllMap empty but still queues the ID for deletion, because
                    // changeStatusInSDP deletes when the map is empty.
                    if (!dataObject.isEmpty()) {
                        status = (String) dataObject.getFirstValue("ConfigStatusDefn", "LABEL");
                        // LABEL holds an i18n key, which is resolved to display text before it is
                        // sent.
                        status = I18N.getMsg(status, new Object[0]);
                        String callbackUrl = (String) dataObject.getFirstValue("SDPCollectionToCallbackUrl", "CALLBACK_URL");
                        // The cast unboxes to int, so a null STATUS_ID throws and the ID goes to
                        // the catch block, where it is dropped from this run without its row being
                        // deleted.
                        int statusid = (Integer) dataObject.getFirstValue("ConfigStatusDefn", "STATUS_ID");

                        Map collMap = new HashMap();
                        collMap.put("CODE", String.valueOf(statusid));
                        // The key spelled STAUS must match the key read back in
                        // writeNotificationToSDP.
                        collMap.put("STAUS", status);
                        collMap.put("COLLECTION_ID", collnId);
                        collMap.put("CALLBACK_URL", callbackUrl);
                        collMap.put("BASE_URL", baseURL);
                        logger.log(Level.INFO, className + " collectionAllMap : {0} ", new Object[]{collMap});
                        // KEY is put into the map after the log call, so the logged map never
                        // contains the key.
                        collMap.put("KEY", key);
                        collectionAllMap.put(collnId, collMap);
                    }
                    collectionToDelete.add(collnId);
                    collnIds.remove(0);

                } catch (Exception ex) {
                    // On failure nothing was added to collectionToDelete, so the row stays in the
                    // table and the ID is picked up again on a later run.
                    collnIds.remove(0);
                    logger.log(Level.WARNING, className + "Caught exception while updating status inSDP : " + collnId, ex);
                }
                // one collection is written to SDP per iteration
                changeStatusInSDP(collectionAllMap, collectionToDelete);
                try {
                    // An interrupt is only logged, and the loop continues with the next ID.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    logger.log(Level.WARNING, className + "InterruptedException exception while updating status inSDP : ", ex);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, className + "Caught exception while updating status inSDP : ", e);
        }
    }
    
    /**
     * Reads every StatusNotificationInfo row (null criteria) and collects its COLLECTION_ID values
     * in the order getRows yields them, keeping duplicates. Errors are logged and return whatever
     * was collected so far, possibly an empty list, instead of throwing.
     */
    public static List getCollectionIds() throws Exception {
        List collnIds = new ArrayList();
        try {
            String tblName = "StatusNotificationInfo";
            DataObject collDO = SyMUtil.getPersistence().get(tblName, (Criteria) null);
            if (!collDO.isEmpty()) {
                Iterator rows = collDO.getRows(tblName);
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    collnIds.add(row.get("COLLECTION_ID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + "Error while retrieving collection ids." + ex);
        }
        return collnIds;
    }
    
    /**
     * A null map returns at once without touching the database. Rows are deleted when the post
     * succeeded or when there was nothing to post, while a failed post keeps them for a later run.
     */
    public static boolean changeStatusInSDP(Map collectionAllMap, List collectionIdDelete) {
        logger.log(Level.INFO, className + " changeStatusInSDP is Called : ");
        boolean status = false;
        if (collectionAllMap == null) {
            return status;
        }
        try {
            // True when at least one entry's post returned a response stream.
            boolean result = writeNotificationToSDP(collectionAllMap);

            if (collectionAllMap.isEmpty() || result) {
                deleteEntriesInDB(collectionIdDelete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
    
    /**
     * Posts each entry of the map to its callback URL and returns true once any post yields a
     * response stream. The first entry with a null BASE_URL ends the loop and returns the result
     * so far.
     */
    public static boolean writeNotificationToSDP(Map collectionAllMap) {
        logger.log(Level.INFO, className + " writeNotificationToSDP is Called : ");
        boolean result = false;
        try {
            Iterator itr = collectionAllMap.keySet().iterator();

            while (itr.hasNext()) {
                Long collectionID = (Long) itr.next();
                Map collectionMap = (Map) collectionAllMap.get(collectionID);
                String baseUrl = (String) collectionMap.get("BASE_URL");
                String callbackUrl = (String) collectionMap.get("CALLBACK_URL");
                if (baseUrl == null) {
                    logger.log(Level.INFO, className + " base url is null . Check the SDP Server setting : ");
                    return result;
                }
                // With base B and callback C the target is B + "/" + C; a null callback URL is
                // concatenated as the text "null".
                String servletStr = baseUrl + "/" + callbackUrl;
                logger.log(Level.INFO, className + " Response URL for Collection Status update : {0}", new Object[]{servletStr});
                // The build number is fetched for each entry; a non-numeric value makes parseLong
                // throw, which the outer catch turns into an end of the whole loop.
                String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
                Long buildno = null;
                if (sdpBuildNumber != null) {
                    buildno = Long.parseLong(sdpBuildNumber);
                }
                
                // For SDP builds numbered 13001 or lower the decoded key is also appended as an
                // &KEY= parameter. For every build, sendNotification sends the AUTHTOKEN header
                // whenever a key is stored.
                if(sdpBuildNumber !=null && buildno <= 13001){
                    servletStr = servletStr + "&KEY=" + collectionMap.get("KEY");
                }
                StringBuffer urlStr = new StringBuffer(servletStr);
                String str = urlStr.toString();

                // These three properties become the attributes of the child element built in
                // sendNotification.
                Properties statusProps = new Properties();
                statusProps.setProperty("collectionId", "" + collectionMap.get("COLLECTION_ID"));
                statusProps.setProperty("status", "" + collectionMap.get("STAUS"));
                String code = (String) collectionMap.get("CODE");
                statusProps.setProperty("code", code);
                
                // sendNotification reads statusProps, rootAttribute and childAttribute from this
                // same map, so all three must be in place before the call.
                collectionMap.put("statusProps", statusProps);
                collectionMap.put("rootAttribute", "DCConfigStatus");
                collectionMap.put("childAttribute", "Collection");

                InputStream is = sendNotification(str, collectionMap);
                
                // Any non-null stream counts as success; the response body is never read, only
                // closed.
                if (is != null) {
                    result = true;
                    try {
                        is.close();
                    } catch (Exception closeEx) {
                        logger.log(Level.WARNING, className + "Exception while closing SDP response stream:", closeEx);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, className + "Exception while writing in to SDP:", e);
        }
        return result;
    }

    /**
     * Method to check SDP server is running
     *
     * @return boolean
     */
    public static boolean isSDPServerRunning() {
        // Looks up the configured base URL and delegates to the URL overload; any exception
        // becomes false.
        boolean sdpServerStatus = false;
        try {
            String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
            sdpServerStatus = isSDPServerRunning(baseURL);
        } catch (Exception e) {
            logger.log(Level.WARNING, className + "  Exception : ", e);
        }
        return sdpServerStatus;
    }

    public static boolean isSDPServerRunning(String urlStr) throws Exception { // to check sdp server running 
         // The result depends on the deployment type through the implementation returned by
         // IntegFactoryProvider.
         return IntegFactoryProvider.getNotificationUtilObj().isSDPServerRunning(urlStr);
    }
    
    /**
     * Builds the XML body, writes it to the connection and returns the response stream, which the
     * caller must close. Returns null when the URL or statusProps is missing or when any step
     * throws.
     */
    public static InputStream sendNotification(String urlStr, Map collectionMap) {
        logger.log(Level.INFO, className + " sendNotification is Called : ");
        InputStream ic = null;
        URLConnection uc = null;
        BufferedInputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            Properties statusProps = (Properties) collectionMap.get("statusProps");
            if (urlStr == null || statusProps == null) {
                return null;
            }

            URL url = new URL(urlStr);
            uc = SDPNotificationUtil.getInstance().createSDPURLConnection(url, "text/xml; charset=\"UTF-8\"", true, true, true);
            // The stored key is Base-decoded by Encoder before it goes into the AUTHTOKEN header;
            // when no key is configured, no header is sent.
            String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
            if (authenticationKey != null) {
                uc.setRequestProperty("AUTHTOKEN", Encoder.convertFromBase(authenticationKey));
            }
            // For HttpURLConnection, getOutputStream connects implicitly, so the body is sent over
            // that connection and the later connect() call has no further effect.
            OutputStream out = uc.getOutputStream();
            Document doc = createDocument(null);
            String rootAttribute = (String) collectionMap.get("rootAttribute");
            Element root = doc.createElement(rootAttribute);
            String childAttribute = (String) collectionMap.get("childAttribute");

            Element e = doc.createElement(childAttribute);
            // Each property becomes an attribute; with the map set up above the result is a
            // DCConfigStatus root holding one Collection element with collectionId, status and
            // code attributes, in an order that follows Properties iteration.
            Iterator itr = statusProps.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = statusProps.getProperty(key);
                e.setAttribute(key, value);
            }
            root.appendChild(e);
            doc.appendChild(root);

            // writeDocToStream logs and swallows its own errors, so a failed serialisation still
            // reaches connect and the response read.
            writeDocToStream(doc, out);
            uc.connect();
            // For HttpURLConnection an HTTP error status (400 or higher) makes getInputStream
            // throw, which the catch turns into null, and the queued row is then kept.
            ic = uc.getInputStream();
            return ic;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, className + "Exception while creating URL connection to SDP:", ex);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

    }

    /**
     * Loads key=value pairs from the stream and closes it on success; null input returns null.
     */
    public static Properties getPropertiesFromStream(InputStream ic) throws Exception { // to get properties from a response stream
        if (ic != null) {
            Properties p = new Properties();
            p.load(ic);
            ic.close();
            return p;
        }
        return null;
    }
    
    public static String getServiceDeskKey() throws Exception {
        Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
        return getServiceDeskKey(props);
    }

    /**
     * Returns an empty string when the settings or AUTHENDICATION_KEY are absent; otherwise
     * returns the Base-decoded key.
     */
    public static String getServiceDeskKey(Properties props) throws Exception {
        String authKey = "";
        if (props != null && props.getProperty("AUTHENDICATION_KEY") != null) {
            authKey = props.getProperty("AUTHENDICATION_KEY");
            authKey = Encoder.convertFromBase(authKey);
        }
        return authKey;
    }
    
    /**
     * Deletes matching StatusNotificationInfo rows one ID at a time; a failure on one ID is logged
     * and the remaining IDs are still processed.
     */
    private static void deleteEntriesInDB(List collnToDelete) {
        int size = 0;
        try {
            String tblName = "StatusNotificationInfo";
            size = collnToDelete.size();
            logger.log(Level.INFO, className + " DeleteEntries in DB  : " + size + " collnToDelete " + collnToDelete);
            for (int s = 0; s < size; s++) {
                Long collnId = (Long)collnToDelete.get(s);
                
                try {
                    Column col = new Column(tblName, "COLLECTION_ID");
                    Criteria crit = new Criteria(col, collnId, QueryConstants.EQUAL);
                    SyMUtil.getPersistence().delete(crit);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, className + "Exception in DeQueue for StatusNotificationInfo for collectionId.............: " +collnId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + "Exception in DeQueue for StatusNotificationInfo ...............: " + ex);
        }
    }
    
    /**
     * A null stream yields a new empty document, and otherwise the stream is parsed. Any error
     * returns null, and sendNotification's catch then handles the failure of createElement on it.
     */
    private static Document createDocument(InputStream ic) {
        Document doc = null;
        try {
            DocumentBuilder builder = DMSecurityUtil.getDocumentBuilder();
            DOMImplementation impl = builder.getDOMImplementation();
            if (ic == null) {
                doc = builder.newDocument();
            } else {
                doc = builder.parse(ic);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + "Exception in creating a document ...............: " + ex);
        }
        return doc;
    }
    
    /**
     * Serialises from the document element with indentation and UTF-8 encoding; the output stream
     * is left open for the caller.
     */
    private static void writeDocToStream(Document doc, OutputStream out) {
        try {
            DocumentType docType = doc.getDoctype();
            Transformer trans = XMLUtils.getTransformerInstance();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            DOMSource domSource = new DOMSource(doc.getDocumentElement());
            StreamResult result = new StreamResult(out);
            trans.transform(domSource, result);
        } catch (Exception e) {
            logger.log(Level.WARNING, className + "Exception in creating Stream  .........: " + e);
        }
    }
    
    /**
     * Opens an HTTPS or HTTP connection with method GET, an optional Content-Type and the given
     * input/output flags. A protocol other than https is cast to HttpURLConnection, and that cast
     * fails for non-HTTP schemes. Null URL or any exception returns null.
     */
    public static URLConnection createURLConnection(URL url, String contentType, boolean doInput, boolean doOutput) { // to create url connection 
        try {
            if (url == null) {
                return null;
            }
            String protocol = "";
            protocol = url.getProtocol();
            if (protocol.equalsIgnoreCase("https")) {
                HttpsURLConnection uc = (HttpsURLConnection) url.openConnection();
                if (contentType != null) {
                    uc.setRequestProperty("Content-Type", contentType);
                }
                uc.setDoOutput(doOutput);
                uc.setDoInput(doInput);
                uc.setRequestMethod("GET");
                return uc;
            } else {
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                if (contentType != null) {
                    uc.setRequestProperty("Content-Type", contentType);
                }
                uc.setDoOutput(doOutput);
                uc.setDoInput(doInput);
                uc.setRequestMethod("GET");
                return uc;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, className + "Exception Occured while connecting to remote Server.");
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Inner joins ConfigStatusDefn.STATUS_ID to StatusNotificationInfo.STATUS, and
     * StatusNotificationInfo.COLLECTION_ID to SDPCollectionToCallbackUrl. A collection lacking
     * either match therefore yields an empty DataObject, while persistence errors are rethrown as
     * SyMException with code 1002.
     */
    public static DataObject getCollectionStatus(Criteria crit) throws SyMException {
        SelectQuery query = new SelectQueryImpl(new Table("ConfigStatusDefn"));
        query.addJoin(new Join("ConfigStatusDefn", "StatusNotificationInfo", new String[]{"STATUS_ID"}, new String[]{"STATUS"}, Join.INNER_JOIN));
        query.addJoin(new Join("StatusNotificationInfo", "SDPCollectionToCallbackUrl", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.setCriteria(crit);
        // Selects every column of the three tables, so the caller can read LABEL, STATUS_ID and
        // CALLBACK_URL from one result.
        query.addSelectColumn(new Column(null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, className + "Caught exception while retrieving Status : ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
}
