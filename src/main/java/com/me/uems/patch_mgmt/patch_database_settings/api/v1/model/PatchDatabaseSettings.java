package com.me.uems.patch_mgmt.patch_database_settings.api.v1.model;

/**
 * Patch database settings of one platform, as PatchDatabasePlatformSettings holds them.
 */
public class PatchDatabaseSettings {
}
