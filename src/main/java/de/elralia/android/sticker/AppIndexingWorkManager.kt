package de.elralia.android.sticker

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.work.Worker
import androidx.work.WorkerParameters
import indexing.IndexingClient
import setup.IndexingSetup
import updater.IndexingUpdater

@Suppress("unused")
@StabilityInferred(parameters = 0)
class AppIndexingWorkManager(
    private val context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {
    /**
     * IndexingSetup.setup runs before the client is obtained and the update runs. Success is
     * always reported, so WorkManager never retries this job.
     */
    override fun doWork(): Result {
        IndexingSetup.setup(context)
        val client = IndexingClient.getInstance(context)
        IndexingUpdater.update(context, client)

        return Result.success()
    }
}
