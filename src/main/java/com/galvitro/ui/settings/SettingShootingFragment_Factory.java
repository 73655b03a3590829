/*
 * Builds a SettingShootingFragment and fills its shared, Moshi and toast repository fields. get()
 * makes a new fragment through newInstance, then reads each stored provider and passes the value
 * to the matching static setter of SettingShootingFragment_MembersInjector, so field assignment
 * lives in one shared place. The constructor and create only store the providers.
 */
package com.galvitro.ui.settings;

import com.galvitro.di.repository.MoshiRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingShootingFragment_Factory implements Factory<SettingShootingFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<MoshiRepository> moshiRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  public SettingShootingFragment_Factory(Provider<SharedRepository> sharedRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.moshiRepositoryProvider = moshiRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  @Override
  public SettingShootingFragment get() {
    // Fields are assigned only after construction, so they are still null inside the fragment's
    // constructor and field initializers.
    SettingShootingFragment instance = newInstance();
    SettingShootingFragment_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
    SettingShootingFragment_MembersInjector.injectMoshiRepository(instance, moshiRepositoryProvider.get());
    SettingShootingFragment_MembersInjector.injectToastRepository(instance, toastRepositoryProvider.get());
    return instance;
  }

  public static SettingShootingFragment_Factory create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    return new SettingShootingFragment_Factory(sharedRepositoryProvider, moshiRepositoryProvider, toastRepositoryProvider);
  }

  /**
   * Returns a fragment with none of its three fields injected. It is used by get() and by any
   * caller that fills the fields another way.
   */
  public static SettingShootingFragment newInstance() {
    return new SettingShootingFragment();
  }
}
