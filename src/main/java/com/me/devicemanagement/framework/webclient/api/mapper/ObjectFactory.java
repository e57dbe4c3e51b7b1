package com.me.devicemanagement.framework.webclient.api.mapper;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Lets the mapper file be read by package name.
 */
@XmlRegistry
public class ObjectFactory {
    public RequestMapper createRequestMapper() {
        return new RequestMapper();
    }
}
