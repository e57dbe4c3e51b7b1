package com.me.devicemanagement.framework.server.authentication;

public class DMUserHandler {
}
