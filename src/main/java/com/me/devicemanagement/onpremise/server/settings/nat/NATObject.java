package com.me.devicemanagement.onpremise.server.settings.nat;

public class NATObject {
}
