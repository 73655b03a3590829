/*
 * Fills a NewSelectConnectionSelectRegisterFragment with a WifiManager and five repositories taken
 * from Providers. Construction only stores the providers, and values are pulled by injectMembers.
 * injectMembers calls get on each provider once and assigns the result through a static setter
 * that writes the fragment's field directly. Because of that, the fields must be visible within
 * this package. The six fields match those of the pager fragment's injector.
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

public final class NewSelectConnectionSelectRegisterFragment_MembersInjector implements MembersInjector<NewSelectConnectionSelectRegisterFragment> {
  /**
   * Not resolved at construction. Each injectMembers call asks it for a value again.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  /**
   * Stores each provider unchanged. A null provider is accepted here and fails only when
   * injectMembers calls get on it.
   */
  public NewSelectConnectionSelectRegisterFragment_MembersInjector(
      Provider<WifiManager> wifiManagerProvider,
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

  /**
   * Equivalent to calling the constructor, but typed as MembersInjector so callers depend only on
   * that interface.
   */
  public static MembersInjector<NewSelectConnectionSelectRegisterFragment> create(
      Provider<WifiManager> wifiManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new NewSelectConnectionSelectRegisterFragment_MembersInjector(wifiManagerProvider, sharedRepositoryProvider, progressRepositoryProvider, bleRepositoryProvider, toastRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Runs the six assignments in a fixed order, ending with urlRepository. If a get throws, the
   * earlier fields stay assigned and the later ones keep their previous values. Repeating the call
   * overwrites every field.
   */
  @Override
  public void injectMembers(NewSelectConnectionSelectRegisterFragment instance) {
    injectWifiManager(instance, wifiManagerProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * Assigns the field and nothing more. A null argument is stored, and the setter can be used
   * alone without any Provider.
   */
  public static void injectWifiManager(NewSelectConnectionSelectRegisterFragment instance,
      WifiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  public static void injectSharedRepository(NewSelectConnectionSelectRegisterFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectProgressRepository(NewSelectConnectionSelectRegisterFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectBleRepository(NewSelectConnectionSelectRegisterFragment instance,
      BleRepository bleRepository) {
    instance.bleRepository = bleRepository;
  }

  public static void injectToastRepository(NewSelectConnectionSelectRegisterFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  /**
   * Last assignment in injectMembers, so it is reached only after every earlier get has returned.
   */
  public static void injectUrlRepository(NewSelectConnectionSelectRegisterFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
