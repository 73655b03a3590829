/*
 * Runs the app's jobs end to end through NetworkRepository and the repositories built as the app
 * builds them: connect, shoot, browse and download, delete, settings, plugins, firmware and news.
 * StandIns answers both the camera side and the services side. The camera tests first call
 * connect, which reads the camera's info and stores it in the process-wide ThetaObject. The
 * firmware and news tests talk only to the services. joinCameraWifi shadows the phone's Wi-Fi
 * before the repository is built, and tearDown resets ThetaObject and closes everything the test
 * started.
 */
package com.galvitro.di.repository

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import androidx.preference.PreferenceManager
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galvitro.FlipperInitializer
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.NetworkResult
import com.galvitro.db.ThetaDatabase
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.module.JsonModule
import com.galvitro.di.module.RoomModule
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.FileType
import com.galvitro.thetalibrary.values.FirmwareModelUrls
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.theta.ThetaModel
import javax.net.SocketFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import stubs.StandIns

/**
 * The app's jobs through its repositories, built as their factories build them, against the camera and
 * server stand-ins, with the phone on the camera's Wi-Fi (Robolectric's shadows).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkRepositoryJobTest {
    /**
     * The model value and serial given here are what connect reads back, and the serial also
     * appears in the SSID that joinCameraWifi sets.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private lateinit var context: Context
    private lateinit var moshiRepository: MoshiRepository
    private lateinit var urlRepository: UrlRepository
    private lateinit var repository: NetworkRepository
    private lateinit var info: com.galvitro.thetalibrary.http.response.InfoResponse

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        moshiRepository = MoshiRepository(JsonModule().provideMoshi())
        val sharedRepository = SharedRepository(context, PreferenceManager.getDefaultSharedPreferences(context), moshiRepository)
        urlRepository = UrlRepository(context)
        // joinCameraWifi runs before NetworkRepository is built, and the repository takes the
        // WifiRepository it returns.
        repository = NetworkRepository(context, moshiRepository, sharedRepository, urlRepository, joinCameraWifi(sharedRepository))
    }

    @After
    fun tearDown() {
        // ThetaObject is process-wide, so its info and status are cleared before the next test.
        ThetaObject.clean()
        FlipperInitializer.close()
        standIns.close()
    }

    /** Connect: the camera's info is read, and the app takes it as the connected camera. */
    private suspend fun connect() {
        info = repository.getInfoAsync()!!
        // The rest of each camera test runs with this info and the connected status recorded.
        ThetaObject.setInfoObject(info)
        ThetaObject.setConnectWifiStatus(ConnectWifiStatus.OSC2_CONNECTED)
    }

    @Test
    fun connectReadsTheCamerasInfoAndState() = runBlocking {
        connect()

        assertEquals(ThetaModel.THETA_X.value, info.model)
        assertEquals("10100001", info.serialNumber)
        assertTrue(repository.getStateAsync()!!.state.batteryLevel > 0f)
    }

    @Test
    fun shootTakesAPictureThatTheCameraThenHolds() = runBlocking {
        connect()

        var response = repository.takePictureAsync()!!
        // takePicture may answer inProgress. Its id is then polled every 100 ms until the state
        // changes, and the finished response carries the file URL.
        while (response.state == "inProgress") {
            delay(100)
            response = repository.getStatusAsync(response.id!!)!!
        }

        assertEquals("done", response.state)
        // The camera must then hold exactly that one file.
        assertEquals(listOf(response.results!!.fileUrl), standIns.camera.fileUrls())
    }

    @Test
    fun browseListsTheCamerasFileAndDownloadsIt() = runBlocking {
        connect()
        // pressShutter adds a file on the camera directly, so the list below holds exactly one
        // entry.
        standIns.camera.pressShutter()

        // Starts at index 0 and asks for up to 10 entries, no thumbnail size, with details.
        val entry = repository.getListFilesAsync(FileType.ALL, 0, maxFileCount = 10, maxThumbSize = null, detail = true)!!
            .results!!.entries!!.single()
        // downloadFile returns a flow of steps. Collecting the whole flow performs the download,
        // and the last step must be a success carrying a size.
        val steps = repository.downloadFile(entry.fileUrl!!).toList()

        assertEquals(standIns.camera.fileUrls().single(), entry.fileUrl)
        val done = steps.last() as DownloadResult.Success
        assertTrue(done.fileSize!! > 0)
    }

    @Test
    fun deleteRemovesTheFileFromTheCamera() = runBlocking {
        connect()
        val url = standIns.camera.pressShutter()

        // Deletion takes album entities; entity builds one whose URL is the camera's file.
        val response = repository.deleteAsync(listOf(entity(url)))

        assertEquals("done", response!!.state)
        assertEquals(emptyList<String>(), standIns.camera.fileUrls())
    }

    @Test
    fun settingsSetAnOptionThatIsReadBack() = runBlocking {
        connect()

        // Sets exposure delay to 5, then reads it back by name.
        val set = repository.setOptionsAsync(Options(exposureDelay = 5))
        val got = repository.getOptionsAsync(listOf(OptionsName.EXPOSURE_DELAY))

        assertTrue(set is NetworkResult.Success)
        val options = (got as NetworkResult.Success).commandsResponse.results!!.options!!
        assertEquals(5, options.exposureDelay)
    }

    @Test
    fun pluginsAreListedAndOneIsSetToBoot() = runBlocking {
        connect()
        val plugins = repository.listPlugin()!!.results!!.plugins!!
        // Picks the first plugin that is not set to boot, so the change is visible afterwards.
        val other = plugins.first { it.boot != true }

        repository.setPlugin(other)

        val after = repository.listPlugin()!!.results!!.plugins!!
        // After setPlugin, that plugin alone is marked to boot.
        assertEquals(listOf(other.packageName), after.filter { it.boot == true }.map { it.packageName })
    }

    @Test
    fun firmwareListOfTheModelIsReadAndItsFileDownloaded() = runBlocking {
        val firmwareRepository = FirmwareRepository(context, moshiRepository, urlRepository)
        // The services serve the list at the path of the model's firmware list URL, which is where
        // the repository looks for it.
        val listPath = urlRepository.getFirmListUrl(FirmwareModelUrls.X.serverUrl).toHttpUrl().encodedPath
        // Bytes 0 to 255 repeat, so a shortened or reordered download fails the content check.
        val data = ByteArray(20000) { it.toByte() }
        standIns.services.addFirmware(listPath, "1.20.0", 3, data)

        val firmware = firmwareRepository.getFirmwareList(ThetaModel.THETA_X)!!.firmwares.single()
        // The download goes to the app file fw.bin, which is read back below with openFileInput.
        val steps = repository.downloadFile(urlRepository.getFirmDownloadUrl(firmware.filePath!!), "fw.bin").toList()

        assertEquals("1.20.0", firmware.version)
        assertEquals(data.size.toLong(), firmwareRepository.getFirmwareSize(firmware.filePath!!))
        assertTrue(steps.last() is DownloadResult.Success)
        assertTrue(data.contentEquals(context.openFileInput("fw.bin").use { it.readBytes() }))
    }

    @Test
    fun newsFeedIsFetchedAndStored() = runBlocking {
        // News is stored in a separate in-memory database, which is closed at the end.
        val database = Room.inMemoryDatabaseBuilder(context, ThetaDatabase::class.java).build()
        standIns.services.addNews("New firmware", important = true)

        // getNewsAsync returns true after fetching the feed. The single stored item keeps its
        // title and important flag.
        assertTrue(RssRepository(database.rssDao(), repository).getNewsAsync())
        val stored = database.rssDao().findAll().single()
        assertEquals("New firmware", stored.title)
        assertTrue(stored.important)
        database.close()
    }

    private fun entity(url: String) = ThetaEntity(
        null, "10100001", 0, 0f, null, url.substringAfterLast('/'), null, null, null, null, url,
        0, null, null, false, false, null, "", false, null, null, null
    )

    private fun joinCameraWifi(sharedRepository: SharedRepository): WifiRepository {
        val wifiManager = context.getSystemService(WifiManager::class.java)!!
        wifiManager.setWifiEnabled(true)
        val wifiInfo = ShadowWifiInfo.newInstance()
        // WifiInfo SSIDs carry double quotes, in the form the platform reports them.
        shadowOf(wifiInfo).setSSID("\"THETAYR10100001.OSC\"")
        shadowOf(wifiManager).setConnectionInfo(wifiInfo)
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
        val network = ShadowNetwork.newInstance(101)
        // The network opens sockets with the default factory, so requests bound to it reach the
        // local services.
        shadowOf(network).setSocketFactory(SocketFactory.getDefault())
        // Removing the default networks leaves the camera Wi-Fi as the only network, marked
        // connected and given Wi-Fi transport below.
        shadowOf(connectivityManager).clearAllNetworks()
        shadowOf(connectivityManager).addNetwork(
            network,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities)
        // currentNetwork is set directly to the shadowed network.
        return WifiRepository(wifiManager, connectivityManager, sharedRepository).apply { currentNetwork = network }
    }
}
