package com.adventnet.sym.server.filter;

import com.adventnet.sym.server.tools.ToolsCommonUtil;

import java.util.List;

/**
 * Target helpers of TargetsUpdator.
 */
public class TargetsUpdateUtil {

    /**
     * The computers of the list whose OS platform (Computer.OS_PLATFORM) is the given one, as
     * ToolsCommonUtil narrows them. The configuration id is not used to narrow.
     */
    public static List getTargetResourceListForPlatForm(List resourceIdList, int platFormID, int configId) throws Exception {
        return ToolsCommonUtil.getInstance().getTargetResourceListForPlatForm(resourceIdList, platFormID);
    }
}
