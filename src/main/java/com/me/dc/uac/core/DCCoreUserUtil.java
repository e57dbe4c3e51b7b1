package com.me.dc.uac.core;

public class DCCoreUserUtil {
}
