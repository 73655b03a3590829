/*
 * Fills the sharedRepository field of an AnimationMessageDialog. The single provider is queried
 * inside injectMembers, so every injection fetches a value anew. The static injectSharedRepository
 * lets a caller set the field from a value it already holds.
 */
package com.galvitro.ui.dialog;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnimationMessageDialog_MembersInjector implements MembersInjector<AnimationMessageDialog> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public AnimationMessageDialog_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<AnimationMessageDialog> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new AnimationMessageDialog_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(AnimationMessageDialog instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(AnimationMessageDialog instance,
      SharedRepository sharedRepository) {
    // Direct assignment, so the field must be at least package-visible. A null argument is stored
    // as is.
    instance.sharedRepository = sharedRepository;
  }
}
