/*
 * Supplies MoshiRepository objects that wrap the Moshi instance from the held provider.
 */
package com.galvitro.di.repository;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoshiRepository_Factory implements Factory<MoshiRepository> {
  private final Provider<Moshi> moshiProvider;

  public MoshiRepository_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MoshiRepository get() {
    // A new wrapper is built per call; whether the Moshi underneath is shared depends only on its
    // provider.
    return newInstance(moshiProvider.get());
  }

  public static MoshiRepository_Factory create(Provider<Moshi> moshiProvider) {
    return new MoshiRepository_Factory(moshiProvider);
  }

  public static MoshiRepository newInstance(Moshi moshi) {
    return new MoshiRepository(moshi);
  }
}
