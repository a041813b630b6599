/*
 * When the Firebase instance token is refreshed, queues work for ElraliaRegistrationService with a
 * forced flag, so that service registers the new token again in the background.
 */
package de.elralia.android.fcm;

import android.content.Intent;
import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class ElraliaInstanceIdListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        Intent intent = new Intent("de.elralia.android.token.register");
        intent.putExtra("de.elralia.android.token.register.forced", true);
        // JobIntentService expects one fixed job id per service class, so every enqueue for this
        // service should keep using 11.
        JobIntentService.enqueueWork(getApplicationContext(),ElraliaRegistrationService.class, 11, intent);
    }
}
