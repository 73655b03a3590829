/*
 * Has only getters, so its fields are filled by Gson through reflection. A field missing from the
 * answer stays null, or 0 for expiresDate.
 */
package com.galvitro.api.entity;

import java.util.Map;

/**
 * The body of the access token answer, read with Gson (field names in lower case with underscores).
 */
public class AccessTokenInCredential {
    private String accessKeyId;
    private String secretAccessKey;
    private long expiresDate;
    private Map<String, String> user;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public long getExpiresDate() {
        return expiresDate;
    }

    public Map<String, String> getUser() {
        return user;
    }
}
