package com.me.smp.applicationcontrol.core.util;

import com.me.smp.applicationcontrol.api.v1.model.countcard.ApplicationCountBean;

/*
 * Stands in for the application control add-on's grey list computation (the applications found
 * on a custom group's computers that no rule allows or blocks), which is not part of this server:
 * every count is zero.
 */
public class AppCtrlCountDBUtil {

    private static AppCtrlCountDBUtil instance = null;

    public static synchronized AppCtrlCountDBUtil getInstance() {
        if (instance == null) {
            instance = new AppCtrlCountDBUtil();
        }
        return instance;
    }

    public ApplicationCountBean getGreylistApplicationCountBean(Long customGroupId, Integer groupType, Object filter, Object search, Boolean isCount) {
        return new ApplicationCountBean();
    }
}
