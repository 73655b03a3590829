/*
 * Registers app-wide bindings in Hilt's singleton component, so each provider runs at most once
 * per process and every injection point shares its result. Platform services come from the
 * application context through ContextCompat.getSystemService. The location client, analytics and
 * default preferences come from their library entry points. The two LiveData wrappers and the scan
 * receiver are built from managers provided here plus repositories that Hilt creates through their
 * injected constructors, so those are resolved before these methods run.
 */
package com.galvitro.di.module

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.os.storage.StorageManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvitro.common.live.ConnectivityLiveData
import com.galvitro.common.live.LocationLiveData
import com.galvitro.di.repository.DisconnectRepository
import com.galvitro.di.repository.LocationRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.receiver.WifiScanReceiver

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class AppModule {

    /**
     * Uses the application context, so the singleton client holds no reference to any activity.
     */
    @Singleton
    @Provides
    fun provideFusedLocationProviderClient(@ApplicationContext context: Context): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Hilt takes both managers from providers in this module and the three repositories from their
     * own constructors, so every observer shares one ConnectivityLiveData wired to the same
     * instances.
     */
    @Singleton
    @Provides
    fun provideConnectivityLiveData(
        wifiManager: WifiManager,
        connectivityManager: ConnectivityManager,
        disconnectRepository: DisconnectRepository,
        wifiRepository: WifiRepository,
        locationRepository: LocationRepository
    ): ConnectivityLiveData = ConnectivityLiveData(
        wifiManager, connectivityManager, disconnectRepository, wifiRepository, locationRepository
    )

    /**
     * Bound to the plain BroadcastReceiver type, so any site injecting a BroadcastReceiver gets
     * this one WifiScanReceiver, and a second BroadcastReceiver binding in this component would
     * clash.
     */
    @Singleton
    @Provides
    fun provideWifiScanReceiver(wifiManager: WifiManager): BroadcastReceiver = WifiScanReceiver(wifiManager)

    /**
     * Receives the same singleton LocationRepository that ConnectivityLiveData gets, so both
     * wrappers read one repository instance.
     */
    @Singleton
    @Provides
    fun provideFusedLocationLiveData(
        locationRepository: LocationRepository
    ): LocationLiveData = LocationLiveData(locationRepository)

    /**
     * Returns the default preferences file that androidx preference screens also write, so values
     * saved there are read back through this instance.
     */
    @Singleton
    @Provides
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    @Singleton
    @Provides
    fun provideAssetManager(@ApplicationContext context: Context): AssetManager =
        context.resources.assets

    @Singleton
    @Provides
    fun provideContentResolver(@ApplicationContext context: Context): ContentResolver =
        context.contentResolver

    /**
     * Takes no arguments because Firebase.analytics resolves the default Firebase app on its own.
     */
    @Singleton
    @Provides
    fun provideFirebaseAnalytics(): FirebaseAnalytics = Firebase.analytics

    /**
     * From here down each service lookup is forced non-null with !!, so a service the device lacks
     * throws NullPointerException when the binding is first injected, not later at a call site.
     */
    @Singleton
    @Provides
    fun provideWifiManager(@ApplicationContext context: Context): WifiManager =
        ContextCompat.getSystemService(context, WifiManager::class.java)!!

    @Singleton
    @Provides
    fun provideConnectivityManager(@ApplicationContext context: Context): ConnectivityManager =
        ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!

    @Singleton
    @Provides
    fun provideStorageManager(@ApplicationContext context: Context): StorageManager =
        ContextCompat.getSystemService(context, StorageManager::class.java)!!

    @Singleton
    @Provides
    fun provideNotificationManager(@ApplicationContext context: Context): NotificationManager =
        ContextCompat.getSystemService(context, NotificationManager::class.java)!!

    @Singleton
    @Provides
    fun provideLocationManager(@ApplicationContext context: Context): LocationManager =
        ContextCompat.getSystemService(context, LocationManager::class.java)!!

    @Singleton
    @Provides
    fun provideInputMethodManager(@ApplicationContext context: Context): InputMethodManager =
        ContextCompat.getSystemService(context, InputMethodManager::class.java)!!

    @Singleton
    @Provides
    fun provideAudioManager(@ApplicationContext context: Context): AudioManager =
        ContextCompat.getSystemService(context, AudioManager::class.java)!!

    @Singleton
    @Provides
    fun provideBluetoothManager(@ApplicationContext context: Context): BluetoothManager =
        ContextCompat.getSystemService(context, BluetoothManager::class.java)!!

    @Singleton
    @Provides
    fun provideNsdManager(@ApplicationContext context: Context): NsdManager =
        ContextCompat.getSystemService(context, NsdManager::class.java)!!
}
