package com.me.devicemanagement.framework.server.admin;

public class SoMEvent {
}
