package com.me.dc.msp.api.v1.service;

public class MSPCustomerService {
}
