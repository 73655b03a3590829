/*
 * Fills the progressRepository and toastRepository fields of a PluginFragment. The constructor and
 * create only store one provider per field. injectMembers asks each provider for a value and hands
 * it to the matching static setter. The setters can also be called alone with repositories the
 * caller already has.
 */
package com.galvitro.ui.plugin;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PluginFragment_MembersInjector implements MembersInjector<PluginFragment> {
  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  public PluginFragment_MembersInjector(Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<PluginFragment> create(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    return new PluginFragment_MembersInjector(progressRepositoryProvider, toastRepositoryProvider);
  }

  @Override
  public void injectMembers(PluginFragment instance) {
    // Progress is set before toast; if the first get throws, toastRepository stays unset.
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  public static void injectProgressRepository(PluginFragment instance,
      ProgressRepository progressRepository) {
    // Plain field writes, so neither field can be private in PluginFragment; a null argument is
    // stored unchanged.
    instance.progressRepository = progressRepository;
  }

  public static void injectToastRepository(PluginFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
