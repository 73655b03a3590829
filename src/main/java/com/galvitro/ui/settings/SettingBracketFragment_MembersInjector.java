/*
 * Fills three fields of a SettingBracketFragment through Dagger's MembersInjector contract: the
 * shared, toast and progress repositories. The constructor or create stores one provider per
 * field. injectMembers then asks each provider for a value in a fixed order and passes it to a
 * static setter that assigns the field. The static setters can also be called one at a time by
 * code that already holds the values.
 */
package com.galvitro.ui.settings;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingBracketFragment_MembersInjector implements MembersInjector<SettingBracketFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  public SettingBracketFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  public static MembersInjector<SettingBracketFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    return new SettingBracketFragment_MembersInjector(sharedRepositoryProvider, toastRepositoryProvider, progressRepositoryProvider);
  }

  @Override
  public void injectMembers(SettingBracketFragment instance) {
    // Each get() runs at injection time, not when the injector is built, so injecting the same
    // fragment twice asks every provider again. Each field is set before the next provider is
    // asked, so a provider that throws leaves the later fields unset.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
  }

  /**
   * No null check is made, so a null from the provider becomes a null field.
   */
  public static void injectSharedRepository(SettingBracketFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(SettingBracketFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(SettingBracketFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }
}
