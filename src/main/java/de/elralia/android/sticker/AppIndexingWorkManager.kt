package de.elralia.android.sticker

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.FirebaseApp
import com.google.firebase.appindexing.FirebaseAppIndex

@Suppress("unused")
@StabilityInferred(parameters = 0)
class AppIndexingWorkManager(
    private val context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {
    /**
     * Firebase is set up before the index client is obtained and the stickers are indexed. Success is
     * always reported, so WorkManager never retries this job.
     */
    override fun doWork(): Result {
        FirebaseApp.initializeApp(context)
        val client = FirebaseAppIndex.getInstance(context)
        StickerUtil.addStickers(context, client)

        return Result.success()
    }
}
