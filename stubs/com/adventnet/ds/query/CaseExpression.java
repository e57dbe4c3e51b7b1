/*
 * Holds WHEN criteria/value pairs in the order they are added, plus an optional ELSE, and toString
 * renders them as text.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the vendor query library's CASE WHEN ... THEN ... ELSE ... END column. */
public class CaseExpression extends Column {
    private final List<Object[]> whens = new ArrayList<>();
    private Object elseValue;
    private boolean hasElse;

    public CaseExpression(String columnAlias) {
        super(null, null, columnAlias);
    }

    public void addWhen(Criteria criteria, Object value) {
        whens.add(new Object[]{criteria, value});
    }

    public void elseVal(Object value) {
        elseValue = value;
        hasElse = true;
    }

    public List<Object[]> getWhens() {
        return whens;
    }

    public Object getElseValue() {
        return elseValue;
    }

    public boolean hasElse() {
        return hasElse;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CASE");
        for (Object[] when : whens) {
            sb.append(" WHEN ").append(when[0]).append(" THEN ").append(when[1]);
        }
        if (hasElse) {
            sb.append(" ELSE ").append(elseValue);
        }
        return sb.append(" END").toString();
    }
}
