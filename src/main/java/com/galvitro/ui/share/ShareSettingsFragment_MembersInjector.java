/*
 * Fills a ShareSettingsFragment's toast, shared and location repository fields from Dagger
 * providers. The constructor keeps the three providers. On each call, injectMembers asks each
 * provider for a value and passes it to a public static setter that assigns the fragment's field
 * directly.
 */
package com.galvitro.ui.share;

import com.galvitro.di.repository.LocationRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareSettingsFragment_MembersInjector implements MembersInjector<ShareSettingsFragment> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  /**
   * Storing providers instead of values defers creating the repositories until injectMembers runs.
   */
  public ShareSettingsFragment_MembersInjector(Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  /**
   * Mirrors the constructor's parameter order.
   */
  public static MembersInjector<ShareSettingsFragment> create(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new ShareSettingsFragment_MembersInjector(toastRepositoryProvider, sharedRepositoryProvider, locationRepositoryProvider);
  }

  /**
   * Order is toast, shared, then location. A throwing provider halts the sequence, so the later
   * fields stay as they were.
   */
  @Override
  public void injectMembers(ShareSettingsFragment instance) {
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectLocationRepository(instance, locationRepositoryProvider.get());
  }

  /**
   * No null check: a null value is stored as is, and the field must be accessible from this
   * package.
   */
  public static void injectToastRepository(ShareSettingsFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectSharedRepository(ShareSettingsFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  /**
   * This is the last field written in injectMembers.
   */
  public static void injectLocationRepository(ShareSettingsFragment instance,
      LocationRepository locationRepository) {
    instance.locationRepository = locationRepository;
  }
}
