/*
 * Sends Android Management API enrollment-token requests for one enterprise. Tokens are created,
 * fetched and deleted in bulk through Google batch requests, and active tokens are listed with
 * single paged calls. Each bulk method calls initializeBatch, then queues one request per input
 * item with a callback that writes into a shared result model. It sends the batch whenever it
 * reaches the size limit, then sends the remainder before returning that model. The batch and its
 * counter live in instance fields, so bulk calls on one instance must not overlap. Any IOException
 * is logged and turned into a null result, dropping what earlier batches had already gathered.
 */
package com.me.mdm.googlemgmt.Service;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.services.androidmanagement.v1.AndroidManagement.Enterprises;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.ListEnrollmentTokensResponse;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenCreationModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenFetchModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenPatchStatusModel;
import com.me.mdm.googlemgmt.Model.PagingRequest;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

public class GoogleDeviceEnrollmentService {
	/**
	 * Batch currently being filled; it is replaced after every send. initializeBatch must set it
	 * before any executeBatch call, which reads its size.
	 */
	protected BatchRequest batchRequest = null;
	/**
	 * Ordinal of the next batch to be sent, used only in log lines; it starts at 1 and rises after
	 * each send.
	 */
	protected int batchCount;
	protected BaseContext baseContext;

	public GoogleDeviceEnrollmentService(BaseContext context){
		this.baseContext = context;
	}

	/**
	 * Results do not come back through this method's own code: the callbacks fill responseStatus
	 * while each batch executes, so the model is complete only after the final flush below.
	 */
	public EnrollmentTokenCreationModel createEnrollmentToken(EnrollmentToken[] enrollmentToken) {
		try {
			initializeBatch();
			EnrollmentTokenCreationModel responseStatus = new EnrollmentTokenCreationModel();

			for (int itr = 0; itr < enrollmentToken.length; itr++) {
				Enterprises.EnrollmentTokens.Create tokenList = baseContext.googleManagement.enterprises().enrollmentTokens().create(baseContext.uriBuilder.getEnterprisesBaseURI(), enrollmentToken[itr]);
				tokenList.queue(batchRequest, this.baseContext.googleCallBacks. new EnrollmentTokenCreationCallBack(responseStatus));
				// Checked after every single queue, so the batch is sent the moment it reaches the
				// limit. Were the limit 100, 250 tokens would go out as batches of 100, 100 and
				// 50, the last through the flush below.
				executeBatch("Fetching enrollment tokens batch execution ");
			}

			// Sends the partial last batch; with an empty array nothing was queued and the empty
			// model is returned.
			executeBatch();
			return responseStatus;
		} catch (IOException ioException) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to get an enrollment token detail!", ioException);
			return null;
		}
	}

	public EnrollmentTokenFetchModel getEnrollmentTokens(List<String> enrollmentTokenID) {
		try {
			initializeBatch();
			EnrollmentTokenFetchModel responseStatus = new EnrollmentTokenFetchModel();

			for (int itr = 0; itr < enrollmentTokenID.size(); itr++) {
				Enterprises.EnrollmentTokens.Get tokenList = baseContext.googleManagement.enterprises().enrollmentTokens().get(this.baseContext.uriBuilder.getEnrollmentTokenIDURI(enrollmentTokenID.get(itr)));
				// The ID is handed to the callback so each response, which arrives only through
				// the callback, can be matched to the token it was requested for.
				tokenList.queue(batchRequest, baseContext.googleCallBacks. new EnrollmentTokenFetchCallBack(responseStatus,enrollmentTokenID.get(itr)));
				executeBatch("Fetching enrollment tokens batch execution ");
			}

			executeBatch();
			return responseStatus;
		} catch (IOException ioException) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to get an enrollment token detail!", ioException);
			return null;
		}
	}

	/**
	 * Unlike the bulk methods, this makes one direct call and returns the raw page. To get a later
	 * page, its page token goes back in through the PagingRequest.
	 */
	public ListEnrollmentTokensResponse getActiveEnrollmentTokens(PagingRequest pagingRequest) {
		try {
			Enterprises.EnrollmentTokens.List tokenList = baseContext.googleManagement.enterprises().enrollmentTokens().list(this.baseContext.uriBuilder.getEnterprisesBaseURI());
			tokenList = setPagingAttributes(tokenList, pagingRequest);
			return tokenList.execute();
		} catch (IOException ioException) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to get paginated active enrollment tokens!", ioException);
			return null;
		}
	}
	Enterprises.EnrollmentTokens.List setPagingAttributes(Enterprises.EnrollmentTokens.List tokenList,PagingRequest pagingRequest) {
		// A null PagingRequest leaves the list call at server defaults. A page size of zero or
		// below is not sent, so size 0 with a token set asks for the next page at the default
		// size.
		if (pagingRequest != null)
		 if (pagingRequest.getPageSize() > 0) {
			 tokenList.setPageSize(pagingRequest.getPageSize());
		 }
		if (pagingRequest != null)
		 if (!MDMStringUtils.isEmpty(pagingRequest.getPageToken())) {
			 tokenList.setPageToken(pagingRequest.getPageToken());
		 }
		return tokenList;
	}
	/**
	 * Same list call with no paging options, so it returns only the first page the server gives.
	 */
	public ListEnrollmentTokensResponse getActiveEnrollmentTokens() {
		try {
			return baseContext.googleManagement.enterprises().enrollmentTokens().list(this.baseContext.uriBuilder.getEnterprisesBaseURI()).execute();
		} catch (IOException ioException) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to get active enrollment tokens!", ioException);
			return null;
		}
	}

	public EnrollmentTokenPatchStatusModel deleteEnrollmentTokens(List<String> enrollmentTokenID) {
		try {
			initializeBatch();
			EnrollmentTokenPatchStatusModel tokenStatus = new EnrollmentTokenPatchStatusModel();

			for (int itr = 0; itr < enrollmentTokenID.size(); itr++) {
				Enterprises.EnrollmentTokens.Delete deleteToken = baseContext.googleManagement.enterprises().enrollmentTokens().delete(this.baseContext.uriBuilder.getEnrollmentTokenIDURI(enrollmentTokenID.get(itr)));
				// The callback records each deletion's outcome against its ID in tokenStatus.
				deleteToken.queue(batchRequest, baseContext.googleCallBacks.new EnrollmentTokenDeletionStatusCallback(tokenStatus, enrollmentTokenID.get(itr)));
				executeBatch("Deleting enrollment tokens batch execution ");
			}

			executeBatch();
			return tokenStatus;
		} catch (IOException ioException) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to delete an enrollment token!", ioException);
			return null;
		}
	}



	/**
	 * Must run at the start of every bulk operation, because it replaces any batch left by an
	 * earlier call and resets the log counter.
	 */
	public void initializeBatch() {
		this.batchRequest = this.baseContext.googleManagement.batch();
		this.batchCount = 1;
	}

	// Sends whatever is still queued and starts a fresh batch.
	public void executeBatch() throws IOException {
		// The size guard keeps an empty batch from being executed. The fresh batch lets the field
		// be reused for further queuing.
		if (this.batchRequest.size() > 0) {
			this.baseContext.logger.log(Level.INFO, "Batch size: {0} Batch Count: {1}", new Object[] { Integer.valueOf(this.batchRequest.size()), Integer.valueOf(this.batchCount++) });
			this.batchRequest.execute();
			this.batchRequest = this.baseContext.googleManagement.batch();
		}
	}

	// Sends the batch only once it has reached the maximum allowed size.
	public void executeBatch(String message) throws IOException {
		// Equality rather than at-least is enough because the bulk loops call this after each
		// single queue, so the size cannot pass the limit unnoticed.
		if (this.batchRequest.size() == GoogleMgmtConstants.MAX_RESOURCES_PER_BATCH.intValue()) {
			this.baseContext.logger.log(Level.INFO, message + "Batch size: {0} Batch Count: {1}", new Object[] { Integer.valueOf(this.batchRequest.size()), Integer.valueOf(this.batchCount++) });
			this.batchRequest.execute();
			this.batchRequest = this.baseContext.googleManagement.batch();
		}
	}

}
