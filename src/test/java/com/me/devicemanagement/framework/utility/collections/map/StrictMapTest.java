package com.me.devicemanagement.framework.utility.collections.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class StrictMapTest {

    @Test
    void putNeverOverwritesAndLoopsCanStop() {
        StrictMap<String, Integer> map = new StrictMap<>();
        List<String> seen = new ArrayList<>();
        map.onPut((key, value) -> seen.add(key + "=" + value));
        map.put("a", 1);
        map.put("b", 2);
        assertThrows(IllegalArgumentException.class, () -> map.put("a", 3));
        assertThrows(IllegalArgumentException.class, () -> map.update("c", 3));
        map.update("a", 4);
        assertEquals(List.of("a=1", "b=2", "a=4"), seen);

        List<String> visited = new ArrayList<>();
        map.enhancedForEach((key, value, loop) -> {
            visited.add(key);
            loop.breakLoop();
        });
        assertEquals(List.of("a"), visited);
        assertThrows(IllegalArgumentException.class, () -> map.keys().add("b"));
    }
}
