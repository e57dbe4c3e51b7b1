package com.adventnet.sym.server.som;

/**
 * Result codes of the scope-of-management lookups.
 */
public class SoMConstants {
    public static final Long FRIENDLY_NAME_NO_MATCH_FOUND = 1L;
    public static final Long FRIENDLY_NAME_DUPLICATE_EXISTS = 2L;
}
