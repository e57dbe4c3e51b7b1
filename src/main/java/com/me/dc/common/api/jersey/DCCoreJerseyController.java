package com.me.dc.common.api.jersey;

import com.me.dc.common.api.filters.CustomerSegmentedFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * The filters shared by every DC resource, which DesktopCentralService registers under DCProvider.DCAPI.
 */
public class DCCoreJerseyController {
    private DCCoreJerseyController() { }

    public static Set<Class<?>> dcCoreJerseyControllers() {
        Set<Class<?>> dcCoreClasses = new HashSet<>(2);
        dcCoreClasses.add(CustomerSegmentedFilter.class);
        return dcCoreClasses;
    }
}
