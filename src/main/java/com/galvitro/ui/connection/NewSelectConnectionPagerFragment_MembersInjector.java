/*
 * Sets six dependencies of a NewSelectConnectionPagerFragment, each from its own Provider. The
 * constructor and create only keep the providers. injectMembers calls get on each one in a fixed
 * order and passes each value to a static setter that assigns the fragment's field directly. It
 * covers the same fields as the connect fragment's injector except firebaseRepository, which is
 * never set here.
 */
package com.galvitro.ui.connection;

import android.net.wifi.WifiManager;

import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewSelectConnectionPagerFragment_MembersInjector implements MembersInjector<NewSelectConnectionPagerFragment> {
  /**
   * Resolved only inside injectMembers, once per call. Sharing of the WifiManager between
   * fragments depends on the Provider supplied.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  /**
   * Keeps references to the providers without calling get, so building this object never creates
   * any dependency.
   */
  public NewSelectConnectionPagerFragment_MembersInjector(Provider<WifiManager> wifiManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<NewSelectConnectionPagerFragment> create(
      Provider<WifiManager> wifiManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new NewSelectConnectionPagerFragment_MembersInjector(wifiManagerProvider, sharedRepositoryProvider, progressRepositoryProvider, bleRepositoryProvider, toastRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Order is wifiManager, sharedRepository, progressRepository, bleRepository, toastRepository,
   * urlRepository. A failing get stops the sequence there, leaving the fragment partly filled. A
   * second call replaces all six fields.
   */
  @Override
  public void injectMembers(NewSelectConnectionPagerFragment instance) {
    injectWifiManager(instance, wifiManagerProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * Plain field assignment with no null check. It is usable alone to set one field without
   * building the whole injector.
   */
  public static void injectWifiManager(NewSelectConnectionPagerFragment instance,
      WifiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  public static void injectSharedRepository(NewSelectConnectionPagerFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectProgressRepository(NewSelectConnectionPagerFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectBleRepository(NewSelectConnectionPagerFragment instance,
      BleRepository bleRepository) {
    instance.bleRepository = bleRepository;
  }

  public static void injectToastRepository(NewSelectConnectionPagerFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  /**
   * Final step of injectMembers. It runs only if all five earlier gets succeeded.
   */
  public static void injectUrlRepository(NewSelectConnectionPagerFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
