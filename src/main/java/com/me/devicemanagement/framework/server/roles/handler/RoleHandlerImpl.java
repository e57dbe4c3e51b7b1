package com.me.devicemanagement.framework.server.roles.handler;

public class RoleHandlerImpl {
}
