/*
 * Fills a CameraDigestFragment's toast repository and InputMethodManager fields from Dagger
 * providers: create stores both providers, and injectMembers fetches one value from each and
 * assigns it through the matching static setter.
 */
package com.galvitro.ui.settings.camera;

import android.view.inputmethod.InputMethodManager;

import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraDigestFragment_MembersInjector implements MembersInjector<CameraDigestFragment> {
  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<InputMethodManager> inputMethodManagerProvider;

  public CameraDigestFragment_MembersInjector(Provider<ToastRepository> toastRepositoryProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
  }

  public static MembersInjector<CameraDigestFragment> create(
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    return new CameraDigestFragment_MembersInjector(toastRepositoryProvider, inputMethodManagerProvider);
  }

  /**
   * The toast repository is set before the input method manager. A provider that throws stops the
   * sequence and leaves the later field unchanged, while the earlier one is already written.
   */
  @Override
  public void injectMembers(CameraDigestFragment instance) {
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectInputMethodManager(instance, inputMethodManagerProvider.get());
  }

  public static void injectToastRepository(CameraDigestFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  /**
   * Assigns directly with no null check, so the field must be accessible from this package and can
   * receive null.
   */
  public static void injectInputMethodManager(CameraDigestFragment instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }
}
