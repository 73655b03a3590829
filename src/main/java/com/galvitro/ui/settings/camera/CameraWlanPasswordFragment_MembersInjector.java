/*
 * Fills three fields of a CameraWlanPasswordFragment from Dagger providers: the
 * InputMethodManager, the toast repository and the URL repository. The constructor stores the
 * providers without invoking them. On each call, injectMembers fetches one value from each
 * provider and hands it to a static setter that writes the fragment's field directly.
 */
package com.galvitro.ui.settings.camera;

import android.view.inputmethod.InputMethodManager;

import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraWlanPasswordFragment_MembersInjector implements MembersInjector<CameraWlanPasswordFragment> {
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  public CameraWlanPasswordFragment_MembersInjector(
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  /**
   * Static factory that mirrors the constructor's argument order.
   */
  public static MembersInjector<CameraWlanPasswordFragment> create(
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new CameraWlanPasswordFragment_MembersInjector(inputMethodManagerProvider, toastRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Order is input method manager, then toast, then URL. An exception from a provider leaves the
   * fields after it untouched, while the earlier ones are already written.
   */
  @Override
  public void injectMembers(CameraWlanPasswordFragment instance) {
    injectInputMethodManager(instance, inputMethodManagerProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * These setters also work on their own to place a known value, and they assign null as readily
   * as any other value.
   */
  public static void injectInputMethodManager(CameraWlanPasswordFragment instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectToastRepository(CameraWlanPasswordFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectUrlRepository(CameraWlanPasswordFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
