/*
 * Streams a file that a file-manager gateway session is receiving to the browser as an attachment
 * download. The session is looked up by the sessionID request parameter. The request then has to
 * pass the initiator and role checks before any headers are set. The file size and URL-encoded
 * name from the session drive the download headers and an expected chunk count. Byte arrays placed
 * on the session's blocking queue by other code are then written to the response. This happens
 * first while the transfer is still running, then by draining what is left once it is flagged
 * complete.
 */
package com.adventnet.sym.webclient.tools.filemanager;

import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteFileManagerServlet extends HttpServlet {
    Logger logger = Logger.getLogger("RemFileManagerGatewayLogger");

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.log(java.util.logging.Level.INFO, "################### RemoteFileManagerServlet doGet Starts ###################");
        logger.log(java.util.logging.Level.INFO, "RemoteFileManagerServlet: Received request WebClient : {0}",request.getRemoteHost());
        FMSession fmSession = null;
        try {
            // MAX_WAIT limits consecutive empty 2-second polls. With the <= check, 31 empty polls
            // in a row (about 62 seconds without data) stop the streaming loop.
            Integer MAX_WAIT = 30;
            Integer waitItr = 0;
            
        Long nDataLength = 0L;
        String fileName = null;
        String sessionID = request.getParameter("sessionID");
        // If this lookup yields null, the next line throws. The catch then sends a 500 without
        // touching any session.
        fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(12, sessionID);
        String sessionInitiator = fmSession.getInitiatorName();
        // An unauthenticated request has no principal, so this throws and ends in the generic 500
        // path.
        String requestedUser = request.getUserPrincipal().getName();
        // Only the user who started the session may download, compared case-insensitively, and
        // that user also needs Tools_Write. A failure of either check is rejected without ending
        // the session owner's transfer.
        if(!sessionInitiator.equalsIgnoreCase(requestedUser))
        {
            logger.log(java.util.logging.Level.WARNING, "RemoteFileManagerServlet: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
            fmSession = null;
            throw new SyMException(1001, "Unauthorized to Access the Session", null);
        }
        if(!request.isUserInRole("Tools_Write"))
        {
            logger.log(java.util.logging.Level.WARNING, "RemoteFileManagerServlet: Unauthorized to Access File Download");
            fmSession = null;
            throw new SyMException(1001, "Unauthorized to Access File Download", null);
        }
        if (fmSession != null) {
            nDataLength = fmSession.getFileSize();
            fileName = fmSession.getFileName();
            // URL-encoding keeps the name usable inside the quoted header; for example, "my
            // file.txt" becomes "my+file.txt".
            fileName = URLEncoder.encode(fileName, "UTF-8");
        }
        response.setContentType("application/octet-stream");
        response.setContentType("application/force-download");
        // The client is told to expect exactly the session's file size in bytes.
        response.addHeader("Content-Length", Long.toString(nDataLength));
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        
        // Each queued array is counted as one chunk of up to 512000 bytes.
        int respSize = 512000; // 500 KB
        // Rounds up so a partial final chunk still counts. For example, 1,200,000 bytes gives
        // 2.34, which becomes 3 chunks. A size of 0 gives 0 chunks, so neither loop runs and the
        // body is empty.
        Double mod = Math.ceil((double)nDataLength/(double)respSize);
        logger.log(java.util.logging.Level.INFO, "TOTAL QUEUE SIZE WILL BE - {0}",mod);
        Long totalChunks = mod.longValue();
        // Starting at 1 with a <= limit lets exactly totalChunks arrays be written. After the last
        // one the counter is totalChunks + 1, which ends both loops.
        Long chunksAlreadyTaken = 1L;
        
        try (OutputStream out = response.getOutputStream()) {
            logger.log(java.util.logging.Level.INFO, "RemoteFileManagerServlet: File Name - {0}",fileName);
            if (fmSession != null) {
                LinkedBlockingQueue<byte[]> byteArrayQueue = fmSession.getByteArrayQueue();
                // Streams while the transfer is still running. The loop stops when the session
                // reports completion, the empty-poll limit is passed, or all expected chunks have
                // been written.
                while(! fmSession.isFileTransferCompleted() && waitItr <= MAX_WAIT && chunksAlreadyTaken <= totalChunks)
                {
                // The timed poll lets the loop recheck the completion flag and the wait limit
                // instead of blocking indefinitely.
                byte[] buffer = byteArrayQueue.poll(2, TimeUnit.SECONDS);
                    if(buffer == null)
                    {
                        waitItr = waitItr + 1;
                        continue;
                    }
                    else
                    {
                        // A received chunk resets the empty-poll counter, so MAX_WAIT limits
                        // silence between chunks, not the total download time.
                        waitItr = 0;
                        int length = buffer.length;
                        chunksAlreadyTaken = chunksAlreadyTaken + 1;
                        logger.log(java.util.logging.Level.FINE, "RemoteFileManagerServlet: REMOVED BYTE SIZE - {0} QUEUE SIZE - {1}",new Object[]{length,fmSession.getByteArrayQueue().size()});
                        out.write(buffer, 0, length);
                        if(chunksAlreadyTaken > totalChunks)
                    {
                            logger.log(java.util.logging.Level.FINE,"RemoteFileManagerServlet:  Discontinue loop as all chunks read in FT Completed");
                            break;
                    }
                }
                }
                logger.log(java.util.logging.Level.INFO, "File Transfer Status Changed and Hence check for Queue Size");
                // Drains arrays queued before completion was flagged, still capped by the expected
                // chunk count. The size check before take() keeps take() from blocking on an empty
                // queue.
                while(byteArrayQueue.size() > 0 && chunksAlreadyTaken <= totalChunks)
                {
                    byte[] buffer = byteArrayQueue.take();
                    if(buffer == null)
                    {
                        continue;
                    }
                    int length = buffer.length;
                    chunksAlreadyTaken = chunksAlreadyTaken + 1;
                    logger.log(java.util.logging.Level.FINE,"RemoteFileManagerServlet: FT COMPLETED REMOVED BYTE SIZE - {0} QUEUE SIZE - {1}",new Object[]{length,fmSession.getByteArrayQueue().size()});
                    out.write(buffer, 0, length);
                    if(chunksAlreadyTaken > totalChunks)
                    {
                        logger.log(java.util.logging.Level.FINE,"RemoteFileManagerServlet: Discontinue loop as all chunks read in FT Completed");
                        break;
                    }
                    
                }
                out.close();
                logger.log(java.util.logging.Level.INFO,"RemoteFileManagerServlet:  -> Byte Array Size Left - {0}",byteArrayQueue.size());
            }
        }
        logger.log(java.util.logging.Level.INFO, "RemoteFileManagerServlet: File Download Completed");
        logger.log(java.util.logging.Level.INFO, "#################### RemoteFileManagerServlet doGet Ended ###################");
        }catch (Exception ex) {
            // Any failure after the access checks marks the transfer complete, drops queued bytes
            // and ends the transfer on the session.
            if (fmSession != null) {
                logger.log(java.util.logging.Level.WARNING, "Exception Occured - Setting End File Transfer");
                fmSession.setFileTransferCompleted(true);
                LinkedBlockingQueue<byte[]> byteArrayQueue = fmSession.getByteArrayQueue();
				byteArrayQueue.clear();
                fmSession.endFileTransfer();
            }
            logger.log(Level.WARNING, "RemoteFileManagerServlet (GET) -> Exception occured : {0}", ex);
            // Once the response is committed, an error status can no longer be sent, so the
            // failure is only logged.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        
    }
    }
}
