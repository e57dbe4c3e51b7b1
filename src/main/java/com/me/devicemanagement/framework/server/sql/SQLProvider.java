package com.me.devicemanagement.framework.server.sql;

public class SQLProvider {
}
