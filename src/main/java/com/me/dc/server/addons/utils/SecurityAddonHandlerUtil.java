package com.me.dc.server.addons.utils;

public class SecurityAddonHandlerUtil {
}
