package com.galvitro.di.repository

import android.net.Uri
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.response.CommandsResponseOSC1
import com.galvitro.thetalibrary.http.response.CompleteSphericalPhotoResponse
import com.galvitro.thetalibrary.http.response.SignInResponse
import com.galvitro.thetalibrary.http.response.SphericalPhotoResponse
import com.galvitro.thetalibrary.objects.Theta360ComApiResult
import com.galvitro.thetalibrary.values.Sns
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST
import timber.log.Timber

@Singleton
class NetworkRepository(
    private val moshiRepository: MoshiRepository,
    private val urlRepository: UrlRepository
) {

    companion object {
        private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Returns null when no client exists, when the call or parsing throws, or when the reply has
     * no body; the exception is only logged.
     */
    private suspend fun getCommandsRequestOSC1(commandsRequest: CommandsRequest): CommandsResponseOSC1? =
        withContext(Dispatchers.IO) {
            // No camera client is available, so the command is not sent and the caller gets null,
            // the same result as a failed request.
            val client = createThetaHttpClient() ?: return@withContext null
            try {
                val json = moshiRepository.getCommandsRequestAdapter().toJson(commandsRequest)
                val request = Request.Builder()
                    .url(getUrl("/osc/commands/execute"))
                    .post(json.toRequestBody(MEDIA_TYPE_JSON))
                    .build()

                // use closes the response on every path, including when parsing throws.
                client.newCall(request).execute().use { response ->
                    when (response.isSuccessful) {
                        true -> {
                            response.body?.let {
                                moshiRepository.getCommandsResponseOSC1Adapter().fromJson(it.string())
                            }
                        }
                        // Unlike the other calls, a non-2xx reply is still parsed, so callers can
                        // get a response object that carries the camera's error rather than null.
                        false -> {
                            // The camera also reports errors as a command response body
                            response.body?.let {
                                moshiRepository.getCommandsResponseOSC1Adapter().fromJson(it.string())
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    /**
     * Returns the parsed result only on a 2xx reply; any other status, a missing body or an
     * exception gives null.
     */
    suspend fun getTheta360ApiResult(fileUri: Uri): Theta360ComApiResult? =
        withContext(Dispatchers.IO) {
            val client = createOkHttpClient()
            try {
                // Only the path of the given Uri is kept and put after the fixed API host, so its
                // scheme, host and query are dropped; a Uri without a path throws here and the
                // catch turns that into null.
                val request = Request.Builder().url("https://api.galvitro.com${fileUri.path!!}").build()
                client.newCall(request).execute().use { response ->
                    when (response.isSuccessful) {
                        true -> response.body?.let {
                            moshiRepository.getTheta360ComApiResultAdapter().fromJson(it.string())
                        }
                        false -> null
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    suspend fun getTheta360AccessToken(
        authorizationValue: String,
        sns: Sns,
    ): SignInResponse? =
        withContext(Dispatchers.IO) {
            // The sign-in and upload calls use a timeout of 30, while the API lookup above uses
            // the client's default.
            val client = createOkHttpClient(timeout = 30)
            try {
                val headers = mutableMapOf<String, String>()
                // Each provider expects its credential in a different header: Facebook and Weibo
                // take an "OAuthToken provider:value" Authorization header, while Twitter passes
                // the value on through the verify-credentials headers.
                when (sns) {
                    Sns.FACEBOOK -> {
                        headers["Authorization"] = "OAuthToken facebook:${authorizationValue}"
                    }

                    Sns.TWITTER -> {
                        headers["X-Auth-Service-Provider"] = "http://twitter.com/"
                        headers["X-Verify-Credentials-Authorization"] = authorizationValue
                    }

                    else -> {
                        headers["Authorization"] = "OAuthToken weibo:${authorizationValue}"
                    }
                }

                val requestBuilder = Request.Builder()
                    .url(urlRepository.getAccessTokenUrl())
                    .post(EMPTY_REQUEST)
                headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }

                client.newCall(requestBuilder.build()).execute().use { response ->
                    when (response.isSuccessful) {
                        true -> response.body?.let {
                            moshiRepository.getSignInResponseAdapter().fromJson(it.string())
                        }
                        false -> null
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    /**
     * Starts an upload with a POST; null means the upload was not started or the reply could not
     * be read.
     */
    suspend fun initialSphericalPhotoUpload(
        url: String,
        authorizationValue: String
    ): SphericalPhotoResponse? = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(timeout = 30)
        try {
            val request = Request.Builder()
                .addHeader("Authorization", authorizationValue)
                .addHeader("Accept", "application/json")
                .url(url)
                .post(EMPTY_REQUEST)
                .build()
            client.newCall(request).execute().use { response ->
                when (response.isSuccessful) {
                    true -> response.body?.let {
                        moshiRepository.getSphericalPhotoResponseAdapter().fromJson(it.string())
                    }
                    false -> null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            return@withContext null
        }
    }

    /**
     * Finishes an upload with a PUT and an empty body; as with the start call, any non-2xx status
     * gives null.
     */
    suspend fun completeSphericalPhotoUpload(
        url: String,
        authorizationValue: String
    ): CompleteSphericalPhotoResponse? = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(timeout = 30)
        try {
            val request = Request.Builder()
                .addHeader("Authorization", authorizationValue)
                .url(url)
                .put(EMPTY_REQUEST)
                .build()
            client.newCall(request).execute().use { response ->
                when (response.isSuccessful) {
                    true -> response.body?.let {
                        moshiRepository.getCompleteSphericalPhotoResponseAdapter().fromJson(it.string())
                    }
                    false -> null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            return@withContext null
        }
    }
}
