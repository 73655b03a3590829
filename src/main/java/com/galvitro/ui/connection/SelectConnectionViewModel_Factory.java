/*
 * Builds SelectConnectionViewModel instances for Dagger. The factory holds one javax.inject
 * Provider per constructor argument and pulls a fresh value from each whenever get() is called.
 * create() wires the eleven providers into a factory, get() resolves them, and newInstance() makes
 * the actual constructor call. A caller that already holds every dependency can therefore skip the
 * providers entirely. The only state the factory keeps is the provider references, which are fixed
 * when it is built.
 */
package com.galvitro.ui.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.TransitionRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectConnectionViewModel_Factory implements Factory<SelectConnectionViewModel> {
  /**
   * The eleven providers below map one to one, in order, onto the view model's constructor
   * parameters. They are final and never reassigned, so a factory always resolves the same
   * bindings.
   */
  private final Provider<Context> contextProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<NsdManager> nsdManagerProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<TransitionRepository> transitionRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<ConnectivityLiveData> connectivityLiveDataProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is created until get()
   * runs. A null provider is accepted here and would only throw when get() dereferences it.
   */
  public SelectConnectionViewModel_Factory(Provider<Context> contextProvider,
      Provider<WifiManager> wifiManagerProvider, Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NsdManager> nsdManagerProvider, Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider) {
    this.contextProvider = contextProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.nsdManagerProvider = nsdManagerProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.transitionRepositoryProvider = transitionRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.connectivityLiveDataProvider = connectivityLiveDataProvider;
  }

  @Override
  public SelectConnectionViewModel get() {
    // Each provider is asked once per call, left to right in parameter order, and a new view model
    // is built every time. Whether the repositories handed in are shared or fresh depends on how
    // those providers are bound, not on this factory.
    return newInstance(contextProvider.get(), wifiManagerProvider.get(), connectivityManagerProvider.get(), nsdManagerProvider.get(), thetaRepositoryProvider.get(), wifiRepositoryProvider.get(), sharedRepositoryProvider.get(), transitionRepositoryProvider.get(), bleRepositoryProvider.get(), firebaseRepositoryProvider.get(), connectivityLiveDataProvider.get());
  }

  /**
   * Static counterpart of the constructor: each call returns a new factory and nothing is cached.
   */
  public static SelectConnectionViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WifiManager> wifiManagerProvider, Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NsdManager> nsdManagerProvider, Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider) {
    return new SelectConnectionViewModel_Factory(contextProvider, wifiManagerProvider, connectivityManagerProvider, nsdManagerProvider, thetaRepositoryProvider, wifiRepositoryProvider, sharedRepositoryProvider, transitionRepositoryProvider, bleRepositoryProvider, firebaseRepositoryProvider, connectivityLiveDataProvider);
  }

  /**
   * Calls the view model constructor directly with already resolved values, so a caller holding
   * them needs no providers. All eleven values are passed by position, so this order must track
   * the constructor's parameter list.
   */
  public static SelectConnectionViewModel newInstance(Context context, WifiManager wifiManager,
      ConnectivityManager connectivityManager, NsdManager nsdManager,
      ThetaRepository thetaRepository, WifiRepository wifiRepository,
      SharedRepository sharedRepository, TransitionRepository transitionRepository,
      BleRepository bleRepository, FirebaseRepository firebaseRepository,
      ConnectivityLiveData connectivityLiveData) {
    return new SelectConnectionViewModel(context, wifiManager, connectivityManager, nsdManager, thetaRepository, wifiRepository, sharedRepository, transitionRepository, bleRepository, firebaseRepository, connectivityLiveData);
  }
}
