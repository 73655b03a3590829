/*
 * Supplies DatabaseRepository objects built around a ThetaDao taken from the held provider; get
 * resolves it and passes it to newInstance.
 */
package com.galvitro.di.repository;

import com.galvitro.db.dao.ThetaDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseRepository_Factory implements Factory<DatabaseRepository> {
  private final Provider<ThetaDao> thetaDaoProvider;

  public DatabaseRepository_Factory(Provider<ThetaDao> thetaDaoProvider) {
    this.thetaDaoProvider = thetaDaoProvider;
  }

  @Override
  public DatabaseRepository get() {
    // No caching here: each call fetches the DAO again and constructs a new repository.
    return newInstance(thetaDaoProvider.get());
  }

  public static DatabaseRepository_Factory create(Provider<ThetaDao> thetaDaoProvider) {
    return new DatabaseRepository_Factory(thetaDaoProvider);
  }

  public static DatabaseRepository newInstance(ThetaDao dao) {
    return new DatabaseRepository(dao);
  }
}
