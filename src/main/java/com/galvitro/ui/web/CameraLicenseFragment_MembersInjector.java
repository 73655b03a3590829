/*
 * Fills a CameraLicenseFragment's three repository fields from Dagger providers. The constructor
 * or create stores the providers. injectMembers then asks each provider for a value and hands it
 * to the matching static setter. Each setter writes the fragment field directly, so those fields
 * cannot be private.
 */
package com.galvitro.ui.web;

import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraLicenseFragment_MembersInjector implements MembersInjector<CameraLicenseFragment> {
  /**
   * Providers are kept instead of values, so get() is called again on every injectMembers call.
   */
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  public CameraLicenseFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<CameraLicenseFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new CameraLicenseFragment_MembersInjector(sharedRepositoryProvider, wifiRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Fields are filled in a fixed order: shared, then wifi, then url. If a get() throws, fields
   * assigned earlier keep their new values and later ones are left untouched.
   */
  @Override
  public void injectMembers(CameraLicenseFragment instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * These setters are static, so one field can be set on a fragment without building an injector.
   * None of them checks for null.
   */
  public static void injectSharedRepository(CameraLicenseFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectWifiRepository(CameraLicenseFragment instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }

  public static void injectUrlRepository(CameraLicenseFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
