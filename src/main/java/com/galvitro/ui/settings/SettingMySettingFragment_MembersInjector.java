/*
 * Fills the shared, toast and firebase repository fields of a SettingMySettingFragment through
 * Dagger's MembersInjector contract. The constructor or create stores the providers once. Each
 * injectMembers call then fetches one value from each provider and passes it to a static setter
 * that assigns the field. The setters are static, so code that already holds a value can set a
 * single field without an injector.
 */
package com.galvitro.ui.settings;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingMySettingFragment_MembersInjector implements MembersInjector<SettingMySettingFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public SettingMySettingFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  public static MembersInjector<SettingMySettingFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new SettingMySettingFragment_MembersInjector(sharedRepositoryProvider, toastRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(SettingMySettingFragment instance) {
    // Values are fetched at call time, not at construction, so injecting the same fragment twice
    // queries every provider again and overwrites all three fields. A provider that throws leaves
    // the fields after it untouched.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  /**
   * No null check is made, so a null value from the provider becomes a null field.
   */
  public static void injectSharedRepository(SettingMySettingFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(SettingMySettingFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectFirebaseRepository(SettingMySettingFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
