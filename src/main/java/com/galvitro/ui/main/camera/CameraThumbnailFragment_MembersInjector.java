/*
 * Fills six repository fields of an existing CameraThumbnailFragment, including a network
 * repository and a storage repository. injectMembers pulls one value from each stored Provider and
 * passes it to the static setter for that field, which assigns it directly. The fragment's fields
 * must therefore be visible in this package and keep the names written here.
 */
package com.galvitro.ui.main.camera;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.StorageRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraThumbnailFragment_MembersInjector implements MembersInjector<CameraThumbnailFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  /**
   * This provider and its setter use the spelling fireBase, and the setter writes
   * instance.fireBaseRepository, so the fragment field must keep that exact name.
   */
  private final Provider<FirebaseRepository> fireBaseRepositoryProvider;

  /**
   * Stores the six providers without calling them. A null provider only fails, with a
   * NullPointerException, once injectMembers uses it.
   */
  public CameraThumbnailFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<FirebaseRepository> fireBaseRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.fireBaseRepositoryProvider = fireBaseRepositoryProvider;
  }

  /**
   * Forwards its arguments unchanged and in the same order, and exposes the result only as
   * MembersInjector<CameraThumbnailFragment>.
   */
  public static MembersInjector<CameraThumbnailFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<FirebaseRepository> fireBaseRepositoryProvider) {
    return new CameraThumbnailFragment_MembersInjector(sharedRepositoryProvider, toastRepositoryProvider, progressRepositoryProvider, networkRepositoryProvider, storageRepositoryProvider, fireBaseRepositoryProvider);
  }

  @Override
  public void injectMembers(CameraThumbnailFragment instance) {
    // Fields are set in declaration order, shared repository first and Firebase last. Repeated
    // calls overwrite every field with whatever the providers return at that time, and a provider
    // that throws leaves the later fields untouched.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectNetworkRepository(instance, networkRepositoryProvider.get());
    injectStorageRepository(instance, storageRepositoryProvider.get());
    injectFireBaseRepository(instance, fireBaseRepositoryProvider.get());
  }

  /**
   * Each setter is a bare assignment: null values are stored as given, and a null instance raises
   * NullPointerException.
   */
  public static void injectSharedRepository(CameraThumbnailFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(CameraThumbnailFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(CameraThumbnailFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectNetworkRepository(CameraThumbnailFragment instance,
      NetworkRepository networkRepository) {
    instance.networkRepository = networkRepository;
  }

  public static void injectStorageRepository(CameraThumbnailFragment instance,
      StorageRepository storageRepository) {
    instance.storageRepository = storageRepository;
  }

  /**
   * Like the other setters, this can be called on its own to set just this one field without
   * running the rest of injectMembers.
   */
  public static void injectFireBaseRepository(CameraThumbnailFragment instance,
      FirebaseRepository fireBaseRepository) {
    instance.fireBaseRepository = fireBaseRepository;
  }
}
