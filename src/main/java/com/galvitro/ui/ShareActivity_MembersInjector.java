/*
 * Sets a ShareActivity's toastRepository field from a Provider captured at construction; create is
 * a static shortcut for the constructor.
 */
package com.galvitro.ui;

import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareActivity_MembersInjector implements MembersInjector<ShareActivity> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  public ShareActivity_MembersInjector(Provider<ToastRepository> toastRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<ShareActivity> create(
      Provider<ToastRepository> toastRepositoryProvider) {
    return new ShareActivity_MembersInjector(toastRepositoryProvider);
  }

  @Override
  public void injectMembers(ShareActivity instance) {
    // Each injection makes its own get() call, so injecting the same activity again replaces the
    // field with whatever the provider returns then.
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  public static void injectToastRepository(ShareActivity instance, ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
