package com.me.uems.patch_mgmt.suse_settings.util;

public class SuseSettingsUtil {
}
