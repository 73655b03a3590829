/*
 * Sets the notificationRepository field of a ThetaConnectionForegroundService that already exists,
 * implementing Dagger's MembersInjector. The Provider is stored when the injector is built, and is
 * read once for each injectMembers call.
 */
package com.galvitro.service;

import com.galvitro.di.repository.NotificationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ThetaConnectionForegroundService_MembersInjector implements MembersInjector<ThetaConnectionForegroundService> {
  // Stored only; it is not called before injection.
  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public ThetaConnectionForegroundService_MembersInjector(
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  public static MembersInjector<ThetaConnectionForegroundService> create(
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new ThetaConnectionForegroundService_MembersInjector(notificationRepositoryProvider);
  }

  @Override
  public void injectMembers(ThetaConnectionForegroundService instance) {
    // The value comes from a fresh provider call each time, so repeated injection may replace the
    // earlier object.
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
  }

  // Static, so a caller with a ready NotificationRepository can assign it without an injector;
  // null is written as given.
  public static void injectNotificationRepository(ThetaConnectionForegroundService instance,
      NotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }
}
