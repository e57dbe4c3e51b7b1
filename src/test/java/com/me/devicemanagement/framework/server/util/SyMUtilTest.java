package com.me.devicemanagement.framework.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SyMUtilTest {

    @Test
    void parameterIsAddedUpdatedAndDeleted() {
        assertNull(SyMUtil.getSyMParameter("coredm.test.param"));
        SyMUtil.updateSyMParameter("coredm.test.param", "one");
        SyMUtil.updateSyMParameter("coredm.test.param", "two");
        assertEquals("two", SyMUtil.getSyMParameter("coredm.test.param"));
        SyMUtil.deleteSyMParameter("coredm.test.param");
        assertNull(SyMUtil.getSyMParameter("coredm.test.param"));
    }

    @Test
    void userParameterBelongsToItsUser() {
        SyMUtil.updateUserParameter(501L, "ALERT_STS", "true");
        assertEquals("true", SyMUtil.getUserParameter(501L, "ALERT_STS"));
        assertNull(SyMUtil.getUserParameter(502L, "ALERT_STS"));
    }
}
