/*
 * Builds a SettingsViewModel from twelve providers in two stages. get() first resolves ten
 * providers and passes their values to the ViewModel's constructor through newInstance. It then
 * resolves the network and shared repositories and sets them as fields through the static setters
 * of LivePreviewViewModel_MembersInjector. Those two fields are set there rather than through the
 * constructor, so a change to them is made in that injector, not here. create and the constructor
 * only store the providers, and nothing is resolved until get() runs.
 */
package com.galvitro.ui.settings;

import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.di.repository.AgpsRepository;
import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.MoshiRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.PtpipRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.TransitionRepository;
import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WebSocketRepository;
import com.galvitro.ui.base.LivePreviewViewModel_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * There is one provider per dependency, twelve in all. The first ten feed the constructor and
   * the last two feed field injection, in the order get() uses them.
   */
  private final Provider<ConnectivityLiveData> connectivityLiveDataProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<TransitionRepository> transitionRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<MoshiRepository> moshiRepositoryProvider;

  private final Provider<PtpipRepository> ptpipRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<AgpsRepository> agpsRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  private final Provider<WebSocketRepository> webSocketRepositoryProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public SettingsViewModel_Factory(Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<PtpipRepository> ptpipRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<AgpsRepository> agpsRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<WebSocketRepository> webSocketRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.connectivityLiveDataProvider = connectivityLiveDataProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.transitionRepositoryProvider = transitionRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.moshiRepositoryProvider = moshiRepositoryProvider;
    this.ptpipRepositoryProvider = ptpipRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.agpsRepositoryProvider = agpsRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
    this.webSocketRepositoryProvider = webSocketRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  /**
   * Each call makes a new SettingsViewModel. Whether its dependencies are shared between calls
   * depends only on what the providers return.
   */
  @Override
  public SettingsViewModel get() {
    // Java evaluates the arguments left to right, in the order of the constructor's parameters.
    // All ten are fetched before the object exists, so a provider that throws means no ViewModel
    // is built at all.
    SettingsViewModel instance = newInstance(connectivityLiveDataProvider.get(), thetaRepositoryProvider.get(), transitionRepositoryProvider.get(), bleRepositoryProvider.get(), moshiRepositoryProvider.get(), ptpipRepositoryProvider.get(), firebaseRepositoryProvider.get(), agpsRepositoryProvider.get(), urlRepositoryProvider.get(), webSocketRepositoryProvider.get());
    // Field injection happens only after the constructor returns, so the network and shared
    // repositories are still null while the constructor and any initializers run, and code there
    // cannot use them.
    LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, networkRepositoryProvider.get());
    LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
    return instance;
  }

  /**
   * Does the same as the constructor: it stores the twelve providers without calling any of them,
   * so building the factory resolves no dependency.
   */
  public static SettingsViewModel_Factory create(
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<PtpipRepository> ptpipRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<AgpsRepository> agpsRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<WebSocketRepository> webSocketRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new SettingsViewModel_Factory(connectivityLiveDataProvider, thetaRepositoryProvider, transitionRepositoryProvider, bleRepositoryProvider, moshiRepositoryProvider, ptpipRepositoryProvider, firebaseRepositoryProvider, agpsRepositoryProvider, urlRepositoryProvider, webSocketRepositoryProvider, networkRepositoryProvider, sharedRepositoryProvider);
  }

  /**
   * Lets a caller build the ViewModel from ready values and no providers. The result lacks the
   * network and shared repositories until they are set separately, as get() does right after this
   * call.
   */
  public static SettingsViewModel newInstance(ConnectivityLiveData connectivityLiveData,
      ThetaRepository thetaRepository, TransitionRepository transitionRepository,
      BleRepository bleRepository, MoshiRepository moshiRepository,
      PtpipRepository ptpipRepository, FirebaseRepository firebaseRepository,
      AgpsRepository agpsRepository, UrlRepository urlRepository,
      WebSocketRepository webSocketRepository) {
    return new SettingsViewModel(connectivityLiveData, thetaRepository, transitionRepository, bleRepository, moshiRepository, ptpipRepository, firebaseRepository, agpsRepository, urlRepository, webSocketRepository);
  }
}
