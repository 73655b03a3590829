/*
 * Builds the ConnectivityLiveData from five dependencies: the Wi-Fi and connectivity managers plus
 * the disconnect, Wi-Fi and location repositories. get fetches them from their providers,
 * provideConnectivityLiveData passes them to the module method and rejects a null result, and
 * create is the static way to build the factory from the module and the providers.
 */
package com.galvitro.di.module;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.di.repository.DisconnectRepository;
import com.galvitro.di.repository.LocationRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideConnectivityLiveData: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideConnectivityLiveDataFactory implements Factory<ConnectivityLiveData> {
  private final AppModule module;

  /**
   * The five providers are stored, not resolved, so no dependency is built until get runs.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<DisconnectRepository> disconnectRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public AppModule_ProvideConnectivityLiveDataFactory(AppModule module, Provider<WifiManager> wifiManagerProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<DisconnectRepository> disconnectRepositoryProvider, Provider<WifiRepository> wifiRepositoryProvider, Provider<LocationRepository> locationRepositoryProvider) {
    this.module = module;
    this.wifiManagerProvider = wifiManagerProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.disconnectRepositoryProvider = disconnectRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public ConnectivityLiveData get() {
    // Java evaluates the five get calls left to right, so the dependencies are built in parameter
    // order, Wi-Fi manager first and location repository last, before the module method runs. If
    // any provider throws, the module method is never called.
    return provideConnectivityLiveData(module, wifiManagerProvider.get(), connectivityManagerProvider.get(), disconnectRepositoryProvider.get(), wifiRepositoryProvider.get(), locationRepositoryProvider.get());
  }

  /**
   * Takes the same arguments as the constructor and does nothing else.
   */
  public static AppModule_ProvideConnectivityLiveDataFactory create(AppModule module, Provider<WifiManager> wifiManagerProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<DisconnectRepository> disconnectRepositoryProvider, Provider<WifiRepository> wifiRepositoryProvider, Provider<LocationRepository> locationRepositoryProvider) {
    return new AppModule_ProvideConnectivityLiveDataFactory(module, wifiManagerProvider, connectivityManagerProvider, disconnectRepositoryProvider, wifiRepositoryProvider, locationRepositoryProvider);
  }

  /**
   * Callers can pass already-built instances here to skip the providers; a null return from the
   * module method raises a NullPointerException.
   */
  public static ConnectivityLiveData provideConnectivityLiveData(AppModule instance, WifiManager wifiManager, ConnectivityManager connectivityManager, DisconnectRepository disconnectRepository, WifiRepository wifiRepository, LocationRepository locationRepository) {
    return Preconditions.checkNotNullFromProvides(instance.provideConnectivityLiveData(wifiManager, connectivityManager, disconnectRepository, wifiRepository, locationRepository));
  }
}
