/*
 * Sets a Theta360Fragment's url repository field from a stored Dagger provider. injectMembers
 * calls get() once per injection and assigns the result through a static setter, which needs
 * direct access to the field.
 */
package com.galvitro.ui.web;

import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Theta360Fragment_MembersInjector implements MembersInjector<Theta360Fragment> {
  private final Provider<UrlRepository> urlRepositoryProvider;

  public Theta360Fragment_MembersInjector(Provider<UrlRepository> urlRepositoryProvider) {
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<Theta360Fragment> create(
      Provider<UrlRepository> urlRepositoryProvider) {
    return new Theta360Fragment_MembersInjector(urlRepositoryProvider);
  }

  /**
   * Any exception from get() propagates, and the field is not changed.
   */
  @Override
  public void injectMembers(Theta360Fragment instance) {
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  public static void injectUrlRepository(Theta360Fragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
