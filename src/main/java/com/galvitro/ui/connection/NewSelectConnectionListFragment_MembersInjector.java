/*
 * Fills four fields of a NewSelectConnectionListFragment: sharedRepository, progressRepository,
 * toastRepository and urlRepository. The values come from Providers given to the constructor or to
 * create. injectMembers resolves each Provider with get and hands the value to a static setter
 * that writes the field directly, so those fields need package access. Every other injector in
 * this package also sets a WifiManager, but this one does not.
 */
package com.galvitro.ui.connection;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewSelectConnectionListFragment_MembersInjector implements MembersInjector<NewSelectConnectionListFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  /**
   * Only stores the providers. None is asked for a value until injectMembers runs.
   */
  public NewSelectConnectionListFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  public static MembersInjector<NewSelectConnectionListFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new NewSelectConnectionListFragment_MembersInjector(sharedRepositoryProvider, progressRepositoryProvider, toastRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Calls get once per provider on every call, in field order. An exception from one get leaves
   * the fields after it untouched.
   */
  @Override
  public void injectMembers(NewSelectConnectionListFragment instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  public static void injectSharedRepository(NewSelectConnectionListFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectProgressRepository(NewSelectConnectionListFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectToastRepository(NewSelectConnectionListFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  /**
   * Writes urlRepository directly with no check, so passing null replaces whatever value the
   * fragment held.
   */
  public static void injectUrlRepository(NewSelectConnectionListFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
