/*
 * Lists the on-premise Jersey controller classes for tools, remote control and RAP tools that are
 * to be registered; the private constructor keeps the class a static-only holder.
 */
package com.me.dcop.tools.common.api.jersey;

import com.me.dcop.common.api.v1.controller.ToolsOnPremiseController;
import com.me.dcop.remotecontrol.api.v1.controller.RDSOnPremiseController;
import com.me.dcop.tools.common.api.v1.controller.RAPToolsOnPremiseController;

import java.util.HashSet;
import java.util.Set;

public class ToolsOPJerseyControllers {
    private ToolsOPJerseyControllers(){}
    public static Set<Class<?>> toolsJerseyControllers() {
        // A new set is built on each call, so a caller can change it without affecting later
        // calls.
        Set<Class<?>> hashSet = new HashSet<>();
        hashSet.add(RAPToolsOnPremiseController.class);
        hashSet.add(ToolsOnPremiseController.class);
        hashSet.add(RDSOnPremiseController.class);
        return hashSet;
    }
}
