package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoUtil {
}
