/*
 * Fills the toastRepository and progressRepository fields of a LockDialog from two providers.
 * injectMembers resolves and sets them in a fixed order, toast first and then progress. Each
 * static setter can also be used on its own when a value is already at hand. The two fields are
 * independent, so setting one never touches the other.
 */
package com.galvitro.ui.dialog;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockDialog_MembersInjector implements MembersInjector<LockDialog> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  public LockDialog_MembersInjector(Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  public static MembersInjector<LockDialog> create(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    return new LockDialog_MembersInjector(toastRepositoryProvider, progressRepositoryProvider);
  }

  @Override
  public void injectMembers(LockDialog instance) {
    // Both providers are queried once per injection. Injecting the same dialog again therefore
    // fetches both values afresh and overwrites the fields.
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
  }

  public static void injectToastRepository(LockDialog instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(LockDialog instance,
      ProgressRepository progressRepository) {
    // Plain assignment with no null check; the field must be visible from this package.
    instance.progressRepository = progressRepository;
  }
}
