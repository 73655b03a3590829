/*
 * Fills the urlRepository field of a ServiceFragment through Dagger's MembersInjector contract.
 * create or the constructor stores the provider, and each injectMembers call takes one
 * UrlRepository from it and passes it to the static setter.
 */
package com.galvitro.ui.service;

import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServiceFragment_MembersInjector implements MembersInjector<ServiceFragment> {
  private final Provider<UrlRepository> urlRepositoryProvider;

  public ServiceFragment_MembersInjector(Provider<UrlRepository> urlRepositoryProvider) {
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<ServiceFragment> create(
      Provider<UrlRepository> urlRepositoryProvider) {
    return new ServiceFragment_MembersInjector(urlRepositoryProvider);
  }

  @Override
  public void injectMembers(ServiceFragment instance) {
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * The setter writes the field directly, so that field must be visible to this package. Because
   * it is static, code that already holds a UrlRepository can call it without an injector
   * instance.
   */
  public static void injectUrlRepository(ServiceFragment instance, UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
