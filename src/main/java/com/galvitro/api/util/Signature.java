/*
 * Computes a request signature: generate builds a canonical string from the HTTP method, host,
 * URL-encoded path and sorted query parameters, then signs it with HMAC-SHA256 keyed by the API
 * secret and returns the Base64 text. No state is kept, so calls may come in any order.
 */
package com.galvitro.api.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signature calculation
 */
public class Signature {

    /**
     * Standard JCA name, used both for the key spec and for Mac.getInstance, so the two always
     * match.
     */
    private static final String ALGORITHM_HMAC_SHA256 = "HmacSHA256";

    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * generate signature header value
     *
     * @param apiSecret
     * @param httpMethod
     * @param host
     * @param path
     * @param queryParams
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static String generate(String apiSecret, String httpMethod, String host, String path,
        Map<String, String> queryParams)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        String stringToSign = generateStringToSign(httpMethod, host, path, queryParams);
        String signature = getHmacSha256(stringToSign, apiSecret);
        return signature;
    }

    /**
     * generate stringToSign,
     *
     * @param httpMethod
     * @param host
     * @param path
     * @param queryParams
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String generateStringToSign(String httpMethod, String host, String path,
        Map<String, String> queryParams)
        throws UnsupportedEncodingException {
        // The parts are joined by "\n" as method, host, encoded path, then the query string. With
        // null or empty parameters the result ends with the newline after the path. For example,
        // GET, host h and path "/a b" give "GET\nh\n%2Fa+b\n", because URLEncoder turns "/" into
        // "%2F" and a space into "+".
        StringBuilder sb = new StringBuilder();
        sb.append(httpMethod)
            .append("\n")
            .append(host)
            .append("\n")
            .append(URLEncoder.encode(path, CHARSET_UTF8))
            .append("\n");
        if (queryParams != null && !queryParams.isEmpty()) {
            // Copying into a TreeMap orders the pairs by key, so the signed text does not depend
            // on the caller's map order; {b=2, a=1} becomes "a=1&b=2".
            final TreeMap<String, String> sorted = new TreeMap<String, String>(queryParams);
            for (Iterator<String> keys = sorted.keySet().iterator(); keys.hasNext(); ) {
                final String key = keys.next();
                sb.append(URLEncoder.encode(key, CHARSET_UTF8))
                    .append("=")
                    .append(URLEncoder.encode(sorted.get(key), CHARSET_UTF8));
                // The "&" goes only between pairs, never after the last one.
                if (keys.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * get HmacSHA256 signature
     *
     * @param msg
     * @param apiSercret
     * @return Base64
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    private static String getHmacSha256(final String msg, final String apiSercret)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        final SecretKeySpec key = new SecretKeySpec(apiSercret.getBytes(CHARSET_UTF8),
            ALGORITHM_HMAC_SHA256);
        final Mac mac = Mac.getInstance(ALGORITHM_HMAC_SHA256);
        mac.init(key);
        // With Base64.DEFAULT, the 32-byte digest becomes 44 characters plus a trailing newline,
        // and that newline is part of the returned value.
        return Base64
            .encodeToString(mac.doFinal(msg.getBytes(CHARSET_UTF8)), Base64.DEFAULT);

    }

}
