/*
 * A mutable holder for the upload credentials. Every field is null, or 0 for expiresDate, until
 * its setter fills it. expiration and expiresDate can only be set here, while the other fields
 * also have getters. Nothing checks that the direct upload fields are present, so reading them for
 * another kind of upload gives null.
 */
package com.galvitro.api.entity;

/**
 * The upload credentials of a spherical photo upload: key id, secret, session token and expiry; for
 * a direct upload also the session date, the metadata's session token and both content types.
 */
public class Credentials {
    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;
    /**
     * Expiry as text, kept beside the numeric expiresDate; the two are set separately, and nothing
     * keeps them in step.
     */
    private String expiration;
    private long expiresDate;
    private String metadataSessionToken;
    private String sessionDate;
    /**
     * Content type of the image; metadataContentType is the content type of the metadata.
     */
    private String contentType;
    private String metadataContentType;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setExpiresDate(long expiresDate) {
        this.expiresDate = expiresDate;
    }

    public String getMetadataSessionToken() {
        return metadataSessionToken;
    }

    public void setMetadataSessionToken(String metadataSessionToken) {
        this.metadataSessionToken = metadataSessionToken;
    }

    public String getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(String sessionDate) {
        this.sessionDate = sessionDate;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMetadataContentType() {
        return metadataContentType;
    }

    public void setMetadataContentType(String metadataContentType) {
        this.metadataContentType = metadataContentType;
    }
}
