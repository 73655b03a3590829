/*
 * Injects a ParameterView's sharedRepository field. The provider kept at construction is resolved
 * on each injectMembers call, and the result is written through the static injectSharedRepository.
 */
package com.galvitro.ui.view;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParameterView_MembersInjector implements MembersInjector<ParameterView> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public ParameterView_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<ParameterView> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new ParameterView_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(ParameterView instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(ParameterView instance,
      SharedRepository sharedRepository) {
    // Overwrites any value already in the field, so injecting twice replaces the first repository
    // with the second.
    instance.sharedRepository = sharedRepository;
  }
}
