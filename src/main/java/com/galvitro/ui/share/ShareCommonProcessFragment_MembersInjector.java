/*
 * Fills three fields of a ShareCommonProcessFragment from Dagger providers: the toast, shared and
 * progress repositories. create or the constructor keeps the providers. injectMembers reads each
 * provider once and forwards the value to a public static setter that assigns the field on the
 * fragment.
 */
package com.galvitro.ui.share;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareCommonProcessFragment_MembersInjector implements MembersInjector<ShareCommonProcessFragment> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  /**
   * Providers are stored but not called here, so building this injector creates no dependencies.
   */
  public ShareCommonProcessFragment_MembersInjector(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  /**
   * Takes the same arguments as the constructor, in the same order.
   */
  public static MembersInjector<ShareCommonProcessFragment> create(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    return new ShareCommonProcessFragment_MembersInjector(toastRepositoryProvider, sharedRepositoryProvider, progressRepositoryProvider);
  }

  /**
   * Fetches toast, then shared, then progress. A failing provider stops the sequence, so the later
   * fields keep their prior values.
   */
  @Override
  public void injectMembers(ShareCommonProcessFragment instance) {
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
  }

  /**
   * Direct field writes mean the fragment's fields must not be private, and no null check guards
   * the value.
   */
  public static void injectToastRepository(ShareCommonProcessFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectSharedRepository(ShareCommonProcessFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectProgressRepository(ShareCommonProcessFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }
}
