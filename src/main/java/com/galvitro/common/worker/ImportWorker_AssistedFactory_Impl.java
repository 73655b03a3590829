/*
 * Implements the ImportWorker assisted factory by forwarding the runtime Context and
 * WorkerParameters to ImportWorker_Factory, which adds the injected repositories.
 */
package com.galvitro.common.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ImportWorker_AssistedFactory_Impl implements ImportWorker_AssistedFactory {
  private final ImportWorker_Factory delegateFactory;

  ImportWorker_AssistedFactory_Impl(ImportWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ImportWorker create(Context context, WorkerParameters workerParams) {
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<ImportWorker_AssistedFactory> create(
      ImportWorker_Factory delegateFactory) {
    // InstanceFactory hands back this same wrapper object on every get(), so one delegate serves
    // all worker creations.
    return InstanceFactory.create(new ImportWorker_AssistedFactory_Impl(delegateFactory));
  }
}
