/*
 * JAXB binding of the API mapper XML: a requestMapper root holding entity elements, each with a
 * name attribute and request elements that carry uri and operationName attributes. Field access
 * makes JAXB fill the protected fields directly, and the getters only read them.
 */
package com.me.devicemanagement.framework.webclient.api.mapper;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The API mapper file: each entity (module) with its requests, e.g.
 * {@code <requestMapper><entity name="inventory"><request uri="/inventory/scan" operationName="scan"/></entity></requestMapper>}.
 */
@XmlRootElement(name = "requestMapper")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequestMapper {
    @XmlElement(name = "entity")
    protected List<Entity> entity;

    public List<Entity> getEntity() {
        // JAXB leaves the list null when the file has no entity element; the getter then creates
        // and keeps an empty list, so callers can iterate or add without a null check.
        if (entity == null) {
            entity = new ArrayList<>();
        }
        return entity;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Entity {
        @XmlAttribute
        protected String name;
        @XmlElement(name = "request")
        protected List<Request> request;

        public String getName() {
            return name;
        }

        public List<Request> getRequest() {
            // Same lazy empty list as getEntity, for an entity without request elements.
            if (request == null) {
                request = new ArrayList<>();
            }
            return request;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        public static class Request {
            @XmlAttribute
            protected String uri;
            @XmlAttribute
            protected String operationName;

            public String getUri() {
                return uri;
            }

            public String getOperationName() {
                return operationName;
            }
        }
    }
}
