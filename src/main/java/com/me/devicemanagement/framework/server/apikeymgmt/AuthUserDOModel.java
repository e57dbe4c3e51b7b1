package com.me.devicemanagement.framework.server.apikeymgmt;

public class AuthUserDOModel {
}
