/*
 * Supplies PtpipRepository objects built on a WifiRepository. DisconnectRepository_Factory takes a
 * PtpipRepository provider, so this factory can sit beneath it.
 */
package com.galvitro.di.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PtpipRepository_Factory implements Factory<PtpipRepository> {
  private final Provider<WifiRepository> wifiRepositoryProvider;

  public PtpipRepository_Factory(Provider<WifiRepository> wifiRepositoryProvider) {
    this.wifiRepositoryProvider = wifiRepositoryProvider;
  }

  @Override
  public PtpipRepository get() {
    // Each call resolves the WifiRepository and returns a fresh PtpipRepository.
    return newInstance(wifiRepositoryProvider.get());
  }

  public static PtpipRepository_Factory create(Provider<WifiRepository> wifiRepositoryProvider) {
    return new PtpipRepository_Factory(wifiRepositoryProvider);
  }

  public static PtpipRepository newInstance(WifiRepository wifiRepository) {
    return new PtpipRepository(wifiRepository);
  }
}
