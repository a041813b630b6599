/*
 * Listens for the Firebase App Indexing UPDATE_INDEX broadcast. It answers by enqueuing a one-time
 * AppIndexingWorkManager job, so the indexing runs in WorkManager rather than inside onReceive.
 */
package de.elralia.android.sticker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

@Suppress("unused")
@StabilityInferred(parameters = 1)
class AppIndexingReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        val action = intent.action
        // Any other action is ignored, and a null action compares false because the constant is on
        // the left.
        if ("com.google.firebase.appindexing.UPDATE_INDEX" == action) {
            val workManager =
                OneTimeWorkRequest.Builder(AppIndexingWorkManager::class.java).build()
            WorkManager.getInstance(context).enqueue(workManager)
        }
    }
}
