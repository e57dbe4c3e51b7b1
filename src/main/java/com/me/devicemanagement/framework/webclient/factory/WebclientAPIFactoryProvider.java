/*
 * Holds three fixed service instances: a SessionAPI over the servlet session, a FormFileAPI that
 * parses a multipart request once and serves its file parts by field name, and an RBCAQuery that
 * narrows a query to the computers the current login manages. getUploadedFile goes through
 * getUploadedFileItem, whose parse is cached in a request attribute, so look-ups for other fields
 * on the same request reuse the first parse.
 */
package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.UploadedFileItem;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.cache.SessionAPI;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileCleaningTracker;

/**
 * The web client's services: uploaded form files, the web session and role based computer access.
 */
public class WebclientAPIFactoryProvider {
    private static final String UPLOADED_FILES_ATTRIBUTE = "webclient.uploadedFiles";

    /**
     * Each temporary upload file is tracked with itself as marker, so the file is deleted once
     * that File object is garbage-collected.
     */
    private static final FileCleaningTracker UPLOAD_FILE_CLEANER = new FileCleaningTracker();

    private static final SessionAPI SESSION_API = new SessionAPI() {
        public Object getSessionAttribute(HttpServletRequest request, String name) {
            // getSession(false) keeps a read from creating a session; without one the answer is
            // null, whereas addToSession creates a session.
            HttpSession session = request.getSession(false);
            return session == null ? null : session.getAttribute(name);
        }

        public void addToSession(HttpServletRequest request, String name, Object value) {
            request.getSession(true).setAttribute(name, value);
        }
    };

    /**
     * The request body is parsed once; its file parts are written to temporary files and kept in
     * a request attribute for the following look-ups.
     */
    private static final FormFileAPI FORM_FILE_API = new FormFileAPI() {
        public File getUploadedFile(HttpServletRequest request, String fieldName) {
            try {
                UploadedFileItem item = getUploadedFileItem(request, fieldName);
                return item == null ? null : item.getUploadedFile();
            } catch (Exception ex) {
                java.util.logging.Logger.getLogger(WebclientAPIFactoryProvider.class.getName()).log(java.util.logging.Level.WARNING, "Cannot read the uploaded file " + fieldName, ex);
                return null;
            }
        }

        public UploadedFileItem getUploadedFileItem(HttpServletRequest request, String fieldName) {
            Map<String, UploadedFileItem> files = (Map<String, UploadedFileItem>) request.getAttribute(UPLOADED_FILES_ATTRIBUTE);
            // A null attribute means the body is not parsed yet; a non-multipart request stores an
            // empty map, so every field then answers null.
            if (files == null) try {
                files = new HashMap<>();
                if (ServletFileUpload.isMultipartContent(request)) {
                    List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
                    for (FileItem item : items) {
                        // Plain form fields and file inputs without a client file name are
                        // skipped; a repeated field name keeps its last part.
                        if (!item.isFormField() && item.getName() != null && !item.getName().isEmpty()) {
                            File file = File.createTempFile("upload", ".tmp");
                            UPLOAD_FILE_CLEANER.track(file, file);
                            item.write(file);
                            // The stored name keeps only the last path element of the client's
                            // file name; the content lives in the temp file.
                            files.put(item.getFieldName(), new UploadedFileItem(item.getFieldName(), new File(item.getName()).getName(), item.getContentType(), file));
                        }
                    }
                }
                request.setAttribute(UPLOADED_FILES_ATTRIBUTE, files);
            } catch (Exception ex) {
                // A failure leaves the attribute unset and surfaces unchecked; getUploadedFile
                // catches it and answers null.
                throw new IllegalStateException("Cannot read the uploaded files", ex);
            }
            return files.get(fieldName);
        }
    };

    /**
     * Users who manage all computers see every row; others only the computers mapped to them in
     * UserResourceMapping (the query's Resource table, when it has one, is limited to those).
     */
    private static final RBCAQuery RBCA_QUERY = (selectQuery, request) -> {
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // Returns the query unchanged when no user is logged in, the user holds
        // All_Managed_Computer, or the query lacks the Resource table.
        if (loginId == null || DMUserHandler.isUserInRole(loginId, "All_Managed_Computer") || !selectQuery.getTableList().contains(Table.getTable("Resource"))) {
            return selectQuery;
        }
        SelectQuery managedQuery = new SelectQueryImpl(Table.getTable("UserResourceMapping"));
        managedQuery.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));
        managedQuery.setCriteria(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        // Adds Resource.RESOURCE_ID IN (RESOURCE_ID of UserResourceMapping rows with this
        // LOGIN_ID), ANDed with any existing criteria; the given query is changed in place.
        Criteria managedCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), new DerivedColumn("RESOURCE_ID", managedQuery), QueryConstants.IN);
        Criteria criteria = selectQuery.getCriteria();
        selectQuery.setCriteria(criteria == null ? managedCriteria : criteria.and(managedCriteria));
        return selectQuery;
    };

    public static RBCAQuery getRBCAQuery() {
        return RBCA_QUERY;
    }

    public static FormFileAPI getFormFileAPI() {
        return FORM_FILE_API;
    }

    public static SessionAPI getSessionAPI() {
        return SESSION_API;
    }
}
