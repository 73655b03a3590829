/*
 * Injects a SettingsActivity with a ToastRepository and a ProgressRepository, each drawn from its
 * own Provider captured at construction. injectMembers fetches from the toast provider first, then
 * from the progress provider, and writes each value through a static setter. Other code can also
 * call those setters directly with instances it already holds.
 */
package com.galvitro.ui;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  public SettingsActivity_MembersInjector(Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    // Static shortcut for the constructor, with the providers in the same order: toast, then
    // progress.
    return new SettingsActivity_MembersInjector(toastRepositoryProvider, progressRepositoryProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // The toast value is fetched and stored before the progress provider is asked. If that second
    // get() throws, the toast field stays assigned.
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
  }

  public static void injectToastRepository(SettingsActivity instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(SettingsActivity instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }
}
