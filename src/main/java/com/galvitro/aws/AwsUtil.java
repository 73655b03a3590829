/*
 * Splits an S3 object URL into its bucket name and object key, and builds an upload request from
 * them. A host that matches the S3 domain pattern exactly is read as path style, where the bucket
 * is the first path segment. A host with extra labels in front of that domain is read as hosted
 * style, where those labels are the bucket. Any other host throws AmazonClientException.
 */
package com.galvitro.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class AwsUtil {

    // e.g. "s3.amazonaws.com", "s3-ap-northeast-1.amazonaws.com"
    private static final String S3_DOMAIN_REGEX = "s3[^.]*\\.amazonaws\\.com";

    // http://s3.amazonaws.com/BUCKET/KEY
    public static boolean isPathStyle(URL url) {
        String host = url.getHost();
        return host.matches("^" + S3_DOMAIN_REGEX + "$");
    }

    // http://BUCKET.s3.amazonaws.com/KEY
    public static boolean isHostedStyle(URL url) {
        String host = url.getHost();
        return host.matches("^.+\\." + S3_DOMAIN_REGEX + "$");
    }

    public static String getBucketName(String urlStr) throws MalformedURLException {
        URL url = new URL(urlStr);
        if (isPathStyle(url)) {
            return url.getPath().substring(1).split("/", 2)[0];
        } else if (isHostedStyle(url)) {
            // For photos.s3-ap-northeast-1.amazonaws.com the trailing "." plus S3 domain is
            // stripped, leaving "photos"; dots inside the bucket part are kept.
            return url.getHost().replaceAll("\\." + S3_DOMAIN_REGEX + "$", "");
        } else {
            throw new AmazonClientException("Invalid URL : " + urlStr);
        }
    }

    public static String getObjectKey(String urlStr) throws MalformedURLException {
        URL url = new URL(urlStr);
        if (isPathStyle(url)) {
            // The same split gives "a/b.jpg". A path with no slash after the bucket has no second
            // element, so this throws ArrayIndexOutOfBoundsException.
            return url.getPath().substring(1).split("/", 2)[1];
        } else if (isHostedStyle(url)) {
            return url.getPath().substring(1);
        } else {
            throw new AmazonClientException("Invalid URL : " + urlStr);
        }
    }

    public static PutObjectRequest generatePutObjectRequest(String fileUrl, File file) throws MalformedURLException {
        // Each helper parses the URL on its own, so a bad URL fails in getBucketName before the
        // key is read.
        return new PutObjectRequest(getBucketName(fileUrl),getObjectKey(fileUrl),file);
    }
}
