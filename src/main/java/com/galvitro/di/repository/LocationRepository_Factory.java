/*
 * Supplies LocationRepository objects from a Context and a Play services
 * FusedLocationProviderClient. create stores the two providers, and get resolves them and hands
 * off to newInstance, which only calls the constructor.
 */
package com.galvitro.di.repository;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationRepository_Factory implements Factory<LocationRepository> {
  private final Provider<Context> contextProvider;

  /**
   * Keeping the provider instead of the client defers the lookup to get.
   */
  private final Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider;

  public LocationRepository_Factory(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider) {
    this.contextProvider = contextProvider;
    this.fusedLocationProviderClientProvider = fusedLocationProviderClientProvider;
  }

  @Override
  public LocationRepository get() {
    // Resolution happens on each call rather than at create time, so the providers are not touched
    // until a LocationRepository is requested.
    return newInstance(contextProvider.get(), fusedLocationProviderClientProvider.get());
  }

  public static LocationRepository_Factory create(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider) {
    return new LocationRepository_Factory(contextProvider, fusedLocationProviderClientProvider);
  }

  public static LocationRepository newInstance(Context context,
      FusedLocationProviderClient fusedLocationProviderClient) {
    return new LocationRepository(context, fusedLocationProviderClient);
  }
}
