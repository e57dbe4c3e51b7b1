package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;

import java.util.Iterator;
import java.util.List;

/*
 * Stand-in for the vendor persistence library's data object: rows of one or more tables, as read
 * for a query or built up to be added, changed or deleted through DataAccess. Table and column names
 * match in any case.
 */
public interface DataObject extends Cloneable {
    boolean isEmpty();

    boolean containsTable(String tableName);

    List<String> getTableNames() throws DataAccessException;

    int size(String tableName);

    Iterator<Row> getRows(String tableName) throws DataAccessException;

    Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

    Iterator<Row> getRows(String tableName, Row condition) throws DataAccessException;

    Iterator<Row> getRows(String tableName, Criteria criteria, Join join) throws DataAccessException;

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    Row getRow(String tableName, Row condition) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria, Join join) throws DataAccessException;

    Row findRow(Row condition) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Row getFirstRow(String tableName, Row related) throws DataAccessException;

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    /** The value of the column at that position (from 1) of the table's first row. */
    Object getFirstValue(String tableName, int columnIndex) throws DataAccessException;

    Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException;

    Object getValue(String tableName, String columnName, Row condition) throws DataAccessException;

    void addRow(Row row) throws DataAccessException;

    void updateRow(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    void merge(DataObject dataObject) throws DataAccessException;

    void append(DataObject dataObject) throws DataAccessException;

    DataObject diff(DataObject newDataObject) throws DataAccessException;

    Iterator get(String tableName, String columnName) throws DataAccessException;

    Iterator<Row> getAddedRows(String tableName) throws DataAccessException;

    Iterator<Row> getUpdatedRows(String tableName) throws DataAccessException;

    DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException;

    DataObject getDataObject(List<String> tableNames, Row row) throws DataAccessException;

    void sortRows(String tableName, com.adventnet.ds.query.SortColumn[] sortColumns) throws DataAccessException;

    Object clone();
}
