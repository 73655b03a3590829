/*
 * Sets the progressRepository field on a PluginLicenseFragment. The constructor and create keep a
 * Provider without calling it. Each injectMembers call fetches one ProgressRepository and passes
 * it to the static setter. Other code can call the setter alone with an instance it already holds.
 */
package com.galvitro.ui.license;

import com.galvitro.di.repository.ProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PluginLicenseFragment_MembersInjector implements MembersInjector<PluginLicenseFragment> {
  private final Provider<ProgressRepository> progressRepositoryProvider;

  public PluginLicenseFragment_MembersInjector(
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  public static MembersInjector<PluginLicenseFragment> create(
      Provider<ProgressRepository> progressRepositoryProvider) {
    return new PluginLicenseFragment_MembersInjector(progressRepositoryProvider);
  }

  @Override
  public void injectMembers(PluginLicenseFragment instance) {
    injectProgressRepository(instance, progressRepositoryProvider.get());
  }

  public static void injectProgressRepository(PluginLicenseFragment instance,
      ProgressRepository progressRepository) {
    // Writes the field directly with no null check, so the field must be visible from this
    // package.
    instance.progressRepository = progressRepository;
  }
}
