/*
 * Forms a tree in which a leaf compares a column with a value through a numeric comparator. and/or
 * build a new node over both sides without changing either one, and a null argument returns this
 * unchanged. negate flips the flag on a shallow copy. equals and hashCode compare the toString
 * text, which prints an array value element by element.
 */
package com.adventnet.ds.query;

/*
 * Stand-in for the vendor query library's WHERE condition: a column compared with a value (a single
 * value, an array or collection, another Column, or a sub-query column), or two criteria joined with
 * AND/OR, each of which can be negated. The SQL generator turns it into text with the values as
 * parameters.
 */
public class Criteria implements QueryConstants, Cloneable {
    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    /** composite form */
    private Criteria left;
    private Criteria right;
    private String operator;
    private boolean negated;

    /** an empty criteria, meant to be replaced before use */
    public Criteria() {
    }

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria criteria) {
        return criteria == null ? this : new Criteria(this, "AND", criteria);
    }

    public Criteria or(Criteria criteria) {
        return criteria == null ? this : new Criteria(this, "OR", criteria);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Column column, Object value, int comparator) {
        return or(new Criteria(column, value, comparator));
    }

    public Criteria negate() {
        Criteria copy = (Criteria) clone();
        copy.negated = !negated;
        return copy;
    }

    public boolean isNegate() {
        return negated;
    }

    public boolean isComposite() {
        return operator != null;
    }

    public Criteria getLeftCriteria() {
        return left;
    }

    public Criteria getRightCriteria() {
        return right;
    }

    public String getOperator() {
        return operator;
    }

    public Column getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getComparator() {
        return comparator;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Criteria && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        String text;
        if (operator != null) {
            text = "(" + left + " " + operator + " " + right + ")";
        } else {
            Object shown = value;
            if (value != null && value.getClass().isArray()) {
                shown = java.util.Arrays.deepToString(new Object[]{value});
            }
            text = "(" + column + " " + comparator + " " + shown + ")";
        }
        return negated ? "NOT " + text : text;
    }
}
