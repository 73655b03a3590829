/*
 * Supplies a SplashActivity with four repositories (disconnect, shared, Firebase and Wifi), each
 * from a Provider captured at construction. injectMembers asks each provider in turn and writes
 * the value through a matching public static setter, which can also be called alone with a ready
 * instance. The injector holds only the four providers, so one instance can inject any number of
 * activities.
 */
package com.galvitro.ui;

import com.galvitro.di.repository.DisconnectRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DisconnectRepository> disconnectRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  public SplashActivity_MembersInjector(
      Provider<DisconnectRepository> disconnectRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    // Stores references only; no provider is queried until injectMembers runs.
    this.disconnectRepositoryProvider = disconnectRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<DisconnectRepository> disconnectRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    return new SplashActivity_MembersInjector(disconnectRepositoryProvider, sharedRepositoryProvider, firebaseRepositoryProvider, wifiRepositoryProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The disconnect field is filled first and Wifi last. An exception from a later get() leaves
    // the earlier fields already assigned.
    injectDisconnectRepository(instance, disconnectRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
  }

  public static void injectDisconnectRepository(SplashActivity instance,
      DisconnectRepository disconnectRepository) {
    // This is a direct assignment without a null check, and the target field must be reachable
    // from this package.
    instance.disconnectRepository = disconnectRepository;
  }

  public static void injectSharedRepository(SplashActivity instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectFirebaseRepository(SplashActivity instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }

  public static void injectWifiRepository(SplashActivity instance,
      WifiRepository wifiRepository) {
    // Same pattern as the other setters; injecting again replaces the previous Wifi value.
    instance.wifiRepository = wifiRepository;
  }
}
