/*
 * Merges the listener entries from every copy of the metadata file on the classpath, so each
 * module jar can ship its own. A file that cannot be read or parsed is logged and skipped, and a
 * failure to list the files is logged too, so the method returns whatever was read, possibly an
 * empty set, without passing exceptions on.
 */
package com.me.ems.framework.server.notification.core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the notification metadata of every module: each classpath resource
 * conf/notification-listeners.json holds a JSON array of listener entries (listener-name,
 * listener-class, notification-frequency, frequency-unit, priority).
 */
public class NotificationJSONDeserializer {
    private static final Logger LOGGER = Logger.getLogger(NotificationJSONDeserializer.class.getName());
    private static final String METADATA_FILE = "conf/notification-listeners.json";

    public Set<NotificationMeta> getAllModuleNotificationMetaData() {
        // Entries go into a set, so duplicates collapse only as far as NotificationMeta's equals
        // and hashCode allow.
        Set<NotificationMeta> metas = new HashSet<>();
        try {
            Enumeration<URL> files = NotificationJSONDeserializer.class.getClassLoader().getResources(METADATA_FILE);
            while (files.hasMoreElements()) {
                URL file = files.nextElement();
                try (InputStream in = file.openStream()) {
                    // The TypeReference keeps the element type, so each array item becomes a
                    // NotificationMeta rather than a plain map.
                    List<NotificationMeta> moduleMetas = new ObjectMapper().readValue(in, new TypeReference<List<NotificationMeta>>() { });
                    metas.addAll(moduleMetas);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while reading the notification metadata " + file, ex);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while finding the notification metadata", ex);
        }
        return metas;
    }
}
