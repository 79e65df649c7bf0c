/*
 * Stand-in for Baidu's BOS (object storage) Android client, which no registry here serves. It keeps
 * the objects on this machine under java.io.tmpdir/bos/<bucket>/<key>; there is no network.
 */
package com.baidubce;

import java.util.UUID;

/** A request that the storage service answered with an error, such as a key it does not hold. */
public class BceServiceException extends BceClientException {

    private final int statusCode;
    private final String errorCode;
    /**
     * A fresh random ID for each exception, whereas the real service's request ID comes from its
     * response.
     */
    private final String requestId = UUID.randomUUID().toString();

    public BceServiceException(int statusCode, String errorCode, String message) {
        super(message, null);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** "Client" for a 4xx answer, "Service" for a 5xx one. */
    public String getErrorType() {
        return statusCode < 500 ? "Client" : "Service";
    }
}
