package com.galvitro.ui

import android.Manifest
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.galvitro.ui.share.ShareViewModel
import android.content.pm.PackageManager
import org.robolectric.shadows.ShadowToast
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertNull
import android.widget.EditText
import com.galvitro.thetalibrary.values.Sns
import com.galvitro.ui.share.ShareSignUpFragment
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.dialog.ShareDialog
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.db.ThetaDatabase
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.module.AppModule
import com.galvitro.di.module.RoomModule
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.exiflibrary.utils.XmpUtil
import com.galvitro.spherelibrary.snapshot.GLSphereSnapShot
import com.galvitro.start.Phone
import com.galvitro.start.PhoneTestRunner
import com.galvitro.ui.share.ShareImageFragment
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.lang.reflect.Proxy
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.CameraStandIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.galvitro.ui.main.MainFragment
import stubs.StandIns
import com.galvitro.thetalibrary.values.theta.ThetaModel

/** Share: a photo the app holds opens in the share screen with the extras its callers build. */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ShadowGLSphereSnapShot::class, ShadowWXAPIFactory::class], instrumentedPackages = ["com.galvitro.spherelibrary.snapshot"])
class ShareActivityTest {
    private val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val album = Album(app)

    @After
    fun tearDown() {
        album.close()
        standIns.close()
    }

    @Test
    fun aSavedPhotoOpensInThePostScreenWithTheViewDirection() {
        val entity = album.savePhoto()
        val phone = Phone(app)

        // as FullscreenActivity/MainActivity start it for CURRENT_COMPOSITION once signed in
        phone.start(
            Intent(app, ShareActivity::class.java).putExtra("thetaEntity", entity).putExtra("isDesignatedComposition", true)
                .putExtra("yaw", 30.0).putExtra("pitch", -10.0)
        )
        val screen = phone.settle() as ShareActivity

        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is ShareImageFragment)
        assertNotNull(shadowOf(screen).optionsMenu.findItem(R.id.action_post_image))
        val shared = XmpUtil.getXmp(app.getFileStreamPath("designatedCompositionFile.jpg").inputStream(), "shared.jpg")!!
        assertEquals(30.0, shared.initialHeadDegrees, 0.0)
        assertEquals(-10.0, shared.initialPitchDegrees, 0.0)
        assertTrue(app.getFileStreamPath("thumbnail.jpg").length() > 0)
    }

    @Test
    fun signingUpToTheCloudServiceOpensThePostScreen() {
        val screen = signUp(Phone(app), album.savePhoto())

        assertEquals(listOf("Sharer"), standIns.services.users().map { it.name })
        assertNotNull(app.sharedRepository.loadAccessToken())
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is ShareImageFragment)
    }

    @Test
    fun postingUploadsTheSharedPictureToTheCloudService() {
        S3Front(standIns.services.baseUrl).use {
            val phone = Phone(app)
            val screen = signUp(phone, album.savePhoto())
            screen.findViewById<EditText>(R.id.postEdit)!!.setText("Over the bay")

            shadowOf(screen).optionsMenu.performIdentifierAction(R.id.action_post_image, 0)
            phone.settle()

            val post = standIns.services.posts().single()
            assertTrue(post.note, post.note.startsWith("Over the bay"))
            val sphere = URL("${standIns.services.baseUrl}/spheres/${post.sphereId}.jpg").readBytes()
            assertTrue(sphere.contentEquals(app.getFileStreamPath("designatedCompositionFile.jpg").readBytes()))
        }
    }

    @Test
    fun shareSettingsShowTheAccountAndSignOut() {
        app.sharedRepository.saveTermOfServicePreference(1)
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        app.sharedRepository.saveAccountName("Sharer")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = Phone(app)
        val main = phone.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.settingsAppFragment
        phone.settle()
        val settings = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as PreferenceFragmentCompat

        settings.findPreference<Preference>(app.getString(R.string.preference_sharing))!!.performClick()
        phone.settle()
        assertTrue(phone.describe(), phone.describe().contains("ShareSettingsFragment, ShareCommonProcessFragment"))
        val status = main.findViewById<TextView>(R.id.thetaStatusText)!!
        assertEquals("Sharer", status.text.toString())

        main.findViewById<View>(R.id.thetaLinear)!!.performClick()
        phone.settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle()
        assertEquals(app.getString(R.string.text_share_status_off), status.text.toString())
        assertNull(app.sharedRepository.loadAccessToken())
    }

    @Test
    fun withoutTheViewDirectionThePhotoIsPostedAsItIs() {
        val entity = album.savePhoto()

        // as the callers start it for NO_SSTTING_COMPOSITION
        Phone(app).start(Intent(app, ShareActivity::class.java).putExtra("thetaEntity", entity).putExtra("isDesignatedComposition", false))

        val photo = app.contentResolver.openInputStream(Uri.parse(entity.fileUri))!!.use { it.readBytes() }
        assertTrue(photo.contentEquals(app.getFileStreamPath("notDesignatedCompositionFile.jpg").readBytes()))
    }

    @Test
    fun theCommentLeavesRoomForTheHashTagSwitchedOn() {
        app.sharedRepository.saveHashTagSwitch(true)
        val phone = Phone(app)
        phone.start(Intent(app, ShareActivity::class.java).putExtra("thetaEntity", album.savePhoto()))
        val screen = phone.settle()
        val post = shadowOf(screen).optionsMenu.findItem(R.id.action_post_image)
        val room = 256 - (app.getString(R.string.text_share_hash_tag_theta360).length + 1)

        screen.findViewById<EditText>(R.id.postEdit)!!.setText("a".repeat(room))
        assertTrue(post.isEnabled)
        assertEquals("0", screen.findViewById<TextView>(R.id.countText)!!.text.toString())

        screen.findViewById<EditText>(R.id.postEdit)!!.setText("a".repeat(room + 1))
        assertFalse(post.isEnabled)
        assertEquals("-1", screen.findViewById<TextView>(R.id.countText)!!.text.toString())
    }

    /** Signs up on the share screen as ShareCommonProcessFragment opens it when the service knows no account for the token. */
    private fun signUp(phone: Phone, entity: ThetaEntity): ShareActivity {
        phone.start(
            Intent(app, ShareActivity::class.java).putExtra("createAccount", true).putExtra("sns", Sns.FACEBOOK)
                .putExtra("accessToken", "facebook-token-1").putExtra("thetaEntity", entity).putExtra("isDesignatedComposition", true)
        )
        val screen = phone.settle() as ShareActivity
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is ShareSignUpFragment)
        screen.findViewById<EditText>(R.id.accountNameEdit)!!.setText("Sharer")
        shadowOf(screen).optionsMenu.performIdentifierAction(R.id.action_create_account, 0)
        phone.settle()
        return screen
    }

    @Test
    fun sharingToAnotherAppFromTheListHandsTheFileToTheSystem() {
        val entity = album.savePhoto()
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        onMobileData(app)
        val phone = Phone(app)
        val main = phone.launch() as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.mainFragment
        phone.settle()
        val list = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single { it is MainFragment }

        // as the list's share button does, then the user picks "to another app"
        ShareDialog.newInstance(entity).show(list.parentFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, Share.getEntries(app, false).indexOf(app.getString(Share.SHARE_IMAGE_OTHER_.stringId)), 0)
        phone.settle()

        val send = phone.outside.single { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.parse(entity.fileUri), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun aPictureSharedByAnotherAppOpensThePostScreenWhenSignedIn() {
        val uri = Uri.parse(album.savePhoto().fileUri)
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val phone = Phone(app)

        phone.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
        val screen = phone.settle() as ShareActivity

        assertEquals(listOf("ExternalAppShareActivity", "ShareActivity"), phone.shown)
        val post = screen.supportFragmentManager.findFragmentById(R.id.container) as ShareImageFragment
        assertEquals(uri.toString(), post.requireArguments().getParcelable<ThetaEntity>("thetaEntity")!!.fileUri)
    }

    @Test
    fun aPictureFromAnotherAppIsNotReadWithoutTheStoragePermission() {
        val uri = Uri.parse(album.savePhoto().fileUri)
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        val phone = Phone(app)

        phone.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
        val screen = phone.top
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        phone.settle()

        assertEquals(listOf("ExternalAppShareActivity"), phone.shown)
        assertTrue(screen.isFinishing)
        assertEquals(app.getString(R.string.text_permissions_not_allowed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPictureSharedByAnotherAppGoesThroughSignInWhenSignedOut() {
        val uri = Uri.parse(album.savePhoto().fileUri)
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = Phone(app)

        phone.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
        phone.settle()

        assertEquals(listOf("ExternalAppShareActivity", "MainActivity"), phone.shown)
        assertTrue(phone.describe(), phone.describe().contains("ShareSignInFragment"))

        // a sign-in service vouches for a user the cloud service has no account for: it refuses, and sign-up opens
        val signIn = (phone.top as MainActivity).supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
        val login = signIn.childFragmentManager.findFragmentById(R.id.generalContainer)!!
        ViewModelProvider(login)[ShareViewModel::class.java].loginTheta360("facebook-token-2", Sns.FACEBOOK)
        val screen = phone.settle() as ShareActivity
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is ShareSignUpFragment)
        assertEquals(uri.toString(), screen.intent.getParcelableExtra<ThetaEntity>("thetaEntity")!!.fileUri)
        assertNull(app.sharedRepository.loadAccessToken())
    }
}

/** The photos the app holds: saved as a download from the camera is saved, through PhotoRepository. */
class Album(private val context: Context) {
    private val database = Room.inMemoryDatabaseBuilder(context, ThetaDatabase::class.java).allowMainThreadQueries().build()
    private val app = context as ThetaApplication
    val photoRepository = PhotoRepository(
        context, context.contentResolver, app.sharedRepository,
        StorageRepository(context, context.contentResolver, AppModule().provideStorageManager(context), app.sharedRepository),
        RoomModule().provideThetaDao(database),
    )

    fun savePhoto(name: String = "R0010001.JPG", video: Boolean = false): ThetaEntity {
        File(context.filesDir, "temp").writeBytes(CameraStandIn.drawJpeg(320, 160, 1))
        val entity = ThetaEntity(
            null, "10100001", if (video) 3 else 1, 3f, "2024-01-02 03:04:05", name, null, null, null, null,
            null, 320, "Equirectangular", null, false, false, null, "", false, null, null, null,
        )
        runBlocking { photoRepository.saveFile(entity) }
        return entity
    }

    fun close() = database.close()
}

/** Host stand-in for the EGL snapshot (Robolectric has no EGL): a plain picture of the size asked. */
@Implements(GLSphereSnapShot::class)
class ShadowGLSphereSnapShot {
    @Implementation
    fun capture(context: Context, bitmap: Bitmap, elevationAngle: Float, horizontalAngle: Float, yaw: Float, pitch: Float, angle: Float, width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
}

/**
 * Host stand-in for the WeChat SDK's factory, whose class files the JVM's verifier refuses (Java 7 classes
 * without stack maps; a device runs them as dex): a phone without WeChat.
 */
@Implements(WXAPIFactory::class)
class ShadowWXAPIFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun createWXAPI(context: Context, appId: String): IWXAPI =
            Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, _ ->
                when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    else -> null
                }
            } as IWXAPI
    }
}

/** The phone is on mobile data, so the app finds the internet. */
fun onMobileData(context: Context) {
    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    val network = ShadowNetwork.newInstance(102)
    val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
    shadowOf(connectivityManager).clearAllNetworks()
    shadowOf(connectivityManager).addNetwork(network, info)
    shadowOf(connectivityManager).setActiveNetworkInfo(info)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities)
}

/**
 * The cloud storage's address for the AWS client: an HTTPS front on this machine (self-signed, trusted by this
 * JVM while open) that passes the S3 requests to the services stand-in; the AWS regions file names it as S3's
 * endpoint, so the client's uploads stay on loopback.
 */
class S3Front(private val target: String) : AutoCloseable {
    private val keyStore = File.createTempFile("s3front", ".p12").apply { delete() }
    private val ssl: SSLContext
    private val server: HttpsServer
    private val regions = File.createTempFile("regions", ".xml")
    private val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    init {
        ProcessBuilder(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", keyStore.path, "-storetype", "PKCS12",
            "-storepass", "standin", "-alias", "s3", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
        ).inheritIO().start().waitFor()
        val store = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, "standin".toCharArray()) } }
        ssl = SSLContext.getInstance("TLS").apply {
            init(
                KeyManagerFactory.getInstance("SunX509").apply { init(store, "standin".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null,
            )
        }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { ex -> ex.use { pass(it) } }
            start()
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        val endpoints = listOf("us-east-1", "ap-northeast-1").joinToString("") {
            "<Region><Name>$it</Name><Endpoint><ServiceName>s3</ServiceName><Http>false</Http><Https>true</Https>" +
                "<Hostname>127.0.0.1:${server.address.port}</Hostname></Endpoint></Region>"
        }
        regions.writeText("<XML><Regions>$endpoints</Regions></XML>")
        System.setProperty(REGIONS_OVERRIDE, regions.path)
    }

    private fun pass(ex: HttpExchange) {
        val connection = URL(target + ex.requestURI.rawPath).openConnection() as HttpURLConnection
        connection.requestMethod = ex.requestMethod
        ex.requestHeaders.filterKeys { it.lowercase() !in setOf("host", "content-length", "connection", "expect") }
            .forEach { (k, v) -> v.forEach { connection.addRequestProperty(k, it) } }
        val body = ex.requestBody.readBytes()
        if (body.isNotEmpty()) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
        }
        val reply = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
        connection.getHeaderField("ETag")?.let { ex.responseHeaders.add("ETag", it) }
        ex.sendResponseHeaders(connection.responseCode, if (reply.isEmpty()) -1 else reply.size.toLong())
        if (reply.isNotEmpty()) ex.responseBody.write(reply)
    }

    override fun close() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        System.clearProperty(REGIONS_OVERRIDE)
        keyStore.delete()
        regions.delete()
    }

    private companion object {
        const val REGIONS_OVERRIDE = "com.amazonaws.regions.RegionUtils.fileOverride"
    }
}
