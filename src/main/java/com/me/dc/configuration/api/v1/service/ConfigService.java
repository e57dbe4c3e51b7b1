package com.me.dc.configuration.api.v1.service;

public class ConfigService {
}
