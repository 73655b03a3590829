/*
 * Runs a photo import in the background as a foreground job, turning the events of
 * photoRepository.importAll() into notification updates. doWork first shows a low-importance
 * progress notification, then collects the flow. Start sets the total, Progress updates the text
 * and bar, Complete records the import and posts a separate high-importance notice, and Failed
 * marks the run. The worker's result depends only on whether any Failed event arrived.
 */
package com.galvitro.common.worker

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.galvitro.R
import com.galvitro.common.results.ImportResult
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.NotificationRepository
import com.galvitro.di.repository.PhotoRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val photoRepository: PhotoRepository,
    val notificationRepository: NotificationRepository,
    val firebaseRepository: FirebaseRepository
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val IMPORT_CH = "importCh"
        private const val IMPORT_COMPLETE_CH = "importCompleteCh"
        private const val CHANNEL_NAME = "name"
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val notificationId = 14
        val title = applicationContext.getString(R.string.app_name)
        val builder = notificationRepository.create(title, IMPORT_CH, CHANNEL_NAME, NotificationManagerCompat.IMPORTANCE_LOW)
        var total = 0
        // Set by any Failed event; collection still runs to the end of the flow, and a later
        // Complete does not clear it.
        var failed = false
        // Called before collecting so the import runs under notification 14 from its start; the
        // later setProgress calls reuse the same builder and id.
        setForeground(ForegroundInfo(notificationId, builder.build()))
        photoRepository.importAll().collect {
            when (it) {
                is ImportResult.Start -> {
                    // Kept for the Progress events, which show "progress / total", for example
                    // "... 3 / 20" once Start has reported 20; before any Start it stays 0.
                    total = it.totalCount
                    notificationRepository.setProgress(builder, notificationId, total, 0)
                }
                is ImportResult.Progress -> {
                    val progress = it.progress
                    val msg = applicationContext.getString(R.string.text_import_continue)
                    builder.setContentText("$msg... $progress / $total")
                    notificationRepository.setProgress(builder, notificationId, total, progress)
                }
                is ImportResult.Complete -> {
                    firebaseRepository.trackImport()
                    notificationRepository.setProgress(builder, notificationId, 0, 0)
                    notificationRepository.create(
                        applicationContext.getString(R.string.app_name),
                        IMPORT_COMPLETE_CH,
                        CHANNEL_NAME,
                        NotificationManagerCompat.IMPORTANCE_HIGH
                    ).apply {
                        val context = applicationContext
                        setContentText(context.getString(R.string.text_import_complete))
                        // Uses id 15, so this completion notice is separate from progress
                        // notification 14.
                        notificationRepository.notify(this, 15)
                    }
                }
                is ImportResult.Failed -> failed = true
            }
        }
        if (failed) Result.failure() else Result.success()
    }
}
