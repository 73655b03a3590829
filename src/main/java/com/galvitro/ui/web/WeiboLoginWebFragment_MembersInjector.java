/*
 * Sets a WeiboLoginWebFragment's toast repository field from a stored Dagger provider.
 * injectMembers gets one value per call and passes it to a static setter. The setter assigns the
 * field directly, so the field must not be private.
 */
package com.galvitro.ui.web;

import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeiboLoginWebFragment_MembersInjector implements MembersInjector<WeiboLoginWebFragment> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  public WeiboLoginWebFragment_MembersInjector(Provider<ToastRepository> toastRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<WeiboLoginWebFragment> create(
      Provider<ToastRepository> toastRepositoryProvider) {
    return new WeiboLoginWebFragment_MembersInjector(toastRepositoryProvider);
  }

  @Override
  public void injectMembers(WeiboLoginWebFragment instance) {
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  /**
   * Static, so the field can be set without a provider. Whatever is passed, null included, is
   * stored as is.
   */
  public static void injectToastRepository(WeiboLoginWebFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
