/*
 * Turns persistence rows into model objects through Jackson. getModelListFromRows copies each
 * row's columns into a map keyed by the lower-cased column name, then lets the shared ObjectMapper
 * bind that map onto the model class.
 */
package com.me.dmj.core.util;

import com.adventnet.persistence.Row;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns table rows into REST models: each column fills the model property of its name in lower
 * case (DOMAIN_NAME fills domain_name).
 */
public class PojoUtil {

    private static PojoUtil pojoUtil;
    /**
     * Ignoring unknown properties means a column with no matching model property is dropped rather
     * than failing the conversion.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static PojoUtil getInstance() {
        if (pojoUtil == null) {
            pojoUtil = new PojoUtil();
        }
        return pojoUtil;
    }

    public <T> List<T> getModelListFromRows(Iterator rows, Class<T> modelClass) {
        List<T> models = new ArrayList<>();
        // A null iterator gives an empty list.
        while (rows != null && rows.hasNext()) {
            Row row = (Row) rows.next();
            Map<String, Object> values = new HashMap<>();
            for (String column : row.getColumns()) {
                // Locale.ROOT keeps the lower-casing the same whatever the server's default locale
                // is.
                values.put(column.toLowerCase(Locale.ROOT), row.get(column));
            }
            models.add(mapper.convertValue(values, modelClass));
        }
        return models;
    }
}
