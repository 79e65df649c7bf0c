/*
 * Stand-in for Baidu's BOS (object storage) Android client, which no registry here serves. It keeps
 * the objects on this machine under java.io.tmpdir/bos/<bucket>/<key>; there is no network.
 */
package com.baidubce.auth;

public class DefaultBceCredentials {

    private final String accessKeyId;
    private final String secretKey;

    public DefaultBceCredentials(String accessKeyId, String secretKey) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }
}
