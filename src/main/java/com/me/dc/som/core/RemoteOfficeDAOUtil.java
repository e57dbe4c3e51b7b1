package com.me.dc.som.core;

public class RemoteOfficeDAOUtil {
}
