/*
 * Sets four repository fields on a BleAutoConnectionService that already exists, implementing
 * Dagger's MembersInjector. The constructor and create only store one Provider per field.
 * injectMembers then asks each provider for a value and passes it to the matching static setter,
 * which assigns the field. No provider is read before injection, so creating this injector has no
 * effect on the repositories.
 */
package com.galvitro.service;

import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.LocationRepository;
import com.galvitro.di.repository.NotificationRepository;
import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BleAutoConnectionService_MembersInjector implements MembersInjector<BleAutoConnectionService> {
  // One provider per target field. The fields are final, so the set of sources is fixed once the
  // injector is built.
  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  // Only stores the providers and calls none of them, so this constructor cannot fail because of a
  // dependency.
  public BleAutoConnectionService_MembersInjector(
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  // Same result as the constructor, with the arguments in the same order: location, BLE, shared,
  // notification. All four types differ, so swapping two of them fails to compile.
  public static MembersInjector<BleAutoConnectionService> create(
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new BleAutoConnectionService_MembersInjector(locationRepositoryProvider, bleRepositoryProvider, sharedRepositoryProvider, notificationRepositoryProvider);
  }

  @Override
  public void injectMembers(BleAutoConnectionService instance) {
    // The fields are set in this order. If a provider throws, the fields set before it keep their
    // new values and the later ones stay as they were.
    injectLocationRepository(instance, locationRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
  }

  // Each static setter only performs the assignment, with no null check, so a null argument leaves
  // the field null.
  public static void injectLocationRepository(BleAutoConnectionService instance,
      LocationRepository locationRepository) {
    instance.locationRepository = locationRepository;
  }

  public static void injectBleRepository(BleAutoConnectionService instance,
      BleRepository bleRepository) {
    instance.bleRepository = bleRepository;
  }

  public static void injectSharedRepository(BleAutoConnectionService instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectNotificationRepository(BleAutoConnectionService instance,
      NotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }
}
