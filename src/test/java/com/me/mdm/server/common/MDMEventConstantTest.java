/*
 * Reads every int field of MDMEventConstant by reflection and fails if two fields share a value,
 * naming both of them.
 */
package com.me.mdm.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class MDMEventConstantTest {

    @Test
    void eachKindOfEventHasAnIdOfItsOwn() throws Exception {
        Map<Integer, String> kindById = new HashMap<>();
        for (Field field : MDMEventConstant.class.getDeclaredFields()) {
            if (field.getType() == int.class) {
                // putIfAbsent returns the name already holding this id, or null when the id is
                // new. getInt(null) reads the field as a static value.
                String other = kindById.putIfAbsent(field.getInt(null), field.getName());
                assertEquals(null, other, field.getName() + " shares its id with " + other);
            }
        }
    }
}
