package com.adventnet.sym.server.mesolutions.util;

import java.util.HashMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the XML input of the help desk CMDB API (/api/cmdb/ci): an API element holding a citype
 * with its criterias (which CIs) and the new values to set on them.
 */
public class SDPAPIIntegrationUtil {
    private static SDPAPIIntegrationUtil instance = null;

    public static SDPAPIIntegrationUtil getInstance() {
        if (instance == null) {
            instance = new SDPAPIIntegrationUtil();
        }
        return instance;
    }

    public Element createAPIElement(Document doc) {
        Element api = doc.createElement("API");
        api.setAttribute("version", "1.0");
        doc.appendChild(api);
        return api;
    }

    public Element createCITypeElement(Document doc, String ciType) {
        Element citype = doc.createElement("citype");
        citype.appendChild(createTextElement(doc, "name", ciType));
        return citype;
    }

    /** The new CI Status of the CIs. */
    public Element createNewValueElement(Document doc, String assetStatus) {
        Element record = doc.createElement("record");
        record.appendChild(createParameter(doc, "CI Status", assetStatus, null));
        return wrap(doc, "newvalue", record);
    }

    /** The new owner (userName) of the CIs. */
    public Element createNewOwnerValueElement(Document doc, HashMap userMappinghshMap) {
        Element record = doc.createElement("record");
        record.appendChild(createParameter(doc, "User", (String) userMappinghshMap.get("userName"), null));
        return wrap(doc, "newvalue", record);
    }

    /** The CI of the given name. */
    public Element createCriteriaElement(Document doc, String assetName) {
        Element criteria = doc.createElement("criteria");
        criteria.appendChild(createParameter(doc, "CI Name", assetName, "IS"));
        return wrap(doc, "criterias", criteria);
    }

    /** The CI of the given name, of the customer's account and site. */
    public Element createCriteriaMSPElement(Document doc, String assetName, String customerName, String branchOfficeName) {
        Element criteria = doc.createElement("criteria");
        criteria.appendChild(createParameter(doc, "CI Name", assetName, "IS"));
        criteria.appendChild(createParameter(doc, "Account", customerName, "IS"));
        criteria.appendChild(createParameter(doc, "Site", branchOfficeName, "IS"));
        return wrap(doc, "criterias", criteria);
    }

    private Element createParameter(Document doc, String name, String value, String compOperator) {
        Element parameter = doc.createElement("parameter");
        Element nameElement = createTextElement(doc, "name", name);
        if (compOperator != null) {
            nameElement.setAttribute("compOperator", compOperator);
        }
        parameter.appendChild(nameElement);
        parameter.appendChild(createTextElement(doc, "value", value));
        return parameter;
    }

    private Element createTextElement(Document doc, String tag, String text) {
        Element element = doc.createElement(tag);
        element.setTextContent(text);
        return element;
    }

    private Element wrap(Document doc, String tag, Element child) {
        Element element = doc.createElement(tag);
        element.appendChild(child);
        return element;
    }
}
