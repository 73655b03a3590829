/*
 * Sets a WebFragment's url repository field from a stored Dagger provider. Each injectMembers call
 * fetches a value with get() and writes it straight into the fragment field through the static
 * setter.
 */
package com.galvitro.ui.web;

import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebFragment_MembersInjector implements MembersInjector<WebFragment> {
  private final Provider<UrlRepository> urlRepositoryProvider;

  public WebFragment_MembersInjector(Provider<UrlRepository> urlRepositoryProvider) {
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<WebFragment> create(Provider<UrlRepository> urlRepositoryProvider) {
    return new WebFragment_MembersInjector(urlRepositoryProvider);
  }

  /**
   * The value is fetched on every call, so injecting twice runs get() twice.
   */
  @Override
  public void injectMembers(WebFragment instance) {
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  public static void injectUrlRepository(WebFragment instance, UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
