/*
 * Fills seven fields of a NewSelectConnectionConnectFragment from seven javax.inject Providers
 * held by this MembersInjector. The constructor and create only store the providers. Nothing is
 * fetched until injectMembers, which calls get on each provider in turn and passes each result to
 * the matching static setter. The setters write the fragment's fields directly, so those fields
 * must be reachable from this package and cannot be private.
 */
package com.galvitro.ui.connection;

import android.net.wifi.WifiManager;

import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewSelectConnectionConnectFragment_MembersInjector implements MembersInjector<NewSelectConnectionConnectFragment> {
  /**
   * Kept unresolved. get is called once per injectMembers call, so whether each call yields a
   * shared or a new WifiManager is up to the Provider, not this class.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  /**
   * Stores the providers as given, with no null check. A null provider only shows up later, as a
   * NullPointerException inside injectMembers when its get is reached.
   */
  public NewSelectConnectionConnectFragment_MembersInjector(
      Provider<WifiManager> wifiManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  /**
   * Static factory that builds the same object as the constructor but returns it as the
   * MembersInjector interface, so callers see only injectMembers.
   */
  public static MembersInjector<NewSelectConnectionConnectFragment> create(
      Provider<WifiManager> wifiManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider
  ) {
    return new NewSelectConnectionConnectFragment_MembersInjector(wifiManagerProvider, sharedRepositoryProvider, progressRepositoryProvider, bleRepositoryProvider, toastRepositoryProvider, urlRepositoryProvider, firebaseRepositoryProvider);
  }

  /**
   * Assigns fields in a fixed order, from wifiManager through firebaseRepository. If one get
   * throws, the fields before it are already set and those after it keep their old values. Calling
   * this again on the same fragment overwrites all seven fields with fresh get results.
   */
  @Override
  public void injectMembers(NewSelectConnectionConnectFragment instance) {
    injectWifiManager(instance, wifiManagerProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  /**
   * Assigns one field and does nothing else, so it can be called on its own to set a single
   * dependency without any Provider. A null argument is stored as is.
   */
  public static void injectWifiManager(NewSelectConnectionConnectFragment instance,
      WifiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  public static void injectSharedRepository(NewSelectConnectionConnectFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectProgressRepository(NewSelectConnectionConnectFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectBleRepository(NewSelectConnectionConnectFragment instance,
      BleRepository bleRepository) {
    instance.bleRepository = bleRepository;
  }

  public static void injectToastRepository(NewSelectConnectionConnectFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectUrlRepository(NewSelectConnectionConnectFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }

  /**
   * Last in the injectMembers order, so it runs only after the six earlier gets have all returned
   * without throwing.
   */
  public static void injectFirebaseRepository(NewSelectConnectionConnectFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
