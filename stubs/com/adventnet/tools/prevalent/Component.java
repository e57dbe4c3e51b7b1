package com.adventnet.tools.prevalent;

import java.util.ArrayList;

/**
 * Stand-in for the licence tools' component of a licence file (com.adventnet.tools.prevalent
 * .Component): a named part of the licensed product with its properties as a flat list of
 * name, value pairs.
 */
public class Component {

    private final String name;
    private final ArrayList properties;

    public Component(String name, ArrayList properties) {
        this.name = name;
        this.properties = properties != null ? properties : new ArrayList();
    }

    public String getName() {
        return name;
    }

    public ArrayList getProperties() {
        return properties;
    }
}
