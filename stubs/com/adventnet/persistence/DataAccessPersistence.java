package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

/* Part of the persistence stand-in: the Persistence bean that PersistenceInitializer registers,
 * doing what DataAccess does (the database is read directly: there is no cache to keep). */
class DataAccessPersistence implements Persistence {
    public DataObject constructDataObject() {
        return DataAccess.constructDataObject();
    }

    public DataObject get(SelectQuery query) throws DataAccessException {
        return DataAccess.get(query);
    }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableName, criteria);
    }

    public DataObject get(String tableName, Row condition) throws DataAccessException {
        return DataAccess.get(tableName, condition);
    }

    public DataObject get(String tableName, Object primaryKeyValue) throws DataAccessException {
        return DataAccess.get(tableName, primaryKeyValue);
    }

    public DataObject add(DataObject dataObject) throws DataAccessException {
        return DataAccess.add(dataObject);
    }

    public DataObject update(DataObject dataObject) throws DataAccessException {
        return DataAccess.update(dataObject);
    }

    public int update(UpdateQuery query) throws DataAccessException {
        return DataAccess.update(query);
    }

    public int delete(Criteria criteria) throws DataAccessException {
        return DataAccess.delete(criteria);
    }

    public int delete(DeleteQuery query) throws DataAccessException {
        return DataAccess.delete(query);
    }

    public int delete(Row row) throws DataAccessException {
        return DataAccess.delete(row);
    }
}
