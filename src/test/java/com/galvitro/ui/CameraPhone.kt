/*
 * Builds the app's repository graph by hand, on in-memory Room databases and on a Wi-Fi network
 * faked through Robolectric shadows. The properties initialise top to bottom, each feeding later
 * constructors, so moving one above what it uses hands a not-yet-set field to a constructor.
 * connect marks the camera on the local server as connected, await drives the main looper while
 * polling a condition, and close clears the shared camera state and both databases. The
 * companion's helpers work without an instance: they reset ThetaObject, fake joining or leaving a
 * network, and launch the app through Phone.
 */
package com.galvitro.ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.location.LocationManager
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galvitro.ThetaApplication
import com.galvitro.db.ThetaDatabase
import com.galvitro.db.V2Database
import com.galvitro.di.module.AppModule
import com.galvitro.di.module.JsonModule
import com.galvitro.di.module.RoomModule
import com.galvitro.di.repository.AgpsRepository
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.DisconnectRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.LocationRepository
import com.galvitro.di.repository.MigrateRepository
import com.galvitro.di.repository.MoshiRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.PtpipRepository
import com.galvitro.di.repository.RssRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.TransitionRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WebSocketRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.start.Phone
import com.galvitro.thetalibrary.values.ConnectBleStatus
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import javax.net.SocketFactory
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/**
 * The repositories the view models are built from, made as the app's Hilt component makes them, with the
 * phone on the camera's Wi-Fi (Robolectric's shadows) and in-memory databases. Start the stand-ins first.
 */
class CameraPhone {
    /**
     * This block comes first in the class, so the camera state left in ThetaObject is reset before
     * any repository below is constructed.
     */
    init {
        forgetCamera()
    }

    val context: Context = ApplicationProvider.getApplicationContext()
    private val appModule = AppModule()
    private val roomModule = RoomModule()
    /**
     * Each instance gets its own empty in-memory databases, which are discarded when close shuts
     * them.
     */
    val thetaDatabase = Room.inMemoryDatabaseBuilder(context, ThetaDatabase::class.java).build()
    private val v2Database = Room.inMemoryDatabaseBuilder(context, V2Database::class.java).build()
    val moshiRepository = MoshiRepository(JsonModule().provideMoshi())
    val sharedRepository = SharedRepository(context, appModule.provideSharedPreferences(context), moshiRepository)
    val urlRepository = UrlRepository(context)
    /**
     * Built before NetworkRepository and the rest because they take it as an argument. It is
     * already bound to the faked camera network.
     */
    val wifiRepository = joinCameraWifi()
    val networkRepository = NetworkRepository(context, moshiRepository, sharedRepository, urlRepository, wifiRepository)
    /**
     * The !! throws at construction if the platform returns no BluetoothManager.
     */
    val bleRepository = BleRepository(context, context.getSystemService(BluetoothManager::class.java)!!, sharedRepository)
    val ptpipRepository = PtpipRepository(wifiRepository)
    val firebaseRepository = FirebaseRepository(appModule.provideFirebaseAnalytics(), sharedRepository)
    val disconnectRepository = DisconnectRepository(ptpipRepository, bleRepository)
    val thetaRepository = ThetaRepository(
        appModule.provideLocationManager(context), networkRepository, bleRepository, disconnectRepository,
        wifiRepository, ptpipRepository, firebaseRepository, sharedRepository
    )
    val transitionRepository = TransitionRepository(networkRepository, thetaRepository, ptpipRepository, sharedRepository)
    val rssRepository = RssRepository(roomModule.provideRssDao(thetaDatabase), networkRepository)
    val agpsRepository = AgpsRepository(context, sharedRepository, wifiRepository)
    val webSocketRepository = WebSocketRepository(moshiRepository, sharedRepository, wifiRepository)
    /**
     * The StorageRepository is made inline and is kept only inside PhotoRepository.
     */
    val photoRepository = PhotoRepository(
        context, appModule.provideContentResolver(context), sharedRepository,
        StorageRepository(context, appModule.provideContentResolver(context), appModule.provideStorageManager(context), sharedRepository),
        roomModule.provideThetaDao(thetaDatabase)
    )
    val migrateRepository = MigrateRepository(context, sharedRepository, photoRepository, moshiRepository, roomModule.provideV2Dao(v2Database))
    val locationRepository = LocationRepository(context, appModule.provideFusedLocationProviderClient(context))
    val locationLiveData = appModule.provideFusedLocationLiveData(locationRepository)
    /**
     * Built last because it needs disconnectRepository, wifiRepository and locationRepository from
     * above.
     */
    val connectivityLiveData = appModule.provideConnectivityLiveData(
        appModule.provideWifiManager(context), appModule.provideConnectivityManager(context),
        disconnectRepository, wifiRepository, locationRepository
    )

    /** Connect: the camera's info is read, and the app takes it as the connected camera. */
    fun connect() = runBlocking {
        // Needs the camera server running: the !! throws if getInfoAsync returns null. The Wi-Fi
        // status is set to OSC2_CONNECTED only after the info is stored.
        ThetaObject.setInfoObject(networkRepository.getInfoAsync()!!)
        ThetaObject.setConnectWifiStatus(ConnectWifiStatus.OSC2_CONNECTED)
    }

    /** Runs the main looper until [done] holds (the view models post from their coroutines). */
    fun <T> await(done: () -> T?): T {
        // Runs up to 200 rounds, each draining the main looper, checking done and sleeping 50 ms,
        // so it gives up after about 10 seconds. Because repeat is inline, the return leaves await
        // with the first non-null value.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    fun close() {
        // ThetaObject is process-wide, so it is cleared here as well as at construction.
        ThetaObject.clean()
        thetaDatabase.close()
        v2Database.close()
    }

    /**
     * Calls the companion's joinCameraWifi with its default ssid and keeps the resulting Network
     * as the repository's currentNetwork.
     */
    private fun joinCameraWifi(): WifiRepository =
        WifiRepository(context.getSystemService(WifiManager::class.java)!!, context.getSystemService(ConnectivityManager::class.java)!!, sharedRepository)
            .apply { currentNetwork = joinCameraWifi(context) }

    companion object {
        /** The camera state is the process's: an earlier test's connection must not carry over. */
        fun forgetCamera() {
            ThetaObject.clean()
            ThetaObject.setConnectWifiStatus(ConnectWifiStatus.DISCONNECTED)
            ThetaObject.setConnectBleStatus(ConnectBleStatus.DISCONNECTED)
        }

        /** Puts the phone on the camera's Wi-Fi [ssid] (Robolectric's shadows) and returns that network. */
        fun joinCameraWifi(context: Context, ssid: String = "THETAYR10100001.OSC"): Network {
            val wifiManager = context.getSystemService(WifiManager::class.java)!!
            // Wi-Fi is enabled first. The connection info is then set with the ssid and a
            // COMPLETED supplicant state, which reads as a finished association.
            wifiManager.setWifiEnabled(true)
            val wifiInfo = ShadowWifiInfo.newInstance()
            shadowOf(wifiInfo).setSSID(ssid) // the shadow quotes it, as the system does
            shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED)
            shadowOf(wifiManager).setConnectionInfo(wifiInfo)
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
            val network = ShadowNetwork.newInstance(101)
            // Gives the Network the JVM's default socket factory, so sockets made through it are
            // plain JVM sockets.
            shadowOf(network).setSocketFactory(SocketFactory.getDefault())
            // Earlier networks are dropped first, so this is the only network the manager knows
            // about.
            shadowOf(connectivityManager).clearAllNetworks()
            // Registered as a connected, available TYPE_WIFI network; a WIFI transport capability
            // is added next.
            shadowOf(connectivityManager).addNetwork(
                network,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            )
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities)
            return network
        }

        /**
         * Launches the app as a phone whose user agreed to the terms, allowed location and Bluetooth, turned
         * GPS on and registered the camera [ssid] before, and that is on that camera's Wi-Fi: the system
         * announces the network once the app listens for it. Returns the phone with the screen settled.
         */
        fun launchOnCameraWifi(app: ThetaApplication, ssid: String = "THETAYR10100001.OSC", password: String = "10100001"): Phone {
            // Starts from a disconnected camera. It then stores the agreed-terms preference and
            // the ssid with its password as the camera connected before.
            forgetCamera()
            app.sharedRepository.saveTermOfServicePreference(1)
            app.sharedRepository.saveConnectedTheta(ssid, password)
            shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
            )
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            val network = joinCameraWifi(app, ssid)
            val phone = Phone(app)
            phone.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            // The announcement must come after start: networkCallbacks holds only callbacks
            // already registered, so announcing before the app registers would reach no one.
            announce(app, network)
            phone.settle()
            return phone
        }

        /** The phone is on the Wi-Fi [ssid] (not a camera's) with a good signal. */
        fun onWifi(context: Context, ssid: String) {
            // Only the connection info and capabilities change: the ssid gets a -50 RSSI, and a
            // WIFI transport is set on whatever network is already active. No new Network is
            // added.
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).setSSID(ssid)
            shadowOf(info).setRssi(-50)
            shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        }

        /** The system tells the app's registered network callbacks that [network] is available. */
        fun announce(context: Context, network: Network) {
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
            // Calls onAvailable once on each callback registered at this moment; callbacks
            // registered later will not hear of it.
            shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(network) }
        }
    }
}
