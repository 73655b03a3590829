/*
 * Builds LockViewModel instances from three repositories. The constructor and create only store
 * one provider per repository and resolve nothing. Each get call asks the Theta, Transition and
 * Firebase providers in that order and passes the results to newInstance. newInstance calls the
 * LockViewModel constructor directly.
 */
package com.galvitro.ui.lock;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.TransitionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LockViewModel_Factory implements Factory<LockViewModel> {
  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<TransitionRepository> transitionRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public LockViewModel_Factory(Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.transitionRepositoryProvider = transitionRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  @Override
  public LockViewModel get() {
    // Java evaluates the arguments left to right. If one provider throws, no view model is built,
    // though providers already called have produced their instances.
    return newInstance(thetaRepositoryProvider.get(), transitionRepositoryProvider.get(), firebaseRepositoryProvider.get());
  }

  public static LockViewModel_Factory create(Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<TransitionRepository> transitionRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new LockViewModel_Factory(thetaRepositoryProvider, transitionRepositoryProvider, firebaseRepositoryProvider);
  }

  /**
   * Takes ready instances, so a caller that already holds all three repositories need not go
   * through any provider. The parameter order matches the constructor's.
   */
  public static LockViewModel newInstance(ThetaRepository thetaRepository,
      TransitionRepository transitionRepository, FirebaseRepository firebaseRepository) {
    return new LockViewModel(thetaRepository, transitionRepository, firebaseRepository);
  }
}
