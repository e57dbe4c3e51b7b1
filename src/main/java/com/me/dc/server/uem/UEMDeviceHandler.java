package com.me.dc.server.uem;

public class UEMDeviceHandler {
}
