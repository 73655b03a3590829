/*
 * Sets the progressRepository field on a LicenseFragment. The constructor and create only store a
 * Provider. Each injectMembers call asks that provider for a ProgressRepository and passes it to
 * the static setter. Other code can also call the setter directly with an instance it already has.
 */
package com.galvitro.ui.license;

import com.galvitro.di.repository.ProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LicenseFragment_MembersInjector implements MembersInjector<LicenseFragment> {
  private final Provider<ProgressRepository> progressRepositoryProvider;

  public LicenseFragment_MembersInjector(
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  public static MembersInjector<LicenseFragment> create(
      Provider<ProgressRepository> progressRepositoryProvider) {
    return new LicenseFragment_MembersInjector(progressRepositoryProvider);
  }

  @Override
  public void injectMembers(LicenseFragment instance) {
    injectProgressRepository(instance, progressRepositoryProvider.get());
  }

  public static void injectProgressRepository(LicenseFragment instance,
      ProgressRepository progressRepository) {
    // Assigns the field directly with no null check, so a null argument leaves the field null.
    instance.progressRepository = progressRepository;
  }
}
