/*
 * Stand-in for Baidu's BOS (object storage) Android client, which no registry here serves. It keeps
 * the objects on this machine under java.io.tmpdir/bos/<bucket>/<key>; there is no network.
 */
package com.baidubce.services.bos;

import com.baidubce.auth.DefaultBceCredentials;

/** Held for the client's sake only: the local store needs neither keys nor an endpoint. */
public class BosClientConfiguration {

    private DefaultBceCredentials credentials;
    private String endpoint;

    public void setCredentials(DefaultBceCredentials credentials) {
        this.credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
