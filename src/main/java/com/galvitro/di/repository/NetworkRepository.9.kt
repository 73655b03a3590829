package com.galvitro.di.repository

import android.content.Context
import android.graphics.Bitmap
import com.galvitro.R
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.PluginsObject
import com.galvitro.thetalibrary.objects.UserInfo
import com.galvitro.thetalibrary.objects.WeiboAccessToken
import com.galvitro.thetalibrary.utils.ImageUtility
import com.galvitro.thetalibrary.values.FileTypeOSC1
import com.galvitro.thetalibrary.values.ProjectionType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * One instance per app, built on the application context so it never holds an Activity.
 */
@Singleton
class NetworkRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshiRepository: MoshiRepository,
    private val urlRepository: UrlRepository,
) {
    companion object {
        private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Exchanges an authorization code for an access token on the IO dispatcher with a timeout of
     * 10; any failure is logged and returns null.
     */
    suspend fun getAccessTokenByCode(code: String): WeiboAccessToken? = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(10)
        try {
            // Field names and fixed values come from string resources, so only the code varies per
            // call.
            val body = FormBody.Builder()
                .add(context.getString(R.string.weibo_client_key), context.getString(R.string.weibo_client_value))
                .add(context.getString(R.string.weibo_client_secret_key), context.getString(R.string.weibo_client_secret_value))
                .add(context.getString(R.string.weibo_code_key), code)
                .add(context.getString(R.string.weibo_grant_type_key), context.getString(R.string.weibo_grant_type_value))
                .add(context.getString(R.string.weibo_redirect_uri_key), context.getString(R.string.weibo_redirect_uri_value))
                .build()
            val request = Request.Builder()
                .url(urlRepository.weiboAccessTokenUrl)
                .post(body)
                .build()
            // use closes the response whether parsing succeeds or throws, so the connection is
            // released on every path.
            client.newCall(request).execute().use {
                if (it.isSuccessful) {
                    // The body can be read only once; a null body or a JSON payload the adapter
                    // cannot map gives null.
                    val json = it.body?.string()
                    json?.let { str ->
                        moshiRepository.weiboAccessTokenAdapter.fromJson(str)
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Fetches the profile for the given token and uid; a non-success status or any exception
     * returns null.
     */
    suspend fun getUserInfo(accessToken: String, uid: String): UserInfo? = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(10)
        try {
            val request = Request.Builder()
                .url(urlRepository.getWeiboUserUrl(accessToken, uid))
                .build()
            client.newCall(request).execute().use {
                if (it.isSuccessful) {
                    val json = it.body?.string()
                    json?.let { str ->
                        moshiRepository.userInfoAdapter.fromJson(str)
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    suspend fun listPlugin(): CommandsResponse? = withContext(Dispatchers.IO) {
        // The command name depends on whether the connected camera supports changing plugins; both
        // forms send no parameters.
        val commandsRequest = if (ThetaObject.canUseChangePlugin()) {
            CommandsRequest(CommandsNameOSC2.CAMERA_LIST_PLUGINS.value, null)
        } else {
            CommandsRequest(CommandsNameOSC2.CAMERA_LIST_APPLICATIONS.value, null)
        }
        getCommandsRequest(commandsRequest)
    }

    suspend fun setPlugin(plugins: PluginsObject): CommandsResponse? = withContext(Dispatchers.IO) {
        setPluginRequest(plugins, this@NetworkRepository)
    }

    suspend fun bootPlugin(packageName: String): CommandsResponse? = withContext(Dispatchers.IO) {
        bootPluginRequest(packageName, this@NetworkRepository)
    }

    suspend fun getPluginOrders(): CommandsResponse? = withContext(Dispatchers.IO) {
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_GET_PLUGIN_ORDERS.value, null)
        getCommandsRequest(commandsRequest)
    }

    suspend fun setPluginOrders(pluginOrders: List<String>): CommandsResponse? = withContext(Dispatchers.IO) {
        setPluginOrdersRequest(pluginOrders, this@NetworkRepository)
    }

    suspend fun getPluginLicense(packageName: String): String? = withContext(Dispatchers.IO) {
        getPluginLicenseRequest(packageName, this@NetworkRepository)
    }

    suspend fun uninstallPlugin(packageName: String): CommandsResponse? = withContext(Dispatchers.IO) {
        uninstallPluginRequest(packageName, this@NetworkRepository)
    }

    suspend fun getReleaseCounts(): CommandsResponse? = withContext(Dispatchers.IO) {
        // Release counts are only asked for over Wi-Fi on an OSC2 camera; any other connection
        // yields null without sending a request.
        if (!ThetaObject.isConnectedWifi() || !ThetaObject.isConnectedOSC2()) {
            return@withContext null
        }
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_GET_RELEASE_COUNTS.value, null)
        // Any exception from the command is logged and turned into null, so callers only ever see
        // a response or null.
        return@withContext try {
            getCommandsRequest(commandsRequest)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    suspend fun downloadFileThumb(url: String, projectionType: String): Bitmap? = withContext(Dispatchers.IO) {
        // With no camera client available the call returns null at once instead of throwing.
        val client = createThetaHttpClient() ?: return@withContext null
        try {
            // OSC1 cameras take thumbnails only through a POST to the commands endpoint; other
            // cameras serve them with a plain GET on the file URL plus a type=thumb query.
            val request = if (ThetaObject.isConnectedOSC1()) {
                val requestBody = moshiRepository.commandsRequestAdapter
                    .toJson(getOSC1Request(url, FileTypeOSC1.THUMB))
                Request.Builder()
                    .url(getUrl("/osc/commands/execute"))
                    .post(requestBody.toRequestBody(MEDIA_TYPE_JSON))
                    .build()
            } else {
                Request.Builder().url("$url?type=thumb").build()
            }
            client.newCall(request).execute().use { response ->
                val bytes = if (response.isSuccessful) response.body?.bytes() else null
                // A failed status and a missing body both end here, so callers cannot tell a
                // network error from an empty response.
                if (bytes == null) {
                    null
                } else if (PhotoUtil.getMimeType(url) == 3 &&
                    projectionType == ProjectionType.DUAL_FISHEYE.value
                ) {
                    ImageUtility.createCircleThumbForDualfish(bytes)
                } else {
                    ImageUtility.createCircleThumb(bytes)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

}
