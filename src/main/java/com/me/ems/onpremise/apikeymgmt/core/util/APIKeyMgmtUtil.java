package com.me.ems.onpremise.apikeymgmt.core.util;

public class APIKeyMgmtUtil {
}
