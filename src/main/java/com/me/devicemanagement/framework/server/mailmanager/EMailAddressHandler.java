/*
 * Lazily created singleton that reads a module's row from EMailAddr and returns its address. It
 * returns null when no row exists or sending is switched off.
 */
package com.me.devicemanagement.framework.server.mailmanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The mail addresses that a module's alerts go to (EMailAddr), when its mails are switched on.
 */
public class EMailAddressHandler {
    private static EMailAddressHandler eMailAddressHandler = null;

    public static synchronized EMailAddressHandler getInstance() {
        if (eMailAddressHandler == null) {
            eMailAddressHandler = new EMailAddressHandler();
        }
        return eMailAddressHandler;
    }

    public String getEMailAddress(String module) throws Exception {
        DataObject dataObject = SyMUtil.getPersistence().get("EMailAddr", new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL, false));
        // Only an explicit FALSE blocks sending; a null SEND_MAIL still returns the address. With
        // several matching rows, the first one decides.
        if (dataObject.isEmpty() || Boolean.FALSE.equals(dataObject.getFirstValue("EMailAddr", "SEND_MAIL"))) {
            return null;
        }
        return (String) dataObject.getFirstValue("EMailAddr", "EMAIL_ADDR");
    }
}
