package com.me.dc.configuration.api.v1.util;

public class ConfigurationUtil {
}
