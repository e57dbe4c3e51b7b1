/*
 * Declares the work behind the users REST resource; UacFactoryProvider loads the implementation by
 * reflection and keeps that one instance. Every operation reports its failures as DCAPIException.
 */
package com.me.dcop.uac.factory;

import com.me.dc.common.api.utils.DCAPIException;
import java.io.File;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * Work of the users REST resource (UserAccountController).
 */
public interface UserAccountService {

    Map getChildTreeNodes(Long customerID, Map<String, Object> criteriaMap) throws DCAPIException;

    List<String> getAdUsernamesList(String domainName, String filterString, Integer startIndex, Integer range, Long userID) throws DCAPIException;

    Long validateCustomer(String customerIdStr) throws DCAPIException;

    Map importCSVUsers(File userListCSVFile) throws DCAPIException;

    /**
     * Unlike the other operations, this one takes the servlet request and answers with a whole
     * JAX-RS Response instead of plain data.
     */
    Response changeActiveUser(Map<String, String> changeActiveUser, HttpServletRequest httpServletRequest) throws DCAPIException;
}
