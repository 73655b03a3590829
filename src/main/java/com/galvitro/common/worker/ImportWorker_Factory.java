/*
 * Creates ImportWorker by mixing two runtime values, the Context and the WorkerParameters, with
 * three injected repositories for photos, notifications and Firebase. The runtime values come from
 * the assisted factory at the moment WorkManager requests a worker. The repositories are pulled
 * from their providers on each get() call. The result goes through newInstance, which calls the
 * constructor in its parameter order.
 */
package com.galvitro.common.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.NotificationRepository;
import com.galvitro.di.repository.PhotoRepository;

import javax.inject.Provider;

public final class ImportWorker_Factory {
  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public ImportWorker_Factory(Provider<PhotoRepository> photoRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  /**
   * Unlike a plain provider, get() takes the per-run arguments, so each call builds a distinct
   * worker tied to the given parameters.
   */
  public ImportWorker get(Context context, WorkerParameters workerParams) {
    return newInstance(context, workerParams, photoRepositoryProvider.get(), notificationRepositoryProvider.get(), firebaseRepositoryProvider.get());
  }

  public static ImportWorker_Factory create(
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new ImportWorker_Factory(photoRepositoryProvider, notificationRepositoryProvider, firebaseRepositoryProvider);
  }

  /**
   * Takes every dependency explicitly and calls the constructor with no checks, leaving handling
   * of nulls to ImportWorker itself.
   */
  public static ImportWorker newInstance(Context context, WorkerParameters workerParams,
      PhotoRepository photoRepository, NotificationRepository notificationRepository,
      FirebaseRepository firebaseRepository) {
    return new ImportWorker(context, workerParams, photoRepository, notificationRepository, firebaseRepository);
  }
}
