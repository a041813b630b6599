/*
 * Runs sticker indexing as background work: enqueue schedules a job under id 21 with an empty
 * Intent, and onHandleWork initializes Firebase before passing the app index to
 * StickerUtil.addStickers.
 */
package de.elralia.android.sticker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.FirebaseAppIndex;

public class AppIndexingService extends JobIntentService {

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueue(Context context) {
        enqueueWork(context, AppIndexingService.class, 21, new Intent());
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        FirebaseApp.initializeApp(this);
        StickerUtil.addStickers(this, FirebaseAppIndex.getInstance());
    }
}
