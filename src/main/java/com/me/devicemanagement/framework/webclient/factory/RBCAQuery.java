package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.ds.query.SelectQuery;
import javax.servlet.http.HttpServletRequest;

/**
 * Role based computer access: limits a view's query to the computers the request's user manages.
 */
public interface RBCAQuery {

    SelectQuery getQuery(SelectQuery selectQuery, HttpServletRequest request) throws Exception;
}
