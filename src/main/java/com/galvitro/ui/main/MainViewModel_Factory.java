/*
 * Builds MainViewModel instances from a Context, a ConnectivityLiveData and thirteen repositories.
 * The constructor and create only store one Provider per dependency. Each get call resolves all
 * fifteen and passes them to newInstance, which calls the MainViewModel constructor with the same
 * argument order. Whether two view models share a dependency depends on that dependency's binding.
 * For example, an unscoped ToastRepository binding gives each new view model its own
 * ToastRepository, while a singleton-scoped one gives every view model the same instance.
 */
package com.galvitro.ui.main;

import android.content.Context;

import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.di.repository.AgpsRepository;
import com.galvitro.di.repository.DisconnectRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.FirmwareRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.NotificationRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.PtpipRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.TransitionRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * One provider per constructor parameter, fifteen in all, held for the factory's lifetime and
   * read only inside get.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ConnectivityLiveData> connectivityLiveDataProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<TransitionRepository> transitionRepositoryProvider;

  private final Provider<FirmwareRepository> firmwareRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<DisconnectRepository> disconnectRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<AgpsRepository> agpsRepositoryProvider;

  private final Provider<PtpipRepository> ptpipRepositoryProvider;

  /**
   * Stores the providers and fetches nothing, so building the factory creates no repositories and
   * touches no Context.
   */
  public MainViewModel_Factory(Provider<Context> contextProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<FirmwareRepository> firmwareRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<DisconnectRepository> disconnectRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<AgpsRepository> agpsRepositoryProvider,
      Provider<PtpipRepository> ptpipRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.connectivityLiveDataProvider = connectivityLiveDataProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.transitionRepositoryProvider = transitionRepositoryProvider;
    this.firmwareRepositoryProvider = firmwareRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.disconnectRepositoryProvider = disconnectRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.agpsRepositoryProvider = agpsRepositoryProvider;
    this.ptpipRepositoryProvider = ptpipRepositoryProvider;
  }

  /**
   * Creates a new MainViewModel on every call. This factory keeps no instance between calls.
   */
  @Override
  public MainViewModel get() {
    // Java evaluates the fifteen provider calls left to right, from context to ptpipRepository. If
    // any get throws, no MainViewModel is built, though the providers already called have produced
    // their instances.
    return newInstance(contextProvider.get(), connectivityLiveDataProvider.get(), thetaRepositoryProvider.get(), photoRepositoryProvider.get(), networkRepositoryProvider.get(), sharedRepositoryProvider.get(), notificationRepositoryProvider.get(), transitionRepositoryProvider.get(), firmwareRepositoryProvider.get(), wifiRepositoryProvider.get(), disconnectRepositoryProvider.get(), firebaseRepositoryProvider.get(), toastRepositoryProvider.get(), agpsRepositoryProvider.get(), ptpipRepositoryProvider.get());
  }

  /**
   * Same effect as the constructor. The fifteen arguments keep the constructor's order, and
   * swapping two of different types would not compile.
   */
  public static MainViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<FirmwareRepository> firmwareRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<DisconnectRepository> disconnectRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<AgpsRepository> agpsRepositoryProvider,
      Provider<PtpipRepository> ptpipRepositoryProvider) {
    return new MainViewModel_Factory(contextProvider, connectivityLiveDataProvider, thetaRepositoryProvider, photoRepositoryProvider, networkRepositoryProvider, sharedRepositoryProvider, notificationRepositoryProvider, transitionRepositoryProvider, firmwareRepositoryProvider, wifiRepositoryProvider, disconnectRepositoryProvider, firebaseRepositoryProvider, toastRepositoryProvider, agpsRepositoryProvider, ptpipRepositoryProvider);
  }

  /**
   * Takes ready instances instead of providers, so a caller that already holds all fifteen
   * dependencies can build the view model without any provider. Nothing here checks for null; each
   * argument goes to the constructor as is.
   */
  public static MainViewModel newInstance(Context context,
      ConnectivityLiveData connectivityLiveData, ThetaRepository thetaRepository,
      PhotoRepository photoRepository, NetworkRepository networkRepository,
      SharedRepository sharedRepository, NotificationRepository notificationRepository,
      TransitionRepository transitionRepository, FirmwareRepository firmwareRepository,
      WifiRepository wifiRepository, DisconnectRepository disconnectRepository,
      FirebaseRepository firebaseRepository, ToastRepository toastRepository,
      AgpsRepository agpsRepository, PtpipRepository ptpipRepository) {
    // The argument order here must follow the MainViewModel constructor's parameter list.
    return new MainViewModel(context, connectivityLiveData, thetaRepository, photoRepository, networkRepository, sharedRepository, notificationRepository, transitionRepository, firmwareRepository, wifiRepository, disconnectRepository, firebaseRepository, toastRepository, agpsRepository, ptpipRepository);
  }
}
