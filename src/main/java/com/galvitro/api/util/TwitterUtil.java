/*
 * Builds an OAuth-style Authorization header signed with HMAC-SHA1. createAuthorizationValue
 * collects the oauth_ parameters and forms a base string from the method, the encoded URL and the
 * percent-encoded parameter string. It signs that string with the consumer and token secrets and
 * appends the signature to the header. createOAuthEchoHeader fixes the request to a GET of the
 * Twitter credentials-verification endpoint and rethrows checked exceptions unchecked.
 */
package com.galvitro.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import twitter4j.BASE64Encoder;

public class TwitterUtil {

    private static final String TWITTER_AUTHENTICATE_URL
        = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private static final String ALGOTITHM = "HmacSHA1";

    /**
     * signatureEncode passes bytes of these characters through unchanged and percent-encodes every
     * other byte.
     */
    private static final String UNRESERVEDCHARS =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";

    private static final String SIGNATURE_METHOD = "HMAC-SHA1";

    public static String createAuthorizationValue(String ConsumerKey,
        String ConsumerKeySecret,
        String accessToken,
        String accessTokenSecret,
        String httpMethod,
        String url)
        throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {

        // A TreeMap keeps the keys sorted, so the header and the base string list them in the same
        // order, with oauth_token before oauth_version.
        SortedMap<String, String> authParams = new TreeMap<String, String>();
        authParams.put("oauth_consumer_key", ConsumerKey);
        authParams.put("oauth_nonce", UUID.randomUUID().toString());
        authParams.put("oauth_signature_method", SIGNATURE_METHOD);
        // The timestamp is in seconds, not milliseconds: 5999 ms becomes 5.
        authParams.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000L));
        authParams.put("oauth_version", "1.0");
        authParams.put("oauth_token", accessToken);

        StringBuilder authorizationHeader = new StringBuilder();
        authorizationHeader.append("OAuth ");

        // Each pair is written as key="value" followed by a comma, so the oauth_signature appended
        // last needs no leading comma.
        for (Map.Entry<String, String> entry : authParams.entrySet()) {
            authorizationHeader.append(entry.getKey() + "=");
            authorizationHeader.append("\"" + entry.getValue() + "\",");
        }
        StringBuilder param = new StringBuilder();
        for (Map.Entry<String, String> entry : authParams.entrySet()) {
            param.append(entry.getKey());
            param.append("=");
            param.append(entry.getValue());
            param.append("&");
        }
        // drop the trailing "&"
        param = new StringBuilder(param.toString().substring(0, param.length() - 1));

        // The method is used as given. Inside signatureEncode, the "=" and "&" of the parameter
        // string become %3D and %26.
        String signatureBase =
            httpMethod + "&" + URLEncoder.encode(url, "UTF-8") + "&" + signatureEncode(param
                .toString());

        // The HMAC key is the consumer secret and the token secret joined by "&".
        String signatureKey = ConsumerKeySecret + "&" + accessTokenSecret;

        String signature = getSignature(signatureBase, signatureKey);

        StringBuilder sb = new StringBuilder(authorizationHeader);
        sb.append("oauth_signature=").append("\"" + signature + "\"");
        return sb.toString();
    }

    private static String getSignature(String target, String key)
        throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {

        byte[] rawHmac = null;
        Mac mac = Mac.getInstance(ALGOTITHM);
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), ALGOTITHM);
        mac.init(secretKey);
        rawHmac = mac.doFinal(target.getBytes());

        String result = BASE64Encoder.encode(rawHmac);
        // The Base64 text is URL-encoded before it goes into the header, so "+", "/" and "="
        // appear as %2B, %2F and %3D.
        return URLEncoder.encode(result, "UTF-8");
    }


    private static final String CHARSET = "UTF-8";

    public static final String signatureEncode(String paramString) throws UnsupportedEncodingException {
        byte[] b = paramString.getBytes(CHARSET);

        String unreservedChars = UNRESERVEDCHARS;

        StringBuffer sb = new StringBuffer();
        for (byte c : b) {
            if (unreservedChars.indexOf(String.valueOf((char) c)) >= 0) {
                sb.append(String.valueOf((char) c));
            } else {
                // Java bytes are signed, so a negative byte is shifted up by 256; byte -61 becomes
                // 195 and is written %C3.
                int i = c <= 0 ? c + 256 : c;
                String str = Integer.toHexString(i).toUpperCase();
                // A value below 16 gives one hex digit, so it is padded; 0x0A is written %0A.
                if (str.length() == 1) {
                    str = "0" + str;
                }
                sb.append("%" + str);
            }
        }
        return sb.toString();
    }

    public static String createOAuthEchoHeader(String consumerKey, String consumerSecret,
        String userToken, String userSecret) {
        try {
            String header = createAuthorizationValue(consumerKey, consumerSecret, userToken,
                userSecret, "GET", TWITTER_AUTHENTICATE_URL);
            return header;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
