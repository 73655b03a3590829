package com.galvitro.common.utils

import com.amazonaws.services.s3.model.PutObjectRequest
import com.galvitro.thetalibrary.values.AwsRegion
import java.io.File
import java.net.URL

object AwsUtil {

    /**
     * 許容するregion名の正規表現文字列
     */
    private const val REGION_REGEX = "[0-9]$"

    /**
     * 許容するS3ドメインの正規表現文字列
     */
    private const val S3_DOMAIN_REGEX = "s3[^.]*\\.amazonaws\\.com"

    /**
     * AWS S3へアップロードするリクエストを生成
     *
     * @param url URL
     * @param file File
     * @return PutObjectRequest
     */
    fun generatePutObjectRequest(url: String, file: File): PutObjectRequest {
        // Both parts are parsed from the same URL; a URL of neither style yields null for both.
        val bucketName = getBucketName(url)
        val objectKey = getObjectKey(url)
        return PutObjectRequest(bucketName, objectKey, file)
    }

    /**
     * URLからリージョンを取得
     *
     * @param url URL
     * @return リージョン名
     */
    fun getRegion(url: String): String {
        // A host that is neither path style nor hosted style gives no bucket, so the default
        // region applies.
        getBucketName(url)?.let { bucketName ->
            val region = REGION_REGEX.toRegex().find(bucketName)?.value?.toInt()
            return AwsRegion.getFromValue(region).region
        }
        // デフォルトは北米リージョン
        return AwsRegion.US_EAST_1.region
    }

    /**
     * URLの形式がpath形式か判定
     *
     * @param url URL
     * @return 判定結果
     */
    private fun isPathStyle(url: URL): Boolean {
        val host = url.host
        return host.matches("^$S3_DOMAIN_REGEX$".toRegex())
    }

    /**
     * URLの形式がhosted形式か判定
     *
     * @param url URL
     * @return 判定結果
     */
    private fun isHostedStyle(url: URL): Boolean {
        val host = url.host
        return host.matches("^.+\\.$S3_DOMAIN_REGEX$".toRegex())
    }

    /**
     * URLからバケット名を取得
     *
     * @param url URL
     * @return バケット名
     */
    private fun getBucketName(url: String): String? {
        val u = URL(url)
        return when {
            // Path style puts the bucket first in the path, e.g. "/bucket/dir/a.jpg" gives
            // "bucket".
            isPathStyle(u) -> u.path.substring(1).split("/".toRegex(), 2)[0]
            // Hosted style strips the S3 domain suffix, e.g. "bucket.s3.amazonaws.com" gives
            // "bucket".
            isHostedStyle(u) -> u.host.replace("\\.$S3_DOMAIN_REGEX".toRegex(), "")
            else -> null
        }
    }

    /**
     * URLからキー名を取得
     *
     * @param url URL
     * @return キー名
     */
    private fun getObjectKey(url: String): String? {
        val u = URL(url)
        return when {
            // A path with no slash after the bucket throws an index error here.
            isPathStyle(u) -> u.path.substring(1).split("/".toRegex(), 2)[1]
            isHostedStyle(u) -> u.path.substring(1)
            else -> null
        }
    }
}
