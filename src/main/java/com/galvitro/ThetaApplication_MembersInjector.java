/*
 * Sets the three injected fields of ThetaApplication (worker factory, connectivity live data and
 * shared repository) with values taken from Dagger providers. injectMembers takes one value from
 * each provider in a fixed order and passes it to a static setter. A caller that already holds the
 * values can call the setters directly. The setters write the fields straight, so those fields
 * must be visible from this package.
 */
package com.galvitro;

import androidx.hilt.work.HiltWorkerFactory;

import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThetaApplication_MembersInjector implements MembersInjector<ThetaApplication> {
  /**
   * Each provider is asked once per injectMembers call; whether that returns a shared or a new
   * object depends on how the binding is scoped.
   */
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<ConnectivityLiveData> connectivityLiveDataProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public ThetaApplication_MembersInjector(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.connectivityLiveDataProvider = connectivityLiveDataProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<ThetaApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new ThetaApplication_MembersInjector(workerFactoryProvider, connectivityLiveDataProvider, sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(ThetaApplication instance) {
    // If a get() call throws, the fields set before it stay set and the later fields stay
    // unchanged.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectConnectivityLiveData(instance, connectivityLiveDataProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectWorkerFactory(ThetaApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectConnectivityLiveData(ThetaApplication instance,
      ConnectivityLiveData connectivityLiveData) {
    instance.connectivityLiveData = connectivityLiveData;
  }

  /**
   * No null check is made here, so a null argument leaves the field null.
   */
  public static void injectSharedRepository(ThetaApplication instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }
}
