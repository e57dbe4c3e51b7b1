/*
 * Handles an agent's POST that reports Office proofing tool IDs and records any the server does
 * not yet know. For the action "proofingToolUpdate", doPost reads the XML element from the
 * "zoho-inputstream" parameter and turns it into a string. updateO365ProofingTools parses that
 * string into AgentParams rows, and convertDOToProps flattens the rows into Properties. It then
 * splits the comma-separated OFFICE_PROOFING_TOOL_ID value, checks the IDs with OfficeCTRUtil and
 * inserts a row for each ID not already stored. Finally it regenerates the settings XML and, if
 * any rows were added and re-download is enabled, starts a re-download for the new languages.
 */
package com.me.uems.patch_mgmt.office_ctr_settings.servlet;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.patch.util.Utils;
import com.me.uems.patch_mgmt.office_ctr_settings.util.OfficeCTRUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ProofingToolServlet extends HttpServlet {
	private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");
	/**
	 * Passed as the class label to every SyMLogger call in this servlet.
	 */
	String sourceClass = "ProofingToolServlet";

	public void doPost(HttpServletRequest request, HttpServletResponse response){
		try{
			String actionToCall = request.getParameter("actionToCall");
			PM_LOGGER.log(Level.INFO,"ProofingToolServlet : actionToCall : " +actionToCall );
			final SecurityRequestWrapper secureRequest = SecurityRequestWrapper.getInstance(request);
	        // The XML element is read before the action is checked, so it is parsed for any action
	        // value.
	        final Element element = secureRequest.getXMLParameter("zoho-inputstream");
	        // No other action is handled; any other value ends the request without doing anything.
	        if (actionToCall.equals("proofingToolUpdate")) {
                final Utils utils=new Utils();
            	String strXml=utils.XMLElementToXMLString(element);
            	updateO365ProofingTools(strXml);
            }
		}catch(Exception ex){
			// Every exception stops here and is only logged, so a failure is never reported back
			// to the caller.
			PM_LOGGER.log(Level.SEVERE,"Exception in ProofingToolServlet.doPost ", ex);
		}
	}
	/**
	 * Builds one property per AgentParams row from PARAM_NAME and PARAM_VALUE; if two rows share a
	 * name, the later row wins. Properties rejects null keys and values with a
	 * NullPointerException, which is not caught here and reaches the caller's handler.
	 */
	private Properties convertDOToProps(final DataObject dataObject) {
        final String sourceMethod = "convertDOToProps";
        final Properties props = new Properties();
        try
        {
        	Iterator iter = dataObject.getRows("AgentParams");
            while (iter.hasNext()) {
                Row paramsRow = (Row)iter.next();
                String key = (String)paramsRow.get("PARAM_NAME");
                String value = (String)paramsRow.get("PARAM_VALUE");
                props.put(key, value);
            }
        }
        catch (final DataAccessException ex) {
            // On a DataAccessException the properties collected so far are returned, which may be
            // none.
            SyMLogger.error(PM_LOGGER, this.sourceClass, sourceMethod, "Exception while converting agent-params-data to props", (Throwable)ex);
        }
        return props;
    }
    /**
     * Exceptions raised at any step here are logged together with the raw XML and are not passed
     * on to doPost.
     */
    private void updateO365ProofingTools(final String strXml) {
        final String sourceMethod = "updateO365ProofingTools";
        try {
            // getBytes uses the platform default charset to encode the XML before it is parsed.
            final DataObject agentParamsDO = SyMUtil.convertXMLToDO(strXml.getBytes());
            if (!agentParamsDO.isEmpty()) {
            	final Properties props = convertDOToProps(agentParamsDO);
            	SyMLogger.info(PM_LOGGER, this.sourceClass, sourceMethod, "AgentParams received : "+props);
	           	// A missing OFFICE_PROOFING_TOOL_ID makes get return null, and toString then
	           	// throws into the catch below. Parts are not trimmed, so "1, 2" gives "1" and "
	           	// 2". Trailing empty parts are dropped, so "," yields an empty array and the code
	           	// reaches the "not posted" branch.
	           	final String[] ptIDs = props.get("OFFICE_PROOFING_TOOL_ID").toString().split(",");
	           	List proofingToolID = Arrays.asList(ptIDs);
		        final OfficeCTRUtil officeCTRUtil = OfficeCTRUtil.getInstance();
		        // The check gets its own ArrayList copy, so any change it makes to that list
		        // leaves ptIDs and proofingToolID as they were.
		        if(!officeCTRUtil.checkProofingToolList(new ArrayList(Arrays.asList(ptIDs)))){
		        	SyMLogger.info(PM_LOGGER, this.sourceClass, sourceMethod, "Proofing Tool IDs posted are invalid.");
		        } else if (proofingToolID != null && !proofingToolID.isEmpty()) {
		                final Iterator ptIter = proofingToolID.iterator();
		                int newPt = 0;
		            while (ptIter.hasNext()) {
		            	// The same row serves as the lookup key and, if no match exists, as the
		            	// row that gets inserted.
		            	final Row ptRow=new Row("O365CTRProofingTools");
		                ptRow.set("PROOFING_LANGUAGE_ID", ptIter.next());
		                DataObject ptDO = SyMUtil.getPersistence().get("O365CTRProofingTools", ptRow);
		                if (ptDO==null || ptDO.isEmpty()) {
		                	ptDO = SyMUtil.getPersistence().constructDataObject();
		                	ptDO.addRow(ptRow);
		                	SyMUtil.getPersistence().add(ptDO);
		                	// Counts only IDs that had no stored row; IDs already present are
		                	// skipped without being updated.
		                	newPt++;
		                }
		            }
		            // The XML is regenerated after every valid post, even when no new row was
		            // added.
		            officeCTRUtil.generateOfficeCTRSettingsXML();
		            // A re-download needs at least one newly inserted ID and the re-download
		            // setting turned on.
		            if(newPt > 0 && officeCTRUtil.isReDownloadEnabled()){
		            	officeCTRUtil.reDownloadForNewLang();
		            }
		        }
		        else {
		        	SyMLogger.info(PM_LOGGER, this.sourceClass, sourceMethod, "Proofing Tool IDs not posted from Agent. Ignoring Status");
		        }
	        }
	        else {
            	SyMLogger.info(PM_LOGGER, this.sourceClass, sourceMethod, "Empty data is posted to agent-params-data queue");
            }
        }
        catch (Exception ex) {
            SyMLogger.error(PM_LOGGER, this.sourceClass, sourceMethod, "Caught exception while processing proofing tool data: " + strXml, (Throwable)ex);
        }
    }
}
