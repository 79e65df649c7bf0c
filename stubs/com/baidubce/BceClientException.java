/*
 * Stand-in for Baidu's BOS (object storage) Android client, which no registry here serves. It keeps
 * the objects on this machine under java.io.tmpdir/bos/<bucket>/<key>; there is no network.
 */
package com.baidubce;

/** A request that could not be made, such as a file to upload that cannot be read. */
public class BceClientException extends RuntimeException {

    public BceClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
