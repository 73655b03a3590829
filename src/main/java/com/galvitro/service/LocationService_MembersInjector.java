/*
 * Gives a LocationService that already exists its location, theta and notification repositories,
 * implementing Dagger's MembersInjector. The three Providers are stored at construction and read
 * only inside injectMembers. Each fetched value goes to a static setter that writes the service's
 * field directly, so those fields must be reachable from this package.
 */
package com.galvitro.service;

import com.galvitro.di.repository.LocationRepository;
import com.galvitro.di.repository.NotificationRepository;
import com.galvitro.di.repository.ThetaRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocationService_MembersInjector implements MembersInjector<LocationService> {
  // None of these providers is read until injectMembers runs.
  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public LocationService_MembersInjector(Provider<LocationRepository> locationRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  // Static route to the constructor; the three provider types all differ, so their order is
  // checked at compile time.
  public static MembersInjector<LocationService> create(
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new LocationService_MembersInjector(locationRepositoryProvider, thetaRepositoryProvider, notificationRepositoryProvider);
  }

  @Override
  public void injectMembers(LocationService instance) {
    // Each call fetches anew from every provider. A throw from thetaRepositoryProvider, for
    // example, leaves locationRepository set and notificationRepository untouched.
    injectLocationRepository(instance, locationRepositoryProvider.get());
    injectThetaRepository(instance, thetaRepositoryProvider.get());
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
  }

  public static void injectLocationRepository(LocationService instance,
      LocationRepository locationRepository) {
    instance.locationRepository = locationRepository;
  }

  // Plain assignment without checks; it can also be called alone to replace one field.
  public static void injectThetaRepository(LocationService instance,
      ThetaRepository thetaRepository) {
    instance.thetaRepository = thetaRepository;
  }

  public static void injectNotificationRepository(LocationService instance,
      NotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }
}
