/*
 * Supplies BleRepository objects by pulling a Context, a BluetoothManager and a SharedRepository
 * from the providers it is built with. create wraps the constructor for the component and get
 * resolves the providers. newInstance does the plain construction that get relies on.
 */
package com.galvitro.di.repository;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleRepository_Factory implements Factory<BleRepository> {
  private final Provider<Context> contextProvider;

  /**
   * Holds the provider rather than the manager, so the lookup waits until get runs.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public BleRepository_Factory(Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  @Override
  public BleRepository get() {
    // Resolves the three dependencies in parameter order on every call, so each get yields a
    // separate BleRepository; this factory caches no instance.
    return newInstance(contextProvider.get(), bluetoothManagerProvider.get(), sharedRepositoryProvider.get());
  }

  public static BleRepository_Factory create(Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new BleRepository_Factory(contextProvider, bluetoothManagerProvider, sharedRepositoryProvider);
  }

  public static BleRepository newInstance(Context context, BluetoothManager bluetoothManager,
      SharedRepository sharedRepository) {
    return new BleRepository(context, bluetoothManager, sharedRepository);
  }
}
