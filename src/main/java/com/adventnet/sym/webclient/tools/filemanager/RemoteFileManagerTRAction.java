/*
 * Narrows the remote file list query to the requested device and session before the parent
 * retriever action runs. When a resourceID parameter is present and the view is showFilesList, it
 * adds equality on the resource ID, plus the session ID if one is given. This is ANDed onto any
 * criteria the query already has. Whenever resourceID is present, it also excludes the "." and
 * ".." entries. The built SQL is logged at FINE, and the parent's setCriteria always runs
 * afterwards.
 */
package com.adventnet.sym.webclient.tools.filemanager;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Retrieval Action for remote File manager
 * 1. Filters the file list by the resource id and session id from the request
 */
public class RemoteFileManagerTRAction extends DCViewRetrieverAction {

	private static Logger logger = Logger.getLogger("RemoteFileManagerLogger");

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		HttpServletRequest request = viewCtx.getRequest();
		String viewName = viewCtx.getUniqueId();
		Criteria resIDCrit = null;
		Criteria sessCrit = null;
		Criteria restrictFileCrit = null;
		// Criteria already on the query are kept and combined with the new filters rather than
		// replaced.
		Criteria criteria = selectQuery.getCriteria();
		long resourceID = -1;
		long sessionIDL = -1;
		String startupType = null;
		String strResourceID = null;
		String strStatus = null;
		String userName = null;
		String sessionID = null;
		try {

			strResourceID = request.getParameter("resourceID");
			strStatus = request.getParameter("status");
			sessionID = request.getParameter("sessionID");
			// Without a resourceID parameter, no filtering is added and the query keeps its
			// existing criteria.
			if (strResourceID != null) {
				// A non-numeric value throws here. The catch leaves the query unchanged, and the
				// parent still runs.
				resourceID = Long.parseLong(strResourceID);

                if (viewName.equalsIgnoreCase("showFilesList"))
				{
					resIDCrit = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
				}
				// The session filter is only added when the resource filter exists, so a sessionID
				// is ignored for any view other than showFilesList.
				if (sessionID != null && resIDCrit != null)
                {
                    sessionIDL = Long.parseLong(sessionID);
                    sessCrit = new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"),Long.valueOf(sessionIDL), QueryConstants.EQUAL);
                    resIDCrit = resIDCrit.and(sessCrit);
                }
                if (criteria != null)
				{
					if (resIDCrit != null)
					{
						criteria = criteria.and(resIDCrit);
					}
				}
				else if (resIDCrit != null)
				{
					criteria = resIDCrit;
				}
                // This exclusion is added for any view once resourceID is present, so directory
                // self and parent entries never appear in the list.
                restrictFileCrit = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_NAME"), "..", QueryConstants.NOT_EQUAL);
                restrictFileCrit = restrictFileCrit.and(new Criteria(Column.getColumn("RemoteFileDetails", "FILE_NAME"), ".", QueryConstants.NOT_EQUAL));
                criteria = (criteria != null) ? criteria.and(restrictFileCrit) : restrictFileCrit;
			}

			if (criteria != null)
			{
				selectQuery.setCriteria(criteria);
			}
			// The SQL string is built only to be logged and does not change the query.
			String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			logger.log(Level.FINE, "RemoteFileManagerTRAction ::{0} ", query);
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while loading Remote File Manager View {0} ", ex);
		}
		// Runs outside the try, so the parent's criteria handling happens even when building the
		// filters failed.
		super.setCriteria(selectQuery, viewCtx);
	}
}
