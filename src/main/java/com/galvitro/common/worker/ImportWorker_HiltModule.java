/*
 * Adds ImportWorker's assisted factory to a map keyed by class name, where HiltWorkerFactory looks
 * up the factory for each requested worker.
 */
package com.galvitro.common.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface ImportWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.galvitro.common.worker.ImportWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(ImportWorker_AssistedFactory factory);
}
