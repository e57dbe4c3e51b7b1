/*
 * Tests TargetsUpdator, which is expected to turn a collection's target filters into
 * CollnToResources rows, each with an APPLIED_TIME. Computers are inserted as Resource, Computer
 * and ManagedComputer rows. Filters are built by PersistFilter from the JSON a target page stores,
 * and props packs them with the collection id, the update type, platform 1 and customer 1. Three
 * runs are covered: one through the scheduler with a listener and a wake-on-LAN policy, a
 * difference update that keeps unchanged targets, and a run where a dynamic group filter empties
 * the collection.
 */
package com.adventnet.sym.server.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TargetsUpdatorTest {

    private static final Long CUSTOMER = 1L;

    /** A managed Windows (platform 1) or mac (2) computer of the customer. */
    private static void computer(long id, int platform) throws Exception {
        WritableDataObject dataObject = new WritableDataObject();
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", id);
        resource.set("NAME", "PC" + id);
        resource.set("RESOURCE_TYPE", 1);
        resource.set("CUSTOMER_ID", CUSTOMER);
        dataObject.addRow(resource);
        Row computer = new Row("Computer");
        computer.set("RESOURCE_ID", id);
        computer.set("OS_PLATFORM", platform);
        dataObject.addRow(computer);
        Row managed = new Row("ManagedComputer");
        managed.set("RESOURCE_ID", id);
        // Every test computer gets the same RESOURCE_TYPE and MANAGED_STATUS; only the OS platform
        // differs between them.
        managed.set("MANAGED_STATUS", 61);
        dataObject.addRow(managed);
        DataAccess.add(dataObject);
    }

    /** The filters of a computer target naming the given resources, as the target page stores them. */
    private static List computerFilter(Long... ids) throws Exception {
        // One filter with one ComputerFilter component whose values are the given ids.
        JSONObject target = new JSONObject().put("filters", new org.json.JSONArray().put(new JSONObject()
                .put("components", new org.json.JSONArray().put(new JSONObject().put("type", "ComputerFilter").put("values", Arrays.asList(ids))))));
        List filterDOList = new ArrayList();
        // getNewTargetDOList returns arrays whose first element is the filter data object; only
        // that element is kept for the updator.
        for (Object filter : PersistFilter.getInstance().getNewTargetDOList(target, 1L, "Computer")) {
            filterDOList.add(((Object[]) filter)[0]);
        }
        return filterDOList;
    }

    private static Properties props(long collectionId, int updateType, List filterDOList) {
        Properties props = new Properties();
        props.put("collectionID", collectionId);
        props.put("filterDOList", filterDOList);
        props.put("targetType", 1);
        // In these tests 1000 stores the targets, and 1001 applies the difference against the
        // targets already stored.
        props.put("updateType", updateType);
        props.put("platFormID", 1);
        props.put("customerID", CUSTOMER);
        return props;
    }

    /** RESOURCE_ID -> APPLIED_TIME of the collection's targets. */
    private static TreeMap<Long, Long> targets(long collectionId) throws Exception {
        TreeMap<Long, Long> targets = new TreeMap<Long, Long>();
        // Reads every CollnToResources row of the collection; the TreeMap sorts by id, so key
        // lists compare in ascending order.
        DataObject dataObject = DataAccess.get("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        for (Iterator it = dataObject.getRows("CollnToResources"); it.hasNext();) {
            Row row = (Row) it.next();
            targets.put((Long) row.get("RESOURCE_ID"), (Long) row.get("APPLIED_TIME"));
        }
        return targets;
    }

    @Test
    void scheduledRecomputeStoresTheManagedComputersOfThePlatformAndWakesThemWhenThePolicySaysSo() throws Exception {
        // Two Windows computers and one mac; with platform 1 in props, only 301 and 302 should
        // become targets.
        computer(301L, 1);
        computer(302L, 1);
        computer(303L, 2);
        WritableDataObject policy = new WritableDataObject();
        Row template = new Row("DeploymentTemplates");
        template.set("TEMPLATE_NAME", "Wake first");
        template.set("ENABLE_WOL", true);
        policy.addRow(template);
        // Reads the TEMPLATE_ID generated for the new template from the data object that add
        // returns.
        Long templateId = (Long) DataAccess.add(policy).getFirstValue("DeploymentTemplates", "TEMPLATE_ID");
        WritableDataObject mapping = new WritableDataObject();
        Row collnToTemplate = new Row("CollnToDeployTemplate");
        // Links collection 30 to the template that has ENABLE_WOL set, so a wake-on-LAN task is
        // expected once the update completes.
        collnToTemplate.set("COLLECTION_ID", 30L);
        collnToTemplate.set("TEMPLATE_ID", templateId);
        mapping.addRow(collnToTemplate);
        DataAccess.add(mapping);

        // The listener counts this latch down on completion, and await below gives the
        // asynchronous run up to 30 seconds.
        CountDownLatch done = new CountDownLatch(1);
        List<Long> started = new ArrayList<Long>();
        Properties props = props(30L, 1000, computerFilter(301L, 302L, 303L));
        // Setting false keeps the wake-on-LAN step in the run.
        props.put("skipWOLListener", false);
        props.put("tUpdateListener", new TargetsUpdateListener() {
            public void targetsUpdateStarted(Long collectionId) {
                started.add(collectionId);
            }

            public void targetsUpdateCompleted(Long collectionId) {
                done.countDown();
            }
        });
        // Runs the updator by class name on the scheduler, so the listener calls come from another
        // thread.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.filter.TargetsUpdator", null, props);

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(30L), started);
        assertEquals(Arrays.asList(301L, 302L), new ArrayList<Long>(targets(30L).keySet()));
        // TARGET_COUNT is 2 because mac computer 303 is left out by the platform setting.
        assertEquals(2, DataAccess.get("CollnTargetSummary", new Criteria(Column.getColumn("CollnTargetSummary", "COLLECTION_ID"), 30L, QueryConstants.EQUAL)).getFirstValue("CollnTargetSummary", "TARGET_COUNT"));
        // the WOL task is created right after the completion notice
        for (int wait = 0; wait < 50 && WolTaskExecutor.gettaskID(30L) == null; wait++) {
            // Polls up to 50 times at 100 ms, about five seconds.
            Thread.sleep(100);
        }
        assertNotNull(WolTaskExecutor.gettaskID(30L));
    }

    @Test
    void differenceUpdateDropsTheTargetsThatLeftAndAddsOnlyTheNewOnes() throws Exception {
        for (long id = 311L; id <= 315L; id++) {
            computer(id, 1);
        }
        // First run stores 312 and 315 as the targets of collection 31.
        new TargetsUpdator().executeTask(props(31L, 1000, computerFilter(312L, 315L)));
        // Keeps 312's time and waits 5 ms, so a re-added 312 would get a later APPLIED_TIME and
        // fail the equality check below.
        Long keptAppliedTime = targets(31L).get(312L);
        Thread.sleep(5);

        // Difference to 311, 312 and 313: 315 should be dropped, 311 and 313 added, and 312 keep
        // its existing row.
        new TargetsUpdator().executeTask(props(31L, 1001, computerFilter(311L, 312L, 313L)));

        TreeMap<Long, Long> after = targets(31L);
        assertEquals(Arrays.asList(311L, 312L, 313L), new ArrayList<Long>(after.keySet()));
        assertEquals(keptAppliedTime, after.get(312L));
    }

    @Test
    void aDynamicGroupWhoseMembersCannotBeComputedLeavesTheCollectionWithoutTargets() throws Exception {
        computer(321L, 1);
        // A successful run first, so the emptying below is seen against one stored target.
        new TargetsUpdator().executeTask(props(32L, 1000, computerFilter(321L)));
        assertEquals(1, targets(32L).size());

        // a filter on dynamic group 900 (filter class 25), which has no member query stored
        WritableDataObject filterDO = new WritableDataObject();
        Row expression = new Row("FilterExpression");
        // Expression id 1 and component id 7 tie the three rows to one another inside this data
        // object.
        expression.set("FILTER_EXPRESSION_ID", 1L);
        filterDO.addRow(expression);
        Row component = new Row("FilterComponentExpr");
        component.set("FILTER_EXPRESSION_ID", 1L);
        component.set("FILTER_COMP_EXPR_ID", 7L);
        component.set("FILTER_CLASS_ID", 25);
        component.set("FILTER_TYPE", "CustomGroupFilter");
        filterDO.addRow(component);
        Row value = new Row("FilterComponentValue");
        value.set("FILTER_COMP_EXPR_ID", 7L);
        value.set("ID", "900");
        filterDO.addRow(value);
        List filterDOList = computerFilter(321L);
        // The list now holds the computer filter and the group filter; because group 900's members
        // cannot be computed, the collection is expected to end with no targets instead of keeping
        // 321.
        filterDOList.add(filterDO);

        new TargetsUpdator().executeTask(props(32L, 1000, filterDOList));

        assertTrue(targets(32L).isEmpty());
    }
}
