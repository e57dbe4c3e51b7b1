/*
 * Builds domains, a computer and a branch office for the current customer, then calls
 * AnnouncementTargetHandler.addTargetData with a map of target type, value and environment type.
 * The test gathers the FILTER_TYPE of every FilterComponentExpr row from the returned filter data
 * objects and compares that list with what each target should produce.
 */
package com.me.dc.tools.announcement.api.v1.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnnouncementTargetHandlerTest {

    /**
     * Adds a Resource row for the current customer to the given data object without saving it. The
     * test then persists all collected rows with one DataAccess.add.
     */
    private static void resource(DataObject dataObject, long id, String name, int type, String domain) throws Exception {
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", id);
        resource.set("NAME", name);
        resource.set("RESOURCE_TYPE", type);
        resource.set("DOMAIN_NETBIOS_NAME", domain);
        resource.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        dataObject.addRow(resource);
    }

    /**
     * A domain is a Resource of type 5 named after itself plus a ManagedDomain row. An AD domain
     * gets a lowercased name ending in ".example.com", and a workgroup gets no AD name.
     */
    private static void domain(DataObject dataObject, long id, String name, boolean isAD) throws Exception {
        resource(dataObject, id, name, 5, name);
        Row managedDomain = new Row("ManagedDomain");
        managedDomain.set("RESOURCE_ID", id);
        managedDomain.set("IS_AD_DOMAIN", isAD);
        managedDomain.set("AD_DOMAIN_NAME", isAD ? name.toLowerCase() + ".example.com" : null);
        dataObject.addRow(managedDomain);
    }

    /**
     * Each returned item is an Object[] whose first element is the filter DataObject. The filter
     * types from all items are flattened into one list in order. The handler is called for user id
     * 1 as "admin".
     */
    private static List<Object> targets(String type, String value, String envType) throws Exception {
        Map<String, String> details = new HashMap<>();
        details.put("targetType", type);
        details.put("targetValue", value);
        details.put("envType", envType);
        List<Object> result = new ArrayList<>();
        for (Object item : AnnouncementTargetHandler.getInstance().addTargetData(details, 1L, "admin")) {
            DataObject filterDO = (DataObject) ((Object[]) item)[0];
            for (Iterator it = filterDO.getRows("FilterComponentExpr"); it.hasNext();) {
                result.add(((Row) it.next()).get("FILTER_TYPE"));
            }
        }
        return result;
    }

    @Test
    void domainAndBranchTargetsBecomeFilters() throws Exception {
        DataObject data = new WritableDataObject();
        domain(data, 7001L, "SALES", false);
        domain(data, 7002L, "CORP", true);
        // PC-1 belongs to SALES and is the only member of branch 7101, Chennai.
        resource(data, 7003L, "PC-1", 1, "SALES");
        Row branch = new Row("BranchOfficeDetails");
        branch.set("BRANCH_OFFICE_ID", 7101L);
        branch.set("BRANCH_OFFICE_NAME", "Chennai");
        branch.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        data.addRow(branch);
        Row member = new Row("BranchMemberResourceRel");
        member.set("RESOURCE_ID", 7003L);
        member.set("BRANCH_OFFICE_ID", 7101L);
        data.addRow(member);
        DataAccess.add(data);

        // a workgroup, and an AD domain whose domain controller can't be reached: both as workgroups
        assertEquals(List.of("WorkGroup"), targets("Domain", "SALES", "2"));
        assertEquals(List.of("WorkGroup"), targets("Domain", "CORP", "1"));
        // a branch office by its label, in any case; unknown labels are skipped
        assertEquals(List.of("Branch"), targets("Branch", "chennai (sales), Mumbai (SALES)", "4"));
    }

    @Test
    void aComputerTargetOfOneDomainBecomesAFilter() throws Exception {
        DataObject data = new WritableDataObject();
        domain(data, 7011L, "OPS", false);
        resource(data, 7012L, "PC-2", 1, "OPS");
        DataAccess.add(data);
        // The value "OPS:PC-2;" names a computer by domain and name, ending in ';'. Because OPS is
        // a workgroup, it is expected to yield one wgComputer filter.
        assertEquals(List.of("wgComputer"), targets("Computer", "OPS:PC-2;", "2"));
    }
}
