/*
 * Finds the installed apps whose share screens accept a picture or video, posts text to Twitter
 * and text plus a picture to Weibo, builds the Weibo sign-in address, and uploads files to S3. The
 * app lists come from one package-manager query for ACTION_SEND, filtered by package prefix and
 * recomputed on every call. Posting methods read stored account tokens from SharedRepository and
 * return null on success or a PostErrors value. Upload failures are logged and returned as
 * AwsPutFileResult.Error instead of being thrown.
 */
package com.galvitro.di.repository

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.amazonaws.services.s3.AmazonS3Client
import com.galvitro.R
import com.galvitro.common.results.AwsPutFileResult
import com.galvitro.common.utils.AwsUtil
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.thetalibrary.objects.FacebookItem
import com.galvitro.thetalibrary.objects.WechatItem
import com.galvitro.thetalibrary.values.PostErrors
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import twitter4j.TwitterFactory
import twitter4j.conf.ConfigurationBuilder

/**
 * Sharing to other apps and services: the installed apps that take a picture or video (Facebook,
 * YouTube, WeChat), posts to Twitter and Weibo, Weibo sign-in, and the uploads to the cloud
 * storage.
 */
@Singleton
class ShareRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sharedRepository: SharedRepository,
    private val networkRepository: NetworkRepository,
    private val firebaseRepository: FirebaseRepository,
) {
    /**
     * The WeChat screens that take a picture.
     */
    val wechatList: ArrayList<WechatItem>
        get() = ArrayList(
            resolveSend(PhotoUtil.getMimeTypeString(true), WECHAT_PACKAGE).map {
                // The getter runs a new package-manager query and loads every icon and label again
                // on each read, so callers that need the list more than once should keep it.
                WechatItem(getBitmap(it.loadIcon(context.packageManager)), it.loadLabel(context.packageManager).toString(), it.component())
            }
        )

    /**
     * This is recomputed on each read and is null when no YouTube activity accepts the video MIME
     * type.
     */
    val youtubeComponent: ComponentName?
        get() = getYoutubeResolveInfo()?.component()

    /**
     * The Facebook screens that take a picture (isImage) or a video.
     */
    fun getFacebookList(isImage: Boolean): ArrayList<FacebookItem> =
        ArrayList(
            resolveSend(PhotoUtil.getMimeTypeString(isImage), FACEBOOK_PACKAGE).map {
                // Each matching activity gives one item, so an app with several share screens
                // appears several times.
                FacebookItem(getBitmap(it.loadIcon(context.packageManager)), it.loadLabel(context.packageManager).toString(), it.component())
            }
        )

    /**
     * When several YouTube activities match, only the first one in query order is used.
     */
    fun getYoutubeResolveInfo(): ResolveInfo? =
        resolveSend(PhotoUtil.getMimeTypeString(false), YOUTUBE_PACKAGE).firstOrNull()

    /**
     * The bitmap takes the drawable's intrinsic width and height.
     */
    fun getBitmap(drawable: Drawable): Bitmap = drawable.toBitmap()

    /**
     * The hash tag of the user's region that posts may carry (empty where there is none).
     */
    fun getHashTag(): String = context.getString(R.string.text_share_local_hash_tag_theta360)

    /**
     * The Weibo sign-in page, which sends the user back to the app's redirect address with a code.
     */
    fun authorize(): String =
        UrlRepository.serverUrl(context.getString(R.string.weibo_oauthorize_url)) + "?" + listOf(
            context.getString(R.string.weibo_client_key) to context.getString(R.string.weibo_client_value),
            context.getString(R.string.weibo_redirect_uri_key) to context.getString(R.string.weibo_redirect_uri_value),
            context.getString(R.string.weibo_response_type_key) to WEIBO_RESPONSE_TYPE,
        ).joinToString("&") { (key, value) -> "$key=$value" }

    /**
     * Tweets note with the signed-in Twitter account; null when posted.
     */
    suspend fun postSnsTwitter(note: String): PostErrors? = withContext(Dispatchers.IO) {
        // A missing saved Twitter setting returns the error before any network call;
        // return@withContext leaves only this block.
        val twitterItem = sharedRepository.loadTwitterShareSetting() ?: return@withContext PostErrors.POST_TWITTER_ERROR
        try {
            // The app's consumer credentials from resources are combined with the user's stored
            // access token and token secret.
            val configuration = ConfigurationBuilder()
                .setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret))
                .setOAuthAccessToken(twitterItem.token)
                .setOAuthAccessTokenSecret(twitterItem.tokenSecret)
                .build()
            // updateStatus is a blocking network call, which is why this runs on Dispatchers.IO;
            // the returned status is not used.
            TwitterFactory(configuration).instance.updateStatus(note)
            null
        } catch (e: Exception) {
            // Every exception becomes the same POST_TWITTER_ERROR, and the cause is only logged.
            Timber.e(e)
            PostErrors.POST_TWITTER_ERROR
        }
    }

    /**
     * Posts note and the picture shareFile with the signed-in Weibo account; null when posted.
     */
    suspend fun postSnsWeibo(note: String, shareFile: File): PostErrors? {
        // Without a saved Weibo setting the upload is skipped.
        val weiboItem = sharedRepository.loadWeiboShareSetting() ?: return PostErrors.POST_WEIBO_ERROR
        // Only a CreatePostResponse result counts as posted; any other returned value becomes
        // POST_WEIBO_ERROR.
        return if (networkRepository.uploadStatus(weiboItem.token, note, shareFile) is CreatePostResponse) {
            null
        } else {
            PostErrors.POST_WEIBO_ERROR
        }
    }

    /**
     * The metadata sent with an upload, as a file to put.
     */
    fun createFile(): File =
        File(context.cacheDir, METADATA_FILE).apply { writeText(METADATA) }

    /**
     * Uploads file to the cloud storage address url.
     */
    suspend fun putFile(awsClient: AmazonS3Client, url: String, file: File): AwsPutFileResult =
        withContext(Dispatchers.IO) {
            try {
                // putObject blocks until the upload finishes, hence Dispatchers.IO.
                awsClient.putObject(AwsUtil.generatePutObjectRequest(url, file))
                AwsPutFileResult.Success
            } catch (e: Exception) {
                // The exception is caught here, so callers only ever receive a result value and
                // never a throw.
                Timber.e(e)
                AwsPutFileResult.Error
            }
        }

    /**
     * The flags value is 0, and the prefix has no trailing dot, so a package named com.facebookapp
     * would also pass the filter.
     */
    private fun resolveSend(mimeType: String, packagePrefix: String): List<ResolveInfo> =
        context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_SEND).setType(mimeType), 0
        ).filter { it.activityInfo.packageName.startsWith(packagePrefix) }

    /**
     * The package name together with the activity class name identifies that one activity.
     */
    private fun ResolveInfo.component() = ComponentName(activityInfo.packageName, activityInfo.name)

    companion object {
        private const val FACEBOOK_PACKAGE = "com.facebook"
        private const val YOUTUBE_PACKAGE = "com.google.android.youtube"
        private const val WECHAT_PACKAGE = "com.tencent.mm"
        // This is the OAuth 2.0 response type that asks for an authorization code in the redirect.
        private const val WEIBO_RESPONSE_TYPE = "code"
        // createFile writes this name in the cache directory and overwrites it on every call, so
        // all callers share one file.
        private const val METADATA_FILE = "metadata.json"
        // An empty JSON object, so the uploaded metadata carries no fields.
        private const val METADATA = "{}"
    }
}
