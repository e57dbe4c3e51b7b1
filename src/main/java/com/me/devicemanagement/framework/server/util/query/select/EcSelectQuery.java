package com.me.devicemanagement.framework.server.util.query.select;

public class EcSelectQuery {
}
