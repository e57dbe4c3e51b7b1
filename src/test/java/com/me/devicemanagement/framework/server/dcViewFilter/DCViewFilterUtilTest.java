/*
 * Tests how DCViewFilterUtil turns a column type, table, column, comparator word and value strings
 * into a Criteria, covering the comparator chosen, the value's type and list or range shape, and
 * the cases that give null.
 */
package com.me.devicemanagement.framework.server.dcViewFilter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import org.junit.jupiter.api.Test;

class DCViewFilterUtilTest {
    private final DCViewFilterUtil util = DCViewFilterUtil.getInstance();

    @Test
    void comparatorsBecomeQueryComparisonsOnTypedValues() {
        // With equal, values joined by $@$ become an IN list: web01$@$web02 gives IN with {web01,
        // web02}.
        Criteria several = util.getDCViewFilterCriteria("CHAR", "Resource", "NAME", "equal", "--", "web01$@$web02", null);
        assertEquals(QueryConstants.IN, several.getComparator());
        assertArrayEquals(new Object[]{"web01", "web02"}, (Object[]) several.getValue());

        Criteria one = util.getDCViewFilterCriteria("CHAR", "Resource", "NAME", "not equal", "--", "web01", null);
        assertEquals(QueryConstants.NOT_EQUAL, one.getComparator());
        assertEquals("web01", one.getValue());

        // between on an INTEGER column turns the strings 1 and 3 into Integers in one array.
        Criteria range = util.getDCViewFilterCriteria("INTEGER", "Patch", "SEVERITY", "between", "--", "1", "3");
        assertEquals(QueryConstants.BETWEEN, range.getComparator());
        assertArrayEquals(new Object[]{1, 3}, (Object[]) range.getValue());

        // like maps to CONTAINS, empty gives a Criteria with a null value, and an unknown
        // comparator such as sounds like gives no Criteria at all.
        assertEquals(QueryConstants.CONTAINS, util.getDCViewFilterCriteria("CHAR", "Resource", "NAME", "like", "--", "web", null).getComparator());
        assertNull(util.getDCViewFilterCriteria("CHAR", "Resource", "NAME", "empty", "--", null, null).getValue());
        assertNull(util.getDCViewFilterCriteria("CHAR", "Resource", "NAME", "sounds like", "--", "web", null));
    }

    @Test
    void anEmptyConditionOnANumberColumnNeedsNoValue() {
        // On an INTEGER column, empty needs no parsable value: the empty string gives EQUAL with
        // null, and not empty on a DATE column gives NOT_EQUAL.
        Criteria empty = util.getDCViewFilterCriteria("INTEGER", "Patch", "SEVERITY", "empty", "--", "", null);
        assertEquals(QueryConstants.EQUAL, empty.getComparator());
        assertNull(empty.getValue());
        assertEquals(QueryConstants.NOT_EQUAL, util.getDCViewFilterCriteria("DATE", "Patch", "RELEASEDTIME", "not empty", "--", "", null).getComparator());
    }
}
