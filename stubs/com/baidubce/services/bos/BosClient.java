/*
 * Stand-in for Baidu's BOS (object storage) Android client, which no registry here serves. It keeps
 * the objects on this machine under java.io.tmpdir/bos/<bucket>/<key>; there is no network.
 */
package com.baidubce.services.bos;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.baidubce.services.bos.model.GetObjectResponse;
import com.baidubce.services.bos.model.PutObjectResponse;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BosClient {

    private final File root = new File(System.getProperty("java.io.tmpdir"), "bos");

    /**
     * The configuration is ignored here, unlike the real client, which signs each request with its
     * credentials and sends it to the endpoint.
     */
    public BosClient(BosClientConfiguration config) {
    }

    /** Stores the file's bytes under the key and answers their MD5 as the ETag. */
    public PutObjectResponse putObject(String bucketName, String key, File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            File stored = new File(new File(root, bucketName), key);
            stored.getParentFile().mkdirs();
            Files.write(stored.toPath(), bytes);
            return new PutObjectResponse(eTag(bytes));
        } catch (IOException e) {
            throw new BceClientException("Unable to upload " + file + ": " + e, e);
        }
    }

    /** Writes the stored object to the given file and answers its ETag. */
    public GetObjectResponse getObject(GetObjectRequest request, File destination) {
        File stored = new File(new File(root, request.getBucketName()), request.getKey());
        if (!stored.isFile()) {
            throw new BceServiceException(404, "NoSuchKey", "The specified key does not exist: " + request.getKey());
        }
        try {
            byte[] bytes = Files.readAllBytes(stored.toPath());
            Files.write(destination.toPath(), bytes);
            return new GetObjectResponse(eTag(bytes));
        } catch (IOException e) {
            throw new BceClientException("Unable to write " + destination + ": " + e, e);
        }
    }

    private static String eTag(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
