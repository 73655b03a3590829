/*
 * Sets an AppVersionFragment's toastRepository field. The provider is kept at construction and
 * resolved inside injectMembers, which writes the result through the static injectToastRepository.
 */
package com.galvitro.ui.version;

import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppVersionFragment_MembersInjector implements MembersInjector<AppVersionFragment> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  public AppVersionFragment_MembersInjector(Provider<ToastRepository> toastRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<AppVersionFragment> create(
      Provider<ToastRepository> toastRepositoryProvider) {
    return new AppVersionFragment_MembersInjector(toastRepositoryProvider);
  }

  @Override
  public void injectMembers(AppVersionFragment instance) {
    // The provider is resolved inside each call, so injecting two fragments asks it twice.
    // injectToastRepository can also be called directly with an existing instance.
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  public static void injectToastRepository(AppVersionFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
