/*
 * Sets the shareRepository field of a ShareDialog. injectMembers asks the provider for a value on
 * each call and hands it to the static setter. That setter also accepts a value supplied directly.
 */
package com.galvitro.ui.dialog;

import com.galvitro.di.repository.ShareRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareDialog_MembersInjector implements MembersInjector<ShareDialog> {
  private final Provider<ShareRepository> shareRepositoryProvider;

  public ShareDialog_MembersInjector(Provider<ShareRepository> shareRepositoryProvider) {
    this.shareRepositoryProvider = shareRepositoryProvider;
  }

  public static MembersInjector<ShareDialog> create(
      Provider<ShareRepository> shareRepositoryProvider) {
    return new ShareDialog_MembersInjector(shareRepositoryProvider);
  }

  @Override
  public void injectMembers(ShareDialog instance) {
    injectShareRepository(instance, shareRepositoryProvider.get());
  }

  public static void injectShareRepository(ShareDialog instance,
      ShareRepository shareRepository) {
    // Direct field write: a repeat call replaces the value, and null is stored unchecked.
    instance.shareRepository = shareRepository;
  }
}
