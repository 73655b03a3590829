/*
 * Supplies NotificationRepository objects from a Context and an Android NotificationManager. get
 * resolves both providers and newInstance calls the constructor with them.
 */
package com.galvitro.di.repository;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationRepository_Factory implements Factory<NotificationRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationManager> notificationManagerProvider;

  public NotificationRepository_Factory(Provider<Context> contextProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    this.contextProvider = contextProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public NotificationRepository get() {
    // The Context is resolved first, then the NotificationManager. Every call builds a separate
    // NotificationRepository, so any single-instance rule must come from the component that wraps
    // this factory.
    return newInstance(contextProvider.get(), notificationManagerProvider.get());
  }

  public static NotificationRepository_Factory create(Provider<Context> contextProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    return new NotificationRepository_Factory(contextProvider, notificationManagerProvider);
  }

  public static NotificationRepository newInstance(Context context,
      NotificationManager notificationManager) {
    return new NotificationRepository(context, notificationManager);
  }
}
