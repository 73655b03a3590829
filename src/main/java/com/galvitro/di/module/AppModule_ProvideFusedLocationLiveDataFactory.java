/*
 * Creates the LocationLiveData from a LocationRepository: get resolves the repository from its
 * provider and hands it to the module, and the static method checks that the module did not return
 * null. Unlike the Context-based factories here, its one dependency is an app repository rather
 * than a Context.
 */
package com.galvitro.di.module;

import com.galvitro.common.live.LocationLiveData;
import com.galvitro.di.repository.LocationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideFusedLocationLiveData: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideFusedLocationLiveDataFactory implements Factory<LocationLiveData> {
  private final AppModule module;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public AppModule_ProvideFusedLocationLiveDataFactory(AppModule module, Provider<LocationRepository> locationRepositoryProvider) {
    this.module = module;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public LocationLiveData get() {
    // The repository is requested again on every get; nothing is kept between calls.
    return provideFusedLocationLiveData(module, locationRepositoryProvider.get());
  }

  public static AppModule_ProvideFusedLocationLiveDataFactory create(AppModule module, Provider<LocationRepository> locationRepositoryProvider) {
    return new AppModule_ProvideFusedLocationLiveDataFactory(module, locationRepositoryProvider);
  }

  public static LocationLiveData provideFusedLocationLiveData(AppModule instance, LocationRepository locationRepository) {
    // Throws a NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideFusedLocationLiveData(locationRepository));
  }
}
