/*
 * Declares the factory type Hilt's WorkManager support uses to create an ImportWorker.
 */
package com.galvitro.common.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ImportWorker_AssistedFactory extends WorkerAssistedFactory<ImportWorker> {
}
