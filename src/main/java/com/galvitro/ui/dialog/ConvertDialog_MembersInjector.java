/*
 * Sets the photoRepository field of a ConvertDialog. injectMembers resolves the provider once per
 * call and delegates to the static setter. The setter can also be used on its own with a ready
 * PhotoRepository.
 */
package com.galvitro.ui.dialog;

import com.galvitro.di.repository.PhotoRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConvertDialog_MembersInjector implements MembersInjector<ConvertDialog> {
  private final Provider<PhotoRepository> photoRepositoryProvider;

  public ConvertDialog_MembersInjector(Provider<PhotoRepository> photoRepositoryProvider) {
    this.photoRepositoryProvider = photoRepositoryProvider;
  }

  public static MembersInjector<ConvertDialog> create(
      Provider<PhotoRepository> photoRepositoryProvider) {
    return new ConvertDialog_MembersInjector(photoRepositoryProvider);
  }

  @Override
  public void injectMembers(ConvertDialog instance) {
    injectPhotoRepository(instance, photoRepositoryProvider.get());
  }

  public static void injectPhotoRepository(ConvertDialog instance,
      PhotoRepository photoRepository) {
    // Overwrites any earlier value, and stores null unchecked if null is passed.
    instance.photoRepository = photoRepository;
  }
}
