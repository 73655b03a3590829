/*
 * Supplies DisconnectRepository objects that combine a PtpipRepository and a BleRepository, each
 * taken from its own provider. The component gets the factory through create and calls get per
 * request.
 */
package com.galvitro.di.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DisconnectRepository_Factory implements Factory<DisconnectRepository> {
  private final Provider<PtpipRepository> ptpipRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  public DisconnectRepository_Factory(Provider<PtpipRepository> ptpipRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider) {
    this.ptpipRepositoryProvider = ptpipRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
  }

  @Override
  public DisconnectRepository get() {
    // The Ptpip provider is asked before the Ble provider because Java evaluates arguments left to
    // right; that order matters only if either provider has side effects or fails.
    return newInstance(ptpipRepositoryProvider.get(), bleRepositoryProvider.get());
  }

  public static DisconnectRepository_Factory create(
      Provider<PtpipRepository> ptpipRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider) {
    return new DisconnectRepository_Factory(ptpipRepositoryProvider, bleRepositoryProvider);
  }

  public static DisconnectRepository newInstance(PtpipRepository ptpipRepository,
      BleRepository bleRepository) {
    return new DisconnectRepository(ptpipRepository, bleRepository);
  }
}
