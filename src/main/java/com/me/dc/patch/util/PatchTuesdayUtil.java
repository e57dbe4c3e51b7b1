package com.me.dc.patch.util;

public class PatchTuesdayUtil {
}
