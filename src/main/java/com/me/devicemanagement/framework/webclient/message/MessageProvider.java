package com.me.devicemanagement.framework.webclient.message;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The console's messages: whether each is shown or hidden (for every customer, or for one), and
 * the maps a message is rendered from: title, content and its attributes (#{LINK_n} placeholders
 * in the content).
 */
public class MessageProvider {
    private static final Logger LOGGER = Logger.getLogger(MessageProvider.class.getName());
    /** Customer id of the status that holds for every customer. */
    private static final Long ALL_CUSTOMERS = -1L;
    private static MessageProvider messageProvider = null;

    public static synchronized MessageProvider getInstance() {
        if (messageProvider == null) {
            messageProvider = new MessageProvider();
        }
        return messageProvider;
    }

    public void hideMessage(String msgName) {
        setMessageStatus(msgName, null, true);
    }

    public void hideMessage(String msgName, Long customerId) {
        setMessageStatus(msgName, customerId, true);
    }

    public void unhideMessage(String msgName) {
        setMessageStatus(msgName, null, false);
    }

    public void unhideMessage(String msgName, Long customerId) {
        setMessageStatus(msgName, customerId, false);
    }

    /**
     * With no customer the status is set for every customer (their own rows too); otherwise for
     * that customer only.
     */
    private synchronized void setMessageStatus(String msgName, Long customerId, boolean hidden) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), msgName, QueryConstants.EQUAL);
            Long targetCustomer = customerId == null ? ALL_CUSTOMERS : customerId;
            if (customerId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("MsgStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            DataObject statusDO = DataAccess.get("MsgStatus", criteria);
            boolean targetFound = false;
            Iterator rows = statusDO.getRows("MsgStatus");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                targetFound = targetFound || targetCustomer.equals(row.get("CUSTOMER_ID"));
                row.set("IS_HIDDEN", hidden);
                statusDO.updateRow(row);
            }
            if (!targetFound) {
                Row row = new Row("MsgStatus");
                row.set("MSG_NAME", msgName);
                row.set("CUSTOMER_ID", targetCustomer);
                row.set("IS_HIDDEN", hidden);
                statusDO.addRow(row);
            }
            DataAccess.update(statusDO);
            LOGGER.log(Level.FINE, "Message {0} {1} for customer {2}", new Object[]{msgName, hidden ? "hidden" : "shown", targetCustomer});
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to change the status of message " + msgName, ex);
        }
    }

    /** Title and content of the message row in the user's language, with no attributes yet. */
    public Map getI18NMessageMap(Row msgContentRow) throws Exception {
        Map messageMap = new HashMap();
        messageMap.put("name", msgContentRow.get("MSG_NAME"));
        messageMap.put("title", I18N.getMsg((String) msgContentRow.get("MSG_TITLE")));
        messageMap.put("content", I18N.getMsg((String) msgContentRow.get("MSG_CONTENT")));
        messageMap.put("messageAttributes", new HashMap());
        return messageMap;
    }

    /** Adds LINK_n (n the count so far): a link with its text, url and target window. */
    public Map getMessageAttributeMap(Map messageAttributes, String text, String type, String url, String target) {
        Map attributes = messageAttributes == null ? new HashMap() : new HashMap(messageAttributes);
        Map link = new HashMap();
        link.put("text", text);
        link.put("type", type);
        link.put("url", url);
        link.put("target", target);
        attributes.put("LINK_" + attributes.size(), link);
        return attributes;
    }

    /** Adds LINK_n: a link that opens a view component of the console with its parameters. */
    public Map getMessageComponentAttributeMap(Map messageAttributes, String text, String componentPath, HashMap componentParams) {
        Map attributes = messageAttributes == null ? new HashMap() : new HashMap(messageAttributes);
        Map link = new HashMap();
        link.put("text", text);
        link.put("type", "component");
        link.put("component", componentPath);
        link.put("params", componentParams);
        attributes.put("LINK_" + attributes.size(), link);
        return attributes;
    }

    public Map getMessageContentMap(Map messageAttributes, String title, String content) {
        Map messageMap = new HashMap();
        messageMap.put("title", title);
        messageMap.put("content", content);
        messageMap.put("messageAttributes", messageAttributes == null ? new HashMap() : messageAttributes);
        return messageMap;
    }

    /**
     * Whether the user closed the message: fileName is the user's closed-messages file (under the
     * server home when relative), a message closed when its name is set to true there.
     */
    public boolean isUserClosedMessage(String fileName, String msgName) throws Exception {
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(SyMUtil.getInstallationDir(), fileName);
        }
        if (!file.exists()) {
            return false;
        }
        Properties closedMessages = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            closedMessages.load(in);
        }
        return Boolean.parseBoolean(closedMessages.getProperty(msgName, "false"));
    }
}
