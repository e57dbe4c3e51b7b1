/*
 * Describes either a plain column (alias.name) or a function column whose arguments may themselves
 * be columns. count, maximum, minimum and summation wrap this column as the only argument and keep
 * its alias. distinct returns a shallow clone marked DISTINCT. equals compares the rendered text
 * ignoring case and also the alias, while hashCode uses only the upper-cased text. Two columns
 * with the same text but different aliases are therefore unequal yet share a hash.
 */
package com.adventnet.ds.query;

import java.sql.Types;

/*
 * Stand-in for the vendor query library's column reference: a table alias and a column name, or a
 * function over columns and values (count, max, a named SQL function ...), with an optional alias.
 */
public class Column implements Cloneable {
    protected String tableAlias;
    protected String columnName;
    protected String columnAlias;
    protected int type = Types.OTHER;
    /** set for function columns: the SQL function name and its arguments */
    protected String functionName;
    protected Object[] functionArgs;
    protected boolean distinctArg;
    protected String dataType;

    public Column() {
    }

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias != null ? columnAlias : columnName;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    public static Column createFunction(String functionName, Object... args) {
        Column column = new Column(null, null, functionName);
        column.functionName = functionName;
        column.functionArgs = args == null ? new Object[0] : args;
        return column;
    }

    private Column aggregate(String name) {
        Column column = createFunction(name, this);
        column.columnAlias = columnAlias;
        return column;
    }

    public Column count() {
        return aggregate("COUNT");
    }

    public Column maximum() {
        return aggregate("MAX");
    }

    public Column minimum() {
        return aggregate("MIN");
    }

    public Column summation() {
        return aggregate("SUM");
    }

    /** DISTINCT over this column; count() of the result counts distinct values */
    public Column distinct() {
        Column column = (Column) clone();
        column.distinctArg = true;
        return column;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Object[] getFunctionArguments() {
        return functionArgs;
    }

    public boolean isDistinct() {
        return distinctArg;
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
        if (!(o instanceof Column)) {
            return false;
        }
        Column c = (Column) o;
        return toString().equalsIgnoreCase(c.toString())
                && String.valueOf(columnAlias).equalsIgnoreCase(String.valueOf(c.columnAlias));
    }

    @Override
    public int hashCode() {
        return toString().toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        if (functionName != null) {
            StringBuilder sb = new StringBuilder(functionName).append('(');
            for (int i = 0; i < functionArgs.length; i++) {
                sb.append(i > 0 ? ", " : "").append(functionArgs[i]);
            }
            return sb.append(')').toString();
        }
        String name = tableAlias == null ? columnName : tableAlias + "." + columnName;
        return distinctArg ? "DISTINCT " + name : name;
    }
}
