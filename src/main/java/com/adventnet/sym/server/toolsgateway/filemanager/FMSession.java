package com.adventnet.sym.server.toolsgateway.filemanager;

import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One file transfer of a remote file-manager session held by the tools gateway: the agent side
 * puts the file's bytes on the queue, the web client side takes them off until the transfer is
 * completed. A connection-error tracking parameter set on the session is counted once, when the
 * transfer ends.
 */
public class FMSession {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    private String initiatorName;
    private String fileName;
    private Long fileSize;
    private boolean fileTransferCompleted = false;
    private String conErrorTrackParam = null;
    private LinkedBlockingQueue<byte[]> byteArrayQueue = new LinkedBlockingQueue<byte[]>();

    public FMSession(String initiatorName, String fileName, Long fileSize) {
        this.initiatorName = initiatorName;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public LinkedBlockingQueue<byte[]> getByteArrayQueue() {
        return byteArrayQueue;
    }

    public boolean isFileTransferCompleted() {
        return fileTransferCompleted;
    }

    public void setFileTransferCompleted(boolean fileTransferCompleted) {
        this.fileTransferCompleted = fileTransferCompleted;
    }

    public void setConErrorTrackParam(String conErrorTrackParam) {
        this.conErrorTrackParam = conErrorTrackParam;
    }

    public void endFileTransfer() {
        fileTransferCompleted = true;
        byteArrayQueue.clear();
        if (conErrorTrackParam != null) {
            try {
                METrackParamManager.incrementMETrackParams(conErrorTrackParam);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while tracking " + conErrorTrackParam, e);
            }
            conErrorTrackParam = null;
        }
        logger.log(Level.INFO, "File transfer of " + fileName + " ended for " + initiatorName);
    }
}
