/*
 * Carries a short-lived upload grant parsed from json. The nested token response supplies the
 * credentials, and the three top-level strings give the bucket, the object key and the address
 * suffix. With getters only, its fields are set only by reflective json binding.
 */
package com.brirono.xbs.assistant.bean;

/**
 * Upload credentials: short-lived keys, plus the bucket, object key and address suffix they are
 * good for.
 */
public class CloudRespBean {

    private GetSessionTokenResponseBean getSessionTokenResponse;
    private String bucketName;
    private String objectKey;
    private String uriSuffix;

    public GetSessionTokenResponseBean getGetSessionTokenResponse() {
        return getSessionTokenResponse;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUriSuffix() {
        return uriSuffix;
    }

    /**
     * Temporary credentials form a set: the session token is valid only together with its key id
     * and secret key.
     */
    public static class GetSessionTokenResponseBean {
        private String accessKeyId;
        private String secretAccessKey;
        private String sessionToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getSecretAccessKey() {
            return secretAccessKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
