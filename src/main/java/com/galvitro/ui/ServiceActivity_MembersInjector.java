/*
 * Fills a ServiceActivity's sharedRepository field from a Provider kept since construction;
 * injectMembers fetches the value, and the static setter writes it.
 */
package com.galvitro.ui;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServiceActivity_MembersInjector implements MembersInjector<ServiceActivity> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public ServiceActivity_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<ServiceActivity> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new ServiceActivity_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(ServiceActivity instance) {
    // A new get() call is made on each injection, so whether activities share one repository is up
    // to the provider.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(ServiceActivity instance,
      SharedRepository sharedRepository) {
    // This is a direct assignment with no null check, and the field must be visible within this
    // package.
    instance.sharedRepository = sharedRepository;
  }
}
