/*
 * Loads the security modules named in a properties file on the class path, gets or creates each
 * module's handler, and keeps them in three lists: maps of name, handler and startup status, every
 * application handler, and the handlers that also listen to free edition computer changes.
 * registerSecurityModules first clears all three through deregisterSecurityModules, so calling it
 * again rebuilds them instead of adding duplicates. A module that fails to load is logged and
 * skipped while the rest still register.
 */
package com.me.dc.server.addons.listener.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The security modules of the add-on (conf/security-addon-modules.properties: add-on name = class
 * of its AddOnsApplicationHandler), each kept as a map of ADD_ON_NAME, ADDON_HANDLER_INSTANCE and
 * ADDONSTATUS_DURING_SERVER_STARTUP (its AddOns status when registered).
 */
public class SecurityAddonListenerHandler {
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");
    private static final String MODULES_FILE = "conf/security-addon-modules.properties";
    private static SecurityAddonListenerHandler securityAddonListenerHandler = null;
    /**
     * Static, unlike the two lists below, and replaced as a whole rather than changed in place, so
     * a list a caller obtained earlier is not altered by a later registration.
     */
    private static List<HashMap<String, Object>> handlerClassMapList = new ArrayList<>();
    private final List<AddOnsApplicationHandler> moduleSpecificApplicationHandlerList = new ArrayList<>();
    private final List<FreeAddOnsComputerListener> moduleSpecificFreeEditionListenerList = new ArrayList<>();

    public static synchronized SecurityAddonListenerHandler getInstance() {
        if (securityAddonListenerHandler == null) {
            securityAddonListenerHandler = new SecurityAddonListenerHandler();
        }
        return securityAddonListenerHandler;
    }

    /**
     * Returns the list held at the moment of the call; a later register or deregister replaces it
     * with a new list.
     */
    public static List<HashMap<String, Object>> getHandlerClassMapList() {
        return handlerClassMapList;
    }

    public List<AddOnsApplicationHandler> getModuleSpecificApplicationHandlerList() {
        return moduleSpecificApplicationHandlerList;
    }

    public List<FreeAddOnsComputerListener> getModuleSpecificFreeEditionListenerList() {
        return moduleSpecificFreeEditionListenerList;
    }

    public synchronized void registerSecurityModules() {
        // Clearing first makes repeated calls rebuild the lists rather than append to them.
        deregisterSecurityModules();
        Properties modules = new Properties();
        try (InputStream in = SecurityAddonListenerHandler.class.getClassLoader().getResourceAsStream(MODULES_FILE)) {
            // A missing file leaves the Properties empty, so no module registers and the lists
            // stay empty.
            if (in != null) {
                modules.load(in);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading " + MODULES_FILE, e);
        }
        List<HashMap<String, Object>> registered = new ArrayList<>();
        // stringPropertyNames returns names in no defined order, so modules do not register in
        // file order.
        for (String addonName : modules.stringPropertyNames()) {
            try {
                // trim allows spaces around the class name in the file.
                Class<?> handlerClass = Class.forName(modules.getProperty(addonName).trim());
                Object handler;
                try {
                    // A public static getInstance is used when the class has one, invoked with
                    // null as the receiver; otherwise the no-argument constructor makes the
                    // handler.
                    handler = handlerClass.getMethod("getInstance").invoke(null);
                } catch (NoSuchMethodException e) {
                    handler = handlerClass.getDeclaredConstructor().newInstance();
                }
                HashMap<String, Object> handlerClassMap = new HashMap<>();
                handlerClassMap.put("ADD_ON_NAME", addonName);
                handlerClassMap.put("ADDON_HANDLER_INSTANCE", handler);
                // A database failure here skips the whole module, because it happens before the
                // module is added to any list.
                handlerClassMap.put("ADDONSTATUS_DURING_SERVER_STARTUP", getAddonStatus(addonName));
                registered.add(handlerClassMap);
                moduleSpecificApplicationHandlerList.add((AddOnsApplicationHandler) handler);
                if (handler instanceof FreeAddOnsComputerListener) {
                    moduleSpecificFreeEditionListenerList.add((FreeAddOnsComputerListener) handler);
                }
                logger.log(Level.INFO, "Security module {0} registered with {1}", new Object[]{addonName, handlerClass.getName()});
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while registering the security module " + addonName, e);
            }
        }
        // The new list is published only after the loop, so getHandlerClassMapList sees either an
        // empty list or the complete new one.
        handlerClassMapList = registered;
    }

    public synchronized void deregisterSecurityModules() {
        moduleSpecificApplicationHandlerList.clear();
        moduleSpecificFreeEditionListenerList.clear();
        handlerClassMapList = new ArrayList<>();
    }

    private static int getAddonStatus(String addonName) throws Exception {
        DataObject addon = DataAccess.get("AddOns", new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), addonName, QueryConstants.EQUAL));
        // An add-on name without an AddOns row reports status 0.
        return addon.isEmpty() ? 0 : (Integer) addon.getFirstValue("AddOns", "ADDON_STATUS");
    }
}
