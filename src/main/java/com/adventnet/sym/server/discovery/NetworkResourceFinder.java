package com.adventnet.sym.server.discovery;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Browses the Windows network of this server. The network is read from the browse list of the
 * setting network.browse.file (relative to server.home): one line a name space, as
 * NAME_SPACE=computer1,computer2 ... A missing list is a network with no name spaces.
 */
public class NetworkResourceFinder {

    private static Logger logger = Logger.getLogger("ADLogger");
    private static NetworkResourceFinder networkResourceFinder = null;

    public static synchronized NetworkResourceFinder getInstance() {
        if (networkResourceFinder == null) {
            networkResourceFinder = new NetworkResourceFinder();
        }
        return networkResourceFinder;
    }

    private Properties browseNetwork() throws SyMException {
        Properties network = new Properties();
        File browseFile = new File(SyMUtil.getProductSettingsProperty("network.browse.file", "conf/network-browse.properties"));
        if (!browseFile.isAbsolute()) {
            browseFile = new File(SyMUtil.getInstallationDir(), browseFile.getPath());
        }
        if (browseFile.exists()) {
            try (InputStream in = new FileInputStream(browseFile)) {
                network.load(in);
            } catch (Exception e) {
                throw new SyMException(1001, e);
            }
        } else {
            logger.log(Level.INFO, "No network browse list at {0}", browseFile);
        }
        return network;
    }

    /** The domains and workgroups of the network, sorted by name. */
    public List getNameSpaces() throws SyMException {
        List nameSpaces = new ArrayList(browseNetwork().stringPropertyNames());
        Collections.sort(nameSpaces);
        return nameSpaces;
    }

    /** The computers of the name space; empty when the network has no such name space. */
    public List getComputers(String nameSpace) throws SyMException {
        List computers = new ArrayList();
        String computerList = browseNetwork().getProperty(nameSpace);
        if (computerList != null) {
            for (String computer : computerList.split(",")) {
                if (!computer.trim().isEmpty()) {
                    computers.add(computer.trim());
                }
            }
        }
        return computers;
    }
}
