/*
 * Fills the four repository fields of a FirmwareDownloadFragment from Dagger providers. The
 * providers are held from construction, and injectMembers asks each one for a value only when a
 * fragment is injected. It then passes each value to a static setter that assigns the matching
 * field directly. The setters also work on their own, setting one field without building this
 * object.
 */
package com.galvitro.ui.firmware;

import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FirmwareDownloadFragment_MembersInjector implements MembersInjector<FirmwareDownloadFragment> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  // Only stores the providers; nothing is fetched here, so building the injector does no work
  // beyond keeping four references.
  public FirmwareDownloadFragment_MembersInjector(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<FirmwareDownloadFragment> create(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new FirmwareDownloadFragment_MembersInjector(toastRepositoryProvider, thetaRepositoryProvider, wifiRepositoryProvider, urlRepositoryProvider);
  }

  @Override
  public void injectMembers(FirmwareDownloadFragment instance) {
    // Values come from the providers at injection time, in this fixed order. Each call to
    // injectMembers asks every provider again, so whether the fragment gets a shared or a fresh
    // repository depends on how each provider is bound.
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectThetaRepository(instance, thetaRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  // Assigns the fragment's field directly, so that field cannot be private; the value is not
  // checked, so passing null leaves the field null.
  public static void injectToastRepository(FirmwareDownloadFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectThetaRepository(FirmwareDownloadFragment instance,
      ThetaRepository thetaRepository) {
    instance.thetaRepository = thetaRepository;
  }

  public static void injectWifiRepository(FirmwareDownloadFragment instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }

  public static void injectUrlRepository(FirmwareDownloadFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
