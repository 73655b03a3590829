/*
 * Sets the toast repository field of a CameraAccessPointFragment from a Dagger provider: create
 * wraps the provider, and injectMembers fetches a value and passes it to the static setter.
 */
package com.galvitro.ui.settings.camera;

import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraAccessPointFragment_MembersInjector implements MembersInjector<CameraAccessPointFragment> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  public CameraAccessPointFragment_MembersInjector(
      Provider<ToastRepository> toastRepositoryProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<CameraAccessPointFragment> create(
      Provider<ToastRepository> toastRepositoryProvider) {
    return new CameraAccessPointFragment_MembersInjector(toastRepositoryProvider);
  }

  @Override
  public void injectMembers(CameraAccessPointFragment instance) {
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  /**
   * Writes the field directly, so toastRepository must not be private. Other code can call this to
   * set the field without any provider.
   */
  public static void injectToastRepository(CameraAccessPointFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
