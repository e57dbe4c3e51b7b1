/*
 * Registers the user-management REST controllers: getProvider ties them to the EMSAPI provider,
 * and getJerseyControllers lists the controller classes the Jersey loader should register.
 */
package com.me.ems.framework.uac.api.v1.controller;

import com.me.ems.framework.common.core.JerseyControllerLoader;

import java.util.HashSet;
import java.util.Set;

public class UserJerseyControllers {
    public static JerseyControllerLoader.Provider getProvider() {
        return JerseyControllerLoader.FWProvider.EMSAPI;
    }

    public static Set<Class<?>> getJerseyControllers() {
        // A new set is built on each call, so callers can change it without affecting later calls.
        Set<Class<?>> controllers = new java.util.HashSet<>();
        controllers.add(UserController.class);
        controllers.add(UserAccountPolicyController.class);
        controllers.add(UserActionController.class);
        controllers.add(NotificationPolicyController.class);
        controllers.add(PasswordPolicyController.class);
        return controllers;
    }

}
