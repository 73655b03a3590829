/*
 * Builds LocationLiveData from a single location repository. get() resolves the provider and calls
 * newInstance, so each call yields a new object.
 */
package com.galvitro.common.live;

import com.galvitro.di.repository.LocationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationLiveData_Factory implements Factory<LocationLiveData> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  public LocationLiveData_Factory(Provider<LocationRepository> locationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public LocationLiveData get() {
    // The repository is fetched from the provider on each get(), not cached in this factory.
    return newInstance(locationRepositoryProvider.get());
  }

  public static LocationLiveData_Factory create(
      Provider<LocationRepository> locationRepositoryProvider) {
    return new LocationLiveData_Factory(locationRepositoryProvider);
  }

  public static LocationLiveData newInstance(LocationRepository locationRepository) {
    return new LocationLiveData(locationRepository);
  }
}
