/*
 * Immutable carrier for one SCEP request: the enrollment request and customer it belongs to, the
 * jscep operation and the raw PKI message bytes, all fixed in the constructor.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import org.jscep.transport.request.Operation;

public class MdmScepRequest {
    private final long enrollmentRequestId;
    private final long customerId;
    private final Operation operation;
    private final byte[] pkiMessage;

    public MdmScepRequest(long enrollmentRequestId, long customerId, Operation operation, byte[] pkiMessage) {
        this.enrollmentRequestId = enrollmentRequestId;
        this.customerId = customerId;
        this.operation = operation;
        this.pkiMessage = pkiMessage;
    }

    public long getEnrollmentRequestId() {
        return enrollmentRequestId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Returns the same array passed to the constructor, so changes made by a caller are seen by
     * every holder.
     */
    public byte[] getPkiMessage() {
        return pkiMessage;
    }
}
