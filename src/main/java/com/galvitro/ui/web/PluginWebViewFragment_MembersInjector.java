/*
 * Fills a PluginWebViewFragment's wifi and url repository fields from Dagger providers. The
 * providers are kept, and injectMembers draws one value from each per call. Each value is passed
 * to a static setter that assigns the fragment field directly, which requires those fields to be
 * non-private.
 */
package com.galvitro.ui.web;

import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PluginWebViewFragment_MembersInjector implements MembersInjector<PluginWebViewFragment> {
  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  public PluginWebViewFragment_MembersInjector(Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<PluginWebViewFragment> create(
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new PluginWebViewFragment_MembersInjector(wifiRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Wifi is set before url. A get() that throws on url leaves wifi already assigned.
   */
  @Override
  public void injectMembers(PluginWebViewFragment instance) {
    injectWifiRepository(instance, wifiRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * Static, so a caller can set this field without an injector instance. No null check is made.
   */
  public static void injectWifiRepository(PluginWebViewFragment instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }

  public static void injectUrlRepository(PluginWebViewFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
