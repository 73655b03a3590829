/*
 * Builds every address the app opens or calls, reading hosts and paths from string resources and
 * passing most of them through serverUrl, which swaps only the scheme, host and port when the
 * SERVER_ADDRESS system property is set. Cloud API addresses go through apiUrl instead, where that
 * property replaces the whole base. Camera pages go through cameraUrl and cameraAddress, which
 * follow ThetaObject's current host and the CAMERA_ADDRESS property. System.getProperty and the
 * resources are read on every call, so a property set later still takes effect. The UTM and query
 * helpers work on plain strings and serve the news, photo and Weibo addresses.
 */
package com.galvitro.di.repository

import android.content.Context
import com.galvitro.R
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.R as ThetaR
import com.galvitro.thetalibrary.values.theta.ThetaModel
import dagger.hilt.android.qualifiers.ApplicationContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The addresses the app opens or calls: the camera's pages, the cloud API, the web pages, the news
 * feed, the firmware files, A-GPS data and Weibo. Hosts and paths come from the string resources.
 *
 * How a run on this machine reaches the servers' stand-in: new code takes every server address from
 * here, and SERVER_ADDRESS points it at the stand-in. Code that reads an address straight from its
 * string resource (the app update check's update_app_serverurl, the settings FAQ's
 * text_uri_theta_faq) keeps reading it so; the resource's host is left as it is, and the run sets the
 * phone's HTTP proxy to the same stand-in (stubs' ServicesStandIn.proxyForServers, as StandIns does),
 * which then answers for that host. No resource names a fixed server of this machine.
 */
@Singleton
class UrlRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Reads the same resource as getFailedBluetoothCheckUrl, but through the injected application
     * context.
     */
    val faqUrl: String
        get() = pageUrl(R.string.text_uri_theta_faq)

    /**
     * The web gallery's top page (no trailing "/", as its pages are matched by prefix).
     */
    val theta360Url: String
        get() = serverUrl(context.getString(R.string.text_server_protocol) + context.getString(R.string.server_webhost))
            .removeSuffix("/")

    /**
     * Reads the same resource as getServiceUrl, so both always give the same address.
     */
    val termsOfUseUrl: String
        get() = pageUrl(R.string.text_uri_theta_terms_of_use)

    /**
     * The camera's own page for its plug-ins.
     */
    val pluginUrl: String
        get() = cameraUrl(PLUGIN_PAGE)

    /**
     * With SERVER_ADDRESS set, only this page's scheme, host and port change, as for the other
     * pageUrl addresses.
     */
    val weiboAccessTokenUrl: String
        get() = pageUrl(R.string.weibo_access_token_url)

    /**
     * The A-GPS (AssistNow Offline) data that is downloaded for the camera.
     */
    val aGpsOfflineInfoUrl: URL
        get() = URL(apiUrl() + AGPS_OFFLINE)

    /**
     * UTM parameters are appended after serverUrl's rewrite, so they pass through it unchanged.
     */
    fun getNewsUrl(): String = makeUrlWithUtmParameter(pageUrl(R.string.text_uri_theta_news))

    fun getManualUrl(): String = pageUrl(R.string.text_uri_theta_manual)

    fun getServiceUrl(): String = pageUrl(R.string.text_uri_theta_terms_of_use)

    fun getPrivacyPolicyUrl(): String = pageUrl(R.string.text_uri_theta_privacy_policy)

    fun getFwFaqUrl(): String = pageUrl(R.string.text_uri_theta_fw_faq)

    fun getGpsFaqUrl(): String = pageUrl(R.string.text_uri_theta_gps_faq)

    /**
     * The page telling how to reset the Wi-Fi password of model; empty for a model that has none.
     */
    fun getWlanPasswordUrl(context: Context, model: ThetaModel?): String {
        // Null and every model not listed fall to else and return an empty string before any
        // resource is read; the listed resources come from the library's R.
        val id = when (model) {
            ThetaModel.THETA_M15 -> ThetaR.string.text_uri_theta_reset_password_m15
            ThetaModel.THETA_S -> ThetaR.string.text_uri_theta_reset_password_s
            ThetaModel.THETA_SC -> ThetaR.string.text_uri_theta_reset_password_sc
            ThetaModel.THETA_V -> ThetaR.string.text_uri_theta_reset_password_v
            ThetaModel.THETA_Z1 -> ThetaR.string.text_uri_theta_reset_password_z1
            ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> ThetaR.string.text_uri_theta_reset_password_sc2
            ThetaModel.THETA_X -> ThetaR.string.text_uri_theta_reset_password_x
            else -> return ""
        }
        // Uses the passed context, not the injected one, and still goes through serverUrl.
        return serverUrl(context.getString(id))
    }

    /**
     * The help page shown when the phone fails to reach the camera over Bluetooth.
     */
    fun getFailedBluetoothCheckUrl(context: Context): String = serverUrl(context.getString(R.string.text_uri_theta_faq))

    /**
     * The open-source licences page that the connected camera serves.
     */
    fun getCameraLicenseUrl(): String = cameraUrl(OPEN_SOURCE_LICENSES)

    /**
     * The page describing a firmware release, from its string resource (see FirmwareModelUrls).
     */
    fun getFirmInfoUrl(id: Int): String = pageUrl(id)

    /**
     * The firmware server's JSON list of one model, from its string resource (see
     * FirmwareModelUrls).
     */
    fun getFirmListUrl(id: Int): String = pageUrl(id)

    /**
     * The download address of a firmware file named by its path in the firmware list.
     */
    fun getFirmDownloadUrl(filePath: String): String =
        pageUrl(R.string.text_server_download_firmware) + filePath

    fun getAccessTokenUrl(): String = apiUrl() + ACCESS_TOKEN

    fun getSignUpUrl(): String = apiUrl() + USERS

    /**
     * The resource path is followed by the UTM query, joined with ? or & by
     * makeUrlWithUtmParameter.
     */
    fun getSphericalPhotosUrl(): String =
        makeUrlWithUtmParameter(apiUrl() + context.getString(R.string.text_spherical_photos))

    fun getSphericalPhotosPostUrl(): String = apiUrl() + context.getString(R.string.text_spherical_photos_post)

    /**
     * The cloud API address for a path that the API itself returned.
     */
    fun getApiUrl(path: String): String = apiUrl() + path

    fun getWeiboShareUrl(): String = pageUrl(R.string.weibo_share_url)

    /**
     * linkedMapOf keeps access_token before uid; generateUrl encodes the values but not the keys,
     * so a token "a b" becomes access_token=a+b.
     */
    fun getWeiboUserUrl(accessToken: String, uid: String): String =
        generateUrl(pageUrl(R.string.weibo_user_url), linkedMapOf("access_token" to accessToken, "uid" to uid))

    /**
     * Appends the app's UTM parameters to url, after "?" or "&" as the url needs.
     */
    fun makeUrlWithUtmParameter(url: String): String {
        // One leading ? and then one leading & are stripped, so the resource may hold the query
        // either way. Example: utm ?s=1 on h/n gives h/n?s=1, and on h/n?id=2 gives h/n?id=2&s=1.
        val utm = utm().removePrefix("?").removePrefix("&")
        // An empty UTM resource leaves url untouched, with no stray ? added.
        if (utm.isEmpty()) return url
        return url + (if (url.contains('?')) "&" else "?") + utm
    }

    /**
     * Splits a query ("a=1&b=2", with or without a leading "?") into its pairs; without an
     * argument, the app's UTM parameters are split.
     */
    fun splitQuery(query: String? = utm()): Map<String, String> {
        val map = linkedMapOf<String, String>()
        // A null query gives an empty map; only one leading ? is removed.
        val text = query?.removePrefix("?") ?: return map
        for (pair in text.split("&")) {
            val index = pair.indexOf("=")
            // Pieces without =, such as the empty piece in "a=1&&b=2", are dropped.
            if (index < 0) continue
            // Splits at the first =, so a=b=c gives a -> b=c; values stay URL-encoded, and a
            // repeated key keeps its first position in the map but takes the last value.
            map[pair.substring(0, index)] = pair.substring(index + 1)
        }
        return map
    }

    /**
     * url followed by the pairs of params as a URL-encoded query.
     */
    fun generateUrl(url: String, params: Map<String, String>?): String {
        // Null or empty params return url unchanged; the pairs follow the map's iteration order.
        if (params.isNullOrEmpty()) return url
        return url + "?" + params.entries.joinToString("&") { (key, value) ->
            key + "=" + URLEncoder.encode(value, Charsets.UTF_8.name())
        }
    }

    private fun utm(): String = context.getString(R.string.text_param_utm_source_and_medium)

    /**
     * The property wins over the resources and always gives plain HTTP; unset, the SSL protocol
     * resource is joined with the API host.
     */
    private fun apiUrl(): String =
        System.getProperty(SERVER_ADDRESS)?.let { "http://$it" }
            ?: (context.getString(R.string.text_server_protocol_ssl) + context.getString(R.string.server_apihost))

    private fun pageUrl(id: Int): String = serverUrl(context.getString(id))

    /**
     * Uses the non-SSL protocol resource; the host is read from ThetaObject on each call and then
     * goes through cameraAddress's substitution.
     */
    private fun cameraUrl(path: String): String =
        context.getString(R.string.text_server_protocol) + cameraAddress(ThetaObject.getHostAddress()) + path

    companion object {
        /**
         * System property through which a run points the app at a camera on this machine, as
         * "host" or "host:port". Unset, the camera is reached at its own address.
         */
        const val CAMERA_ADDRESS = "galvitro.camera.address"

        /**
         * System property through which a run points the cloud API, web pages, news, firmware and
         * Weibo addresses at a server on this machine ("host:port", plain HTTP): their scheme, host
         * and port are replaced, their path is kept. Unset, the addresses of the string resources
         * are used.
         */
        const val SERVER_ADDRESS = "galvitro.server.address"

        /**
         * Paths appended to cameraUrl or apiUrl, each starting with /.
         */
        private const val OPEN_SOURCE_LICENSES = "/legal-information/open-source-licenses"
        private const val PLUGIN_PAGE = "/plugin"
        private const val ACCESS_TOKEN = "/access_tokens"
        private const val USERS = "/users"
        private const val AGPS_OFFLINE = "/agps/offline"

        /**
         * The address at which the camera with the given host is reached: its access-point address
         * is replaced by the CAMERA_ADDRESS setting when that is set.
         */
        fun cameraAddress(host: String): String =
            if (host == ThetaObject.AP_IP) System.getProperty(CAMERA_ADDRESS) ?: host else host

        /**
         * The host part of cameraAddress, for connections that use their own port (PTP/IP).
         */
        fun cameraHost(host: String): String = cameraAddress(host).substringBefore(':')

        /**
         * url with its scheme, host and port replaced by the SERVER_ADDRESS setting when that is
         * set; url as it is otherwise.
         */
        fun serverUrl(url: String): String {
            // Any of three misses returns url unchanged: the property is unset, url is not an
            // http(s) URL OkHttp can parse, or the property is not a valid host[:port].
            val address = System.getProperty(SERVER_ADDRESS) ?: return url
            val httpUrl = url.toHttpUrlOrNull() ?: return url
            val target = "http://$address".toHttpUrlOrNull() ?: return url
            return httpUrl.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build().toString()
        }
    }
}
