/*
 * Fills four repository fields of a PluginRunningFragment: URL, Wi-Fi, Firebase and progress. The
 * constructor and create keep one provider per field without calling them. injectMembers fetches a
 * value from each provider in a fixed order and hands it to the matching static setter. Each
 * setter only assigns, so it can be called alone to place a single repository, for example when a
 * caller already holds one.
 */
package com.galvitro.ui.plugin;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PluginRunningFragment_MembersInjector implements MembersInjector<PluginRunningFragment> {
  private final Provider<UrlRepository> urlRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  /**
   * Providers are only stored here, so building this injector creates no repository.
   */
  public PluginRunningFragment_MembersInjector(Provider<UrlRepository> urlRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.urlRepositoryProvider = urlRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  public static MembersInjector<PluginRunningFragment> create(
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    return new PluginRunningFragment_MembersInjector(urlRepositoryProvider, wifiRepositoryProvider, firebaseRepositoryProvider, progressRepositoryProvider);
  }

  @Override
  public void injectMembers(PluginRunningFragment instance) {
    // The order is url, wifi, firebase, progress; if one get throws, the fields before it are
    // already written and the ones after it stay unset.
    injectUrlRepository(instance, urlRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
  }

  public static void injectUrlRepository(PluginRunningFragment instance,
      UrlRepository urlRepository) {
    // Each setter overwrites its field unconditionally, so running injectMembers twice replaces
    // all four values with whatever the providers return next.
    instance.urlRepository = urlRepository;
  }

  public static void injectWifiRepository(PluginRunningFragment instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }

  public static void injectFirebaseRepository(PluginRunningFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }

  public static void injectProgressRepository(PluginRunningFragment instance,
      ProgressRepository progressRepository) {
    // Like the other setters, this needs progressRepository to be non-private in
    // PluginRunningFragment.
    instance.progressRepository = progressRepository;
  }
}
