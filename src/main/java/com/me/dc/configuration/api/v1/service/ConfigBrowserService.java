/*
 * Builds plain maps for the configuration forms' pickers. There is one map per print service the
 * JVM can see, and tree nodes for domains, for computers read from Resource, or for file system
 * entries under a path. Every tree node comes from the shared node helper with the same six keys,
 * so domain, computer, folder and file entries differ only in their type and isLeaf values. The
 * singleton holds no state besides itself, so its methods can be called in any order.
 */
package com.me.dc.configuration.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Lookups for the configuration forms: the printers this server sees, and a network tree of the
 * domains, their computers (Resource) and the folders and files under a path.
 */
public class ConfigBrowserService {

    /**
     * Same logger name as the other configuration services, so their messages land in one log.
     */
    private static final Logger LOGGER = Logger.getLogger("ConfigurationLogger");
    private static ConfigBrowserService configBrowserService = null;

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
     * build one.
     */
    public static synchronized ConfigBrowserService getInstance() {
        if (configBrowserService == null) {
            configBrowserService = new ConfigBrowserService();
        }
        return configBrowserService;
    }

    public List getPrinterList() {
        List printerList = new ArrayList();
        // Passing null flavor and attributes asks for every print service; when none are installed
        // the loop never runs and an empty list is returned.
        for (PrintService printService : PrintServiceLookup.lookupPrintServices(null, null)) {
            Map printer = new HashMap();
            printer.put("printerName", printService.getName());
            printerList.add(printer);
        }
        return printerList;
    }

    /**
     * Every key is always present, though values such as parentId or selectType may be null when
     * the caller passes none; isLeaf is stored as a boxed Boolean.
     */
    private static Map node(String id, String name, String parentId, String type, boolean isLeaf, String selectType) {
        Map node = new HashMap();
        node.put("id", id);
        node.put("name", name);
        node.put("parentId", parentId);
        node.put("type", type);
        node.put("isLeaf", isLeaf);
        node.put("selectType", selectType);
        return node;
    }

    /**
     * type "domain": the domains of the customer's computers; "computer": the computers of
     * domainName; any other type browses path (browseType "folder" lists folders only, fileType
     * keeps files of that extension).
     */
    public List getNetworkTree(String type, String name, String path, String domainName, String parentId, String browseType, String fileType, Long credentialId, Long customerID, String selectType) {
        // When customerID is null no customer filter is applied, so Resource rows of all customers
        // are read.
        List networkList = new ArrayList();
        try {
            if ("domain".equalsIgnoreCase(type) || "computer".equalsIgnoreCase(type)) {
                boolean domains = "domain".equalsIgnoreCase(type);
                Criteria criteria = customerID == null ? null : new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                if (!domains) {
                    Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
                    // Computer lookups add the domain filter on top of the customer filter when
                    // both exist, or use it alone otherwise.
                    criteria = criteria == null ? domainCriteria : criteria.and(domainCriteria);
                }
                // Keeps first-seen order and drops repeats: rows with domains A, B, A give two
                // nodes, A then B.
                Set<String> seen = new LinkedHashSet<>();
                Iterator rows = DataAccess.get("Resource", criteria).getRows("Resource");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    if (domains) {
                        String domain = (String) row.get("DOMAIN_NETBIOS_NAME");
                        // Rows without a domain name are skipped rather than producing a node with
                        // a null id.
                        if (domain != null && seen.add(domain)) {
                            networkList.add(node(domain, domain, parentId, "domain", false, selectType));
                        }
                    } else {
                        // Computers are leaves and are not de-duplicated; the node id is
                        // RESOURCE_ID rendered as text.
                        networkList.add(node(String.valueOf(row.get("RESOURCE_ID")), (String) row.get("NAME"), parentId, "computer", true, selectType));
                    }
                }
            } else {
                // A null path lists nothing, and listFiles returns null when the path is not a
                // readable directory, so both give an empty list.
                File[] files = path == null ? null : new File(path).listFiles();
                if (files != null) {
                    for (File file : files) {
                        boolean folder = file.isDirectory();
                        // Folders always pass. Files pass only when browseType is not "folder" and
                        // either no fileType is given or the name ends in that extension, ignoring
                        // case: with fileType "XML", "a.xml" is kept and "a.xml.bak" is not.
                        if ((folder || !"folder".equalsIgnoreCase(browseType)) && (folder || fileType == null || file.getName().toLowerCase().endsWith("." + fileType.toLowerCase()))) {
                            // The id is the full path, so a later browse of this folder can pass
                            // the id back as path.
                            networkList.add(node(file.getPath(), file.getName(), parentId, folder ? "folder" : "file", !folder, selectType));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one from DataAccess, drops the partly built list and reaches
            // the caller as an internal-error API exception.
            LOGGER.log(Level.WARNING, "Exception while browsing the network tree", e);
            throw new DCAPIException(e, DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return networkList;
    }
}
