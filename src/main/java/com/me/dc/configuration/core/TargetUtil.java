package com.me.dc.configuration.core;

public class TargetUtil {
}
