/*
 * Fills the shared, Moshi and toast repository fields of an existing SettingShootingFragment
 * through Dagger's MembersInjector contract. The constructor or create keeps one provider per
 * field. injectMembers fetches a value from each provider in order and passes it to a static
 * setter. SettingShootingFragment_Factory calls the same setters after building a fragment, so
 * both ways of filling the fragment share this one assignment code.
 */
package com.galvitro.ui.settings;

import com.galvitro.di.repository.MoshiRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingShootingFragment_MembersInjector implements MembersInjector<SettingShootingFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<MoshiRepository> moshiRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  public SettingShootingFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.moshiRepositoryProvider = moshiRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<SettingShootingFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    return new SettingShootingFragment_MembersInjector(sharedRepositoryProvider, moshiRepositoryProvider, toastRepositoryProvider);
  }

  @Override
  public void injectMembers(SettingShootingFragment instance) {
    // The order is shared, Moshi, then toast. A provider that throws stops the sequence and leaves
    // the later fields as they were.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectMoshiRepository(instance, moshiRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  /**
   * The setter is static and keeps no state, so callers need no injector instance. A null argument
   * is stored as is.
   */
  public static void injectSharedRepository(SettingShootingFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectMoshiRepository(SettingShootingFragment instance,
      MoshiRepository moshiRepository) {
    instance.moshiRepository = moshiRepository;
  }

  public static void injectToastRepository(SettingShootingFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
