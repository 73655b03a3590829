/*
 * Holds an access key pair, an expiry in seconds since the epoch and a map of user fields, of
 * which only the "name" entry is read or written here; isExpired compares the expiry against the
 * current clock.
 */
package com.galvitro.api.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class AccessToken implements Serializable {
    private String accessKeyId;
    private String secretAccessKey;
    private long expiresDate;
    private Map<String, String> user;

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

    public long getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(long expiresDate) {
        this.expiresDate = expiresDate;
    }

    public boolean isExpired() {
        // expiresDate is in seconds and Date takes milliseconds, so it is scaled by 1000; for
        // example, 1000 becomes 1000000 ms.
        Date date = new Date(expiresDate * 1000);
        // A token whose expiry equals the current millisecond counts as expired, as does an unset
        // expiresDate of 0.
        return !date.after(new Date());
    }

    /**
     * user starts null, so this and setUserName throw NullPointerException until setUser has been
     * called; setUserName writes into the map passed to setUser.
     */
    public String getUserName() {
        return user.get("name");
    }

    public void setUserName(String name) {
        user.put("name", name);
    }

    public void setUser(Map<String, String> user) {
        this.user = user;
    }
}
