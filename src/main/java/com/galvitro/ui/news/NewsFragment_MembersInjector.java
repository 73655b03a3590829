/*
 * Sets the urlRepository field of a NewsFragment. injectMembers asks the stored provider for a
 * UrlRepository on each call and passes it to the static setter, which callers can also use
 * directly with a repository they already hold.
 */
package com.galvitro.ui.news;

import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsFragment_MembersInjector implements MembersInjector<NewsFragment> {
  private final Provider<UrlRepository> urlRepositoryProvider;

  public NewsFragment_MembersInjector(Provider<UrlRepository> urlRepositoryProvider) {
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<NewsFragment> create(
      Provider<UrlRepository> urlRepositoryProvider) {
    return new NewsFragment_MembersInjector(urlRepositoryProvider);
  }

  @Override
  public void injectMembers(NewsFragment instance) {
    // The provider is asked on every injection, so whether fragments share one repository depends
    // on how that provider is scoped.
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * A plain field write, so urlRepository cannot be private in NewsFragment; a null argument is
   * stored as is.
   */
  public static void injectUrlRepository(NewsFragment instance, UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
