package com.me.devicemanagement.framework.server.alerts;

import com.adventnet.persistence.DataObject;
import org.json.JSONObject;

/**
 * The data of one kind of mail alert: the rows the mail is made of, built from the alert's JSON
 * (which may set its "Subject"), and the XML file they are written to.
 */
public abstract class DCEMailAlertData {

    public abstract DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject);

    public abstract boolean generateXMLDataFile(String fileName, DataObject dataObject);
}
