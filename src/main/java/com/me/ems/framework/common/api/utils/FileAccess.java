package com.me.ems.framework.common.api.utils;

public class FileAccess {
}
