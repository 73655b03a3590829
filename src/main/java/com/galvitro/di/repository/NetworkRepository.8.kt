package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.PostRequest
import com.galvitro.thetalibrary.http.request.PostUserRequest
import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.thetalibrary.http.response.PostUserResponse
import java.io.File
import java.util.Locale
import java.util.TimeZone
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

@Singleton
class NetworkRepository(
    private val moshiRepository: MoshiRepository,
    private val urlRepository: UrlRepository,
) {
    companion object {
        private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
        private val MEDIA_TYPE_JPEG = "image/jpeg".toMediaType()
    }

    @Suppress("IfNullToElvis")
    suspend fun createPost(
        url: String,
        authorizationValue: String,
        postRequest: PostRequest,
    ): CreatePostResponse? = withContext(Dispatchers.IO) {
        // Each call builds its own client with the same argument, so no client state is shared
        // between requests.
        val client = createOkHttpClient(30)

        try {
            val requestBuilder = Request.Builder()
                .addHeader("Authorization", authorizationValue)
                .url(url)

            val jsonBody: String? = moshiRepository.postRequestAdapter.toJson(postRequest)

            // execute() blocks the thread, which is why the whole function runs on Dispatchers.IO.
            // use closes the response on every path, including the early return.
            client
            .newCall(
                requestBuilder.post(jsonBody!!.toRequestBody(MEDIA_TYPE_JSON)).build()
            )
            .execute().use { response ->
                if (response.isSuccessful) {
                    // A successful call with no body yields null, the same as a failed call, so
                    // callers cannot tell these cases apart.
                    return@withContext response.body?.let {
                        moshiRepository.createPostResponseAdapter.fromJson(it.string())
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is logged and turned into a null result rather than rethrown: a network
            // error, a non-JSON body, or the forced unwrap of jsonBody.
            Timber.e(e)
        }
        return@withContext null
    }

    @Suppress("IfNullToElvis")
    suspend fun uploadStatus(
        accessToken: String,
        status: String,
        shareFile: File,
    ) = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(30)
        try {
            // The multipart form carries three parts: the token and status as plain fields, and
            // the file under "pic" with its own name as filename and a JPEG content type whatever
            // its real format.
            val requestBody: RequestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("access_token", accessToken)
                .addFormDataPart("status", status)
                .addFormDataPart("pic", shareFile.name, shareFile.asRequestBody(MEDIA_TYPE_JPEG))
                .build()

            client
            .newCall(
                Request.Builder()
                    .url(urlRepository.getWeiboShareUrl())
                    .post(requestBody)
                    .build()
            )
            .execute()
            .use { response ->
                if (response.isSuccessful) {
                    // Only a successful response with a body returns the parsed value. A failed
                    // status or an empty body falls through to the statement after the request.
                    response.body?.let {
                        return@withContext moshiRepository.createPostResponseAdapter.fromJson(it.string())
                    }
                }
            }
            // Without a parsed response the client itself is the result
            client
        } catch (e: Exception) {
            // On any exception the error is logged and the block ends with Timber's result, so
            // callers get no typed failure value from this function.
            Timber.e(e)
        }
    }

    @Suppress("IfNullToElvis")
    suspend fun signUpFacebook(
        accessToken: String,
        name: String,
    ): PostUserResponse? =
        withContext(Dispatchers.IO) {
            val client = createOkHttpClient(30)
            try {
                // The server gets the device's default locale and time zone as they are at the
                // moment of sign-up, for example "en_US" and "Asia/Tokyo". Later changes on the
                // device are not sent.
                val locale = Locale.getDefault().toString()
                val id = TimeZone.getDefault().id
                val postUserRequest = PostUserRequest(
                    name,
                    locale,
                    id
                )
                val json = moshiRepository.postUserRequestAdapter.toJson(postUserRequest)

                // The Facebook token goes in the Authorization header with a "facebook:" provider
                // prefix. The request body itself holds no credential.
                val requestBuilder = Request.Builder()
                    .addHeader("Authorization", "OAuthToken facebook:$accessToken")
                    .url(urlRepository.getSignUpUrl())

                client.newCall(
                    requestBuilder.post(json.toRequestBody(MEDIA_TYPE_JSON)).build()
                )
                    .execute()
                    .use { response ->
                        if (response.isSuccessful) {
                            return@withContext response.body?.let {
                                moshiRepository.postUserResponseAdapter.fromJson(it.string())
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
            }
            // This null is reached on a non-successful status or after a caught exception. A
            // successful call returns earlier with the parsed body, which may itself be null.
            return@withContext null
        }

    @Suppress("IfNullToElvis")
    suspend fun signUpTwitter(
        name: String,
        authorizationValue: String,
    ): PostUserResponse? =
        withContext(Dispatchers.IO) {
            val client = createOkHttpClient(30)
            try {
                val locale = Locale.getDefault().toString()
                val id = TimeZone.getDefault().id
                val postUserRequest = PostUserRequest(
                    name,
                    locale,
                    id
                )
                val json = moshiRepository.postUserRequestAdapter.toJson(postUserRequest)

                // Twitter sign-up passes credentials the other way round: the caller's
                // authorizationValue is forwarded in X-Verify-Credentials-Authorization, and
                // X-Auth-Service-Provider names the service that should check it. No Authorization
                // header is set.
                val requestBuilder = Request.Builder()
                    .addHeader(
                        "X-Auth-Service-Provider",
                        "http://twitter.com/"
                    )
                    .addHeader(
                        "X-Verify-Credentials-Authorization",
                        authorizationValue
                    )
                    .url(urlRepository.getSignUpUrl())

                client.newCall(
                    requestBuilder.post(json.toRequestBody(MEDIA_TYPE_JSON)).build()
                )
                    .execute()
                    .use { response ->
                        if (response.isSuccessful) {
                            return@withContext response.body?.let {
                                moshiRepository.postUserResponseAdapter.fromJson(it.string())
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
            }
            return@withContext null
        }

    @Suppress("IfNullToElvis")
    suspend fun signUpWeibo(
        accessToken: String,
        name: String,
    ): PostUserResponse? =
        withContext(Dispatchers.IO) {
            val client = createOkHttpClient(30)
            try {
                val locale = Locale.getDefault().toString()
                val id = TimeZone.getDefault().id
                val postUserRequest = PostUserRequest(
                    name,
                    locale,
                    id
                )
                val json = moshiRepository.postUserRequestAdapter.toJson(postUserRequest)

                // This is the same scheme as Facebook sign-up, but with a "weibo:" prefix on the
                // token.
                val requestBuilder = Request.Builder()
                    .addHeader("Authorization", "OAuthToken weibo:$accessToken")
                    .url(urlRepository.getSignUpUrl())

                client.newCall(
                    requestBuilder.post(json.toRequestBody(MEDIA_TYPE_JSON)).build()
                )
                    .execute()
                    .use { response ->
                        if (response.isSuccessful) {
                            return@withContext response.body?.let {
                                moshiRepository.postUserResponseAdapter.fromJson(it.string())
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
            }
            return@withContext null
        }
}
