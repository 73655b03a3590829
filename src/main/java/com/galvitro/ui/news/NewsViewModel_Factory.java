/*
 * Builds NewsViewModel instances: get pulls an RssRepository from the stored provider and passes
 * it to newInstance, which calls the constructor.
 */
package com.galvitro.ui.news;

import com.galvitro.di.repository.RssRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsViewModel_Factory implements Factory<NewsViewModel> {
  private final Provider<RssRepository> rssRepositoryProvider;

  public NewsViewModel_Factory(Provider<RssRepository> rssRepositoryProvider) {
    this.rssRepositoryProvider = rssRepositoryProvider;
  }

  @Override
  public NewsViewModel get() {
    // Nothing is cached here, so each call constructs a new NewsViewModel.
    return newInstance(rssRepositoryProvider.get());
  }

  public static NewsViewModel_Factory create(Provider<RssRepository> rssRepositoryProvider) {
    return new NewsViewModel_Factory(rssRepositoryProvider);
  }

  /**
   * Static path for callers that already hold an RssRepository and need no provider.
   */
  public static NewsViewModel newInstance(RssRepository rssRepository) {
    return new NewsViewModel(rssRepository);
  }
}
