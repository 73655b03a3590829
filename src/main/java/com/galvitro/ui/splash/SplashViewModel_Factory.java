/*
 * Builds SplashViewModel instances from nine repository providers. The constructor, or the static
 * create, only stores the providers. Each get() call resolves every provider once and passes the
 * results to newInstance, which calls the SplashViewModel constructor directly. newInstance can
 * also be called on its own with repositories that are already resolved, bypassing the providers.
 */
package com.galvitro.ui.splash;

import com.galvitro.di.repository.AgpsRepository;
import com.galvitro.di.repository.MigrateRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.RssRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.TransitionRepository;
import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  /**
   * Each field holds a Provider rather than a repository, so nothing is resolved until get() runs.
   * Every new SplashViewModel receives whatever instances the providers hand out at that moment.
   */
  private final Provider<RssRepository> rssRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<MigrateRepository> migrateRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<TransitionRepository> transitionRepositoryProvider;

  private final Provider<AgpsRepository> agpsRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  /**
   * Stores the providers without calling any of them, so building the factory does not touch the
   * repositories.
   */
  public SplashViewModel_Factory(Provider<RssRepository> rssRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<MigrateRepository> migrateRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<AgpsRepository> agpsRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider) {
    this.rssRepositoryProvider = rssRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.migrateRepositoryProvider = migrateRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.transitionRepositoryProvider = transitionRepositoryProvider;
    this.agpsRepositoryProvider = agpsRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in this order: rss,
    // theta, migrate, shared, wifi, transition, agps, url, network. If one throws, the later
    // providers are never called and no view model is built.
    return newInstance(rssRepositoryProvider.get(), thetaRepositoryProvider.get(), migrateRepositoryProvider.get(), sharedRepositoryProvider.get(), wifiRepositoryProvider.get(), transitionRepositoryProvider.get(), agpsRepositoryProvider.get(), urlRepositoryProvider.get(), networkRepositoryProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static SplashViewModel_Factory create(Provider<RssRepository> rssRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<MigrateRepository> migrateRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<AgpsRepository> agpsRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider) {
    return new SplashViewModel_Factory(rssRepositoryProvider, thetaRepositoryProvider, migrateRepositoryProvider, sharedRepositoryProvider, wifiRepositoryProvider, transitionRepositoryProvider, agpsRepositoryProvider, urlRepositoryProvider, networkRepositoryProvider);
  }

  /**
   * Takes concrete repositories, so a caller that already holds instances can build a
   * SplashViewModel without wrapping them in providers.
   */
  public static SplashViewModel newInstance(RssRepository rssRepository,
      ThetaRepository thetaRepository, MigrateRepository migrateRepository,
      SharedRepository sharedRepository, WifiRepository wifiRepository,
      TransitionRepository transitionRepository, AgpsRepository agpsRepository,
      UrlRepository urlRepository, NetworkRepository networkRepository) {
    // Parameter order follows the SplashViewModel constructor exactly.
    return new SplashViewModel(rssRepository, thetaRepository, migrateRepository, sharedRepository, wifiRepository, transitionRepository, agpsRepository, urlRepository, networkRepository);
  }
}
