/*
 * Fills the progressRepository and toastRepository fields of a PluginListFragment. The constructor
 * and create only store one provider per field. injectMembers fetches a value from each provider
 * and passes it to the matching static setter. The setters can also be called on their own with
 * repositories already in hand.
 */
package com.galvitro.ui.plugin;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PluginListFragment_MembersInjector implements MembersInjector<PluginListFragment> {
  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  public PluginListFragment_MembersInjector(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<PluginListFragment> create(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    return new PluginListFragment_MembersInjector(progressRepositoryProvider, toastRepositoryProvider);
  }

  @Override
  public void injectMembers(PluginListFragment instance) {
    // Progress is injected before toast; if progressRepositoryProvider.get throws, toastRepository
    // is never written.
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  public static void injectProgressRepository(PluginListFragment instance,
      ProgressRepository progressRepository) {
    // Direct assignment, so the field cannot be private in PluginListFragment; calling again
    // overwrites the earlier value.
    instance.progressRepository = progressRepository;
  }

  public static void injectToastRepository(PluginListFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
