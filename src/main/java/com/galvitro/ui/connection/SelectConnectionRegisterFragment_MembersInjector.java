/*
 * Fills four fields of a SelectConnectionRegisterFragment: inputMethodManager, wifiManager,
 * sharedRepository and wifiRepository. The constructor or create only stores the Providers.
 * injectMembers then calls get on each and hands the value to a static setter that writes the
 * field directly. It is the only injector in this package that sets an InputMethodManager or a
 * WifiRepository, and it sets no progress, toast or URL repository.
 */
package com.galvitro.ui.connection;

import android.net.wifi.WifiManager;
import android.view.inputmethod.InputMethodManager;

import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectConnectionRegisterFragment_MembersInjector implements MembersInjector<SelectConnectionRegisterFragment> {
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  /**
   * Only stores the providers. None of them is asked for a value until injectMembers is called.
   */
  public SelectConnectionRegisterFragment_MembersInjector(
      Provider<InputMethodManager> inputMethodManagerProvider, Provider<WifiManager> wifiManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
  }

  public static MembersInjector<SelectConnectionRegisterFragment> create(
      Provider<InputMethodManager> inputMethodManagerProvider, Provider<WifiManager> wifiManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    return new SelectConnectionRegisterFragment_MembersInjector(inputMethodManagerProvider, wifiManagerProvider, sharedRepositoryProvider, wifiRepositoryProvider);
  }

  /**
   * Calls get once per provider in field order. An exception leaves the fields after it unchanged,
   * and a second call overwrites all four.
   */
  @Override
  public void injectMembers(SelectConnectionRegisterFragment instance) {
    injectInputMethodManager(instance, inputMethodManagerProvider.get());
    injectWifiManager(instance, wifiManagerProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
  }

  public static void injectInputMethodManager(SelectConnectionRegisterFragment instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectWifiManager(SelectConnectionRegisterFragment instance,
      WifiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  public static void injectSharedRepository(SelectConnectionRegisterFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  /**
   * Direct assignment with no null check. It is the last step of injectMembers and can be called
   * on its own.
   */
  public static void injectWifiRepository(SelectConnectionRegisterFragment instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }
}
