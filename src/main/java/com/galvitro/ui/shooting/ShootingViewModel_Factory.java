/*
 * Builds ShootingViewModel instances for Dagger in two phases: constructor injection of ten
 * dependencies, then field injection of two more that belong to LivePreviewViewModel. The
 * constructor and create both take all twelve providers in the same order and only store them.
 * Each get call pulls a value from every provider. The first ten values go positionally through
 * newInstance into the ShootingViewModel constructor. The network and shared repositories are then
 * assigned through LivePreviewViewModel_MembersInjector.
 */
package com.galvitro.ui.shooting;

import android.content.Context;

import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.common.live.LocationLiveData;
import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.PtpipRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.TransitionRepository;
import com.galvitro.di.repository.WebSocketRepository;
import com.galvitro.ui.base.LivePreviewViewModel_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShootingViewModel_Factory implements Factory<ShootingViewModel> {
  /**
   * These first ten providers feed the constructor arguments, listed in the same order as
   * newInstance's parameters.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<TransitionRepository> transitionRepositoryProvider;

  private final Provider<PtpipRepository> ptpipRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<LocationLiveData> locationLiveDataProvider;

  private final Provider<ConnectivityLiveData> connectivityLiveDataProvider;

  private final Provider<WebSocketRepository> webSocketRepositoryProvider;

  /**
   * This and the next provider are not constructor arguments; their values are assigned after
   * construction to fields declared on LivePreviewViewModel.
   */
  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public ShootingViewModel_Factory(Provider<Context> contextProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<PtpipRepository> ptpipRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<LocationLiveData> locationLiveDataProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<WebSocketRepository> webSocketRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.transitionRepositoryProvider = transitionRepositoryProvider;
    this.ptpipRepositoryProvider = ptpipRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.locationLiveDataProvider = locationLiveDataProvider;
    this.connectivityLiveDataProvider = connectivityLiveDataProvider;
    this.webSocketRepositoryProvider = webSocketRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  @Override
  public ShootingViewModel get() {
    // Every provider is queried on each call, so sharing or freshness of each dependency is
    // decided by its provider's scope, not by this factory. The argument order here must follow
    // newInstance's parameter list exactly.
    ShootingViewModel instance = newInstance(contextProvider.get(), thetaRepositoryProvider.get(), photoRepositoryProvider.get(), transitionRepositoryProvider.get(), ptpipRepositoryProvider.get(), bleRepositoryProvider.get(), firebaseRepositoryProvider.get(), locationLiveDataProvider.get(), connectivityLiveDataProvider.get(), webSocketRepositoryProvider.get());
    // Field injection happens only after the constructor returns, so nothing in
    // ShootingViewModel's constructor can see the network or shared repository set by this
    // factory.
    LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, networkRepositoryProvider.get());
    // Runs after the network repository is assigned; a throwing provider here would leave the
    // instance with the network repository set but the shared repository not set by this factory.
    LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
    return instance;
  }

  /**
   * Static entry point that only wraps the providers in a new factory; no provider is called until
   * get runs.
   */
  public static ShootingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<PtpipRepository> ptpipRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<LocationLiveData> locationLiveDataProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<WebSocketRepository> webSocketRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new ShootingViewModel_Factory(contextProvider, thetaRepositoryProvider, photoRepositoryProvider, transitionRepositoryProvider, ptpipRepositoryProvider, bleRepositoryProvider, firebaseRepositoryProvider, locationLiveDataProvider, connectivityLiveDataProvider, webSocketRepositoryProvider, networkRepositoryProvider, sharedRepositoryProvider);
  }

  /**
   * Builds a view model from ready values without using any provider and without field injection,
   * so an instance made only through this method does not get its network or shared repository
   * from here.
   */
  public static ShootingViewModel newInstance(Context context, ThetaRepository thetaRepository,
      PhotoRepository photoRepository, TransitionRepository transitionRepository,
      PtpipRepository ptpipRepository, BleRepository bleRepository,
      FirebaseRepository firebaseRepository, LocationLiveData locationLiveData,
      ConnectivityLiveData connectivityLiveData, WebSocketRepository webSocketRepository) {
    return new ShootingViewModel(context, thetaRepository, photoRepository, transitionRepository, ptpipRepository, bleRepository, firebaseRepository, locationLiveData, connectivityLiveData, webSocketRepository);
  }
}
