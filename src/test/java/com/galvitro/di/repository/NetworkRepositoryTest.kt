/*
 * Checks single NetworkRepository requests against a MockWebServer that plays the camera. Each
 * test queues the camera's answers, calls one method, then inspects the requests the server took.
 * setUp points the camera address property at the server, shadows the camera Wi-Fi before building
 * the repository, and records a connected camera in the process-wide ThetaObject; tearDown undoes
 * each of these. The digest tests recompute the expected response with md5.
 */
package com.galvitro.di.repository

import android.app.Application
import android.content.Context
import android.os.Build
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.galvitro.FlipperInitializer
import com.galvitro.R
import com.galvitro.common.results.NetworkResult
import com.galvitro.di.module.JsonModule
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.objects.EndPointsObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.Errors
import java.security.MessageDigest
import javax.net.SocketFactory
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/**
 * NetworkRepository against a camera on this machine (a MockWebServer), reached through the
 * camera address setting, with the phone joined to the camera's Wi-Fi (Robolectric's shadows).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkRepositoryTest {
    private val server = MockWebServer()
    private lateinit var context: Context
    private lateinit var sharedRepository: SharedRepository
    private lateinit var repository: NetworkRepository

    @Before
    fun setUp() {
        server.start()
        // Set before UrlRepository is built, and cleared in tearDown because system properties
        // outlive the test.
        System.setProperty(UrlRepository.CAMERA_ADDRESS, "127.0.0.1:${server.port}")
        context = ApplicationProvider.getApplicationContext()
        val moshiRepository = MoshiRepository(JsonModule().provideMoshi())
        sharedRepository = SharedRepository(context, PreferenceManager.getDefaultSharedPreferences(context), moshiRepository)
        val wifiRepository = joinCameraWifi(sharedRepository)
        repository = NetworkRepository(context, moshiRepository, sharedRepository, UrlRepository(context), wifiRepository)
        // Every test below runs with this camera's info and status recorded as connected.
        ThetaObject.setInfoObject(
            InfoResponse("m", "RICOH THETA X", "10100001", null, null, "1.0", "", true, true, 0, emptyList(), EndPointsObject(), listOf(2))
        )
        ThetaObject.setConnectWifiStatus(ConnectWifiStatus.OSC2_CONNECTED)
    }

    @After
    fun tearDown() {
        ThetaObject.clean()
        FlipperInitializer.close()
        System.clearProperty(UrlRepository.CAMERA_ADDRESS)
        server.shutdown()
    }

    @Test
    fun stateIsPostedToTheCameraAndRead() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"fingerprint":"FIG_0001","state":{"batteryLevel":0.8,"storageUri":"s","_apiVersion":"2",
            "_batteryState":"charging","_cameraError":[],"_captureStatus":"idle","_capturedPictures":0,
            "_latestFileUrl":"","_recordableTime":0,"_recordedTime":0,"_function":"normal"}}"""
        ))

        val state = repository.getStateAsync()!!

        // State is read with a POST to /osc/state. The JSON fields, including the
        // underscore-prefixed ones such as _captureStatus, land on the state object.
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/osc/state", request.path)
        assertEquals("FIG_0001", state.fingerprint)
        assertEquals(0.8f, state.state.batteryLevel)
        assertEquals("idle", state.state.captureStatus)
    }

    @Test
    fun setOptionsIsSentAndTheCameraErrorIsPassedOn() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"name":"camera.setOptions","state":"done"}"""))
        // Responses are served in queue order: the first call gets done, and the second gets the
        // 400 with an error body.
        server.enqueue(MockResponse().setResponseCode(400).setBody(
            """{"name":"camera.setOptions","state":"error","error":{"code":"invalidParameterValue","message":"bad"}}"""
        ))

        val done = repository.setOptionsAsync(Options(exposureDelay = 5))
        val refused = repository.setOptionsAsync(Options(exposureDelay = -1))

        // Only the first request's body is checked; the command name and the option must appear in
        // its JSON.
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, body.contains("\"name\":\"camera.setOptions\"") && body.contains("\"exposureDelay\":5"))
        assertTrue(done is NetworkResult.Success)
        // The 400 body's error code string comes back as the matching Errors value.
        assertEquals(NetworkResult.Error(Errors.INVALID_PARAMETER_VALUE), refused)
    }

    @Test
    fun getOptionsWithoutNamesSendsNothing() = runBlocking {
        // An empty name list returns Error(null) without contacting the camera.
        assertEquals(NetworkResult.Error(null), repository.getOptionsAsync(emptyList()))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun digestChallengeOfTheCameraIsAnswered() = runBlocking {
        // commit writes the credentials synchronously, before the request reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.preference_cl_username), "THETAYR10100001")
            .putString(context.getString(R.string.preference_cl_password), "10100001")
            .commit()
        server.enqueue(MockResponse().setResponseCode(401)
            .addHeader("WWW-Authenticate", """Digest realm="RICOH", nonce="abc123", qop="auth""""))
        server.enqueue(MockResponse().setBody("""{"name":"camera.getOptions","state":"done","results":{"options":{}}}"""))

        val result = repository.getOptionsAsync(listOf(com.galvitro.thetalibrary.values.OptionsName.EXPOSURE_DELAY))

        // The first request receives the 401 challenge, and the retry must carry an Authorization
        // header.
        server.takeRequest()
        val auth = server.takeRequest().getHeader("Authorization")!!
        // Splits the header into key/value pairs, quoted or not. A value ends at a quote or a
        // comma, so an = sign inside a nonce is kept.
        val fields = Regex("""(\w+)="?([^",]*)"?""").findAll(auth.removePrefix("Digest ")).associate { it.groupValues[1] to it.groupValues[2] }
        val ha1 = md5("THETAYR10100001:RICOH:10100001")
        val ha2 = md5("POST:/osc/commands/execute")
        // Digest with qop auth: HA1 hashes user, realm and password, HA2 hashes method and path,
        // and the response hashes HA1, nonce, nc, cnonce, qop and HA2. The client chooses nc and
        // cnonce, so they are read from its header.
        assertEquals(md5("$ha1:abc123:${fields["nc"]}:${fields["cnonce"]}:auth:$ha2"), fields["response"])
        assertTrue(result is NetworkResult.Success)
    }

    /** On a Galaxy phone up to Android 9 the preview connection is opened without the Wi-Fi network. */
    @Test
    fun livePreviewAnswersTheDigestChallengeOnItsSecondTry() = runBlocking {
        // The brand and SDK_INT make the preview take its path for that kind of phone. SDK_INT is
        // restored in the finally block even if the call throws.
        ShadowBuild.setBrand("samsung")
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.preference_cl_username), "user")
            .putString(context.getString(R.string.preference_cl_password), "pass")
            .commit()
        server.enqueue(MockResponse().setResponseCode(401)
            .addHeader("WWW-Authenticate", """Digest realm="RICOH", nonce="n0nce=", qop="auth""""))
        server.enqueue(MockResponse().setBody("--boundary"))

        val result = try {
            repository.getLivePreviewAsync()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }

        // The first try goes out without credentials; only the retry answers the challenge.
        assertNull(server.takeRequest().getHeader("Authorization"))
        val auth = server.takeRequest().getHeader("Authorization")!!
        val fields = Regex("""(\w+)="?([^",]*)"?""").findAll(auth.removePrefix("Digest ")).associate { it.groupValues[1] to it.groupValues[2] }
        assertEquals("n0nce=", fields["nonce"])
        val ha1 = md5("user:RICOH:pass")
        val ha2 = md5("POST:/osc/commands/execute")
        // nc must be 00000001, the first use of this nonce, and the = inside the nonce must reach
        // the hash intact.
        assertEquals(md5("$ha1:n0nce=:00000001:${fields["cnonce"]}:auth:$ha2"), fields["response"])
        assertTrue(result is com.galvitro.common.results.LivePreviewResult.Success)
    }

    @Test
    fun aMissingWifiNetworkSendsNoRequest() = runBlocking {
        FlipperInitializer.close()
        val wifiManager = context.getSystemService(WifiManager::class.java)!!
        // With Wi-Fi switched off, getStateAsync returns null and no request reaches the server.
        wifiManager.setWifiEnabled(false)

        assertNull(repository.getStateAsync())
        assertEquals(0, server.requestCount)
    }

    /**
     * Builds the same Wi-Fi setup as the job tests: the quoted SSID, one connected network with
     * Wi-Fi transport and default sockets, and currentNetwork set to that network.
     */
    private fun joinCameraWifi(sharedRepository: SharedRepository): WifiRepository {
        val wifiManager = context.getSystemService(WifiManager::class.java)!!
        wifiManager.setWifiEnabled(true)
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("\"THETAYR10100001.OSC\"")
        shadowOf(wifiManager).setConnectionInfo(wifiInfo)
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
        val network = ShadowNetwork.newInstance(101)
        shadowOf(network).setSocketFactory(SocketFactory.getDefault())
        shadowOf(connectivityManager).clearAllNetworks()
        shadowOf(connectivityManager).addNetwork(
            network,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities)
        return WifiRepository(wifiManager, connectivityManager, sharedRepository).apply { currentNetwork = network }
    }

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
