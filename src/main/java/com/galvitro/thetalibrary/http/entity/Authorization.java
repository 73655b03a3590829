/*
 * Builds a digest Authorization header value from a server challenge, the request method and URI,
 * the credentials and a nonce count. getResponse hashes the user, realm and password (HA1) and the
 * method and URI (HA2) through the private md5 helper, then combines them with the nonce. When the
 * challenge carries a qop, it also adds the nonce count and a random client nonce. Each call draws
 * a new client nonce, so two calls on the same object give different headers.
 */
package com.galvitro.thetalibrary.http.entity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * The Authorization header of HTTP digest authentication (RFC 2617, MD5) answering a
 * WWW-Authenticate challenge.
 */
public class Authorization {
    private final WWWAuthenticate challenge;
    private final String method;
    private final String uri;
    private final String username;
    private final String password;
    /**
     * Sent as eight lowercase hex digits: 1 becomes 00000001, and 26 becomes 0000001a.
     */
    private final int nonceCount;

    public Authorization(WWWAuthenticate challenge, String method, String uri, String username,
                         String password, int nonceCount) {
        this.challenge = challenge;
        this.method = method;
        this.uri = uri;
        this.username = username;
        this.password = password;
        this.nonceCount = nonceCount;
    }

    /**
     * The header value. With a qop in the challenge, "auth" is used with a new client nonce.
     */
    public String getResponse() {
        String realm = challenge.getRealm();
        String nonce = challenge.getNonce();
        // HA1 and HA2 are each 32 hex characters, and the final response is the MD5 of them joined
        // with colons.
        String ha1 = md5(username + ":" + realm + ":" + password);
        String ha2 = md5(method + ":" + uri);
        StringBuilder header = new StringBuilder("Digest username=\"").append(username)
                .append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri).append('"');
        if (challenge.getQop() != null) {
            String nc = String.format(Locale.US, "%08x", nonceCount);
            // A random UUID without its dashes gives 32 hex characters, freshly drawn on every
            // call.
            String cnonce = UUID.randomUUID().toString().replace("-", "");
            header.append(", qop=auth, nc=").append(nc)
                    .append(", cnonce=\"").append(cnonce)
                    .append("\", response=\"").append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append('"');
        } else {
            // Without qop, the response is MD5(HA1:nonce:HA2), and no qop, nc or cnonce fields are
            // sent.
            header.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (challenge.getAlgorithm() != null) {
            // The algorithm is echoed without quotes, exactly as the challenge gave it.
            header.append(", algorithm=").append(challenge.getAlgorithm());
        }
        return header.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Java's formatter treats a negative byte as unsigned for %x, so -1 gives "ff" and
                // every byte yields two characters, 32 in all.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run. It turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
