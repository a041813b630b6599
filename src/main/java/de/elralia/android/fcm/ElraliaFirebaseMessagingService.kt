/*
 * Receives Firebase Cloud Messaging pushes, logs them and turns each one into a system
 * notification whose tap opens an activity through a VIEW intent built from the message's data
 * map. A new registration token is stored through RequestParams, and a one-off WorkManager job
 * running ElraliaRegistrationWorkManager is queued. Before posting, the notification path checks
 * NotificationHelper twice: a global check that returns early, then a channel check before the
 * channel is created or updated and the notification is shown.
 */
package de.elralia.android.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.session.RequestParams

import de.elralia.android.features.notifications.domain.NotificationHelper

import timber.log.Timber

class ElraliaFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Timber.d("From: %s", remoteMessage.from)
        if (remoteMessage.data.isNotEmpty()) {
            Timber.d("Message data payload: %s", remoteMessage.data)
        }
        remoteMessage.notification?.let {
            Timber.d("Message Notification Body: %s", it.body)
        }
        // Runs for every incoming message, data-only ones included, so the title and body taken
        // from the notification part can be null.
        showNotification(this, remoteMessage)
    }

    fun showNotification(context: Context, remoteMessage: RemoteMessage) {
        val notificationHelper =  NotificationHelper(context)
        // Returns before building any intent when notifications are switched off overall.
        if(!NotificationHelper.isNotificationsEnabled(context)) return

        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            // Set the deep link URI
            data = remoteMessage.data["deeplink"]?.let { Uri.parse(it) }

            // Keys missing from the data map are stored as null extras.
            putExtra("cid", remoteMessage.data["cid"])
            putExtra("channel", "app")
            putExtra("appolloid", remoteMessage.data["appolloid"])
            remoteMessage.notification?.let {
                putExtra("notification_title", it.title)

            }
            putExtra("deeplink", remoteMessage.data["deeplink"])
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal
        // intent (same action and deep link URI) has its extras replaced by this message's; newer
        // Android releases require the explicit FLAG_IMMUTABLE mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On Android 8 and later a notification shows only if a channel with this id exists, which
        // is why createOrUpdateChannel runs before notify.
        val notificationBuilder = NotificationCompat.Builder(
            this,
            "fcm_fallback_notification_channel"
        )
            .setSmallIcon(de.elralia.android.R.drawable.ic_notification_small)
            .setColor(
                getColor(
                    (de.elralia.android.R.color.white)
                )
            )
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)
            .setAutoCancel(true)
            .setSound(notificationSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
       if(notificationHelper.isChannelEnabled()) {
           Timber.tag("PUSH_NOTIFICATION").d("messageservice: enable")
           NotificationHelper(context).createOrUpdateChannel()
           // The fixed tag and id 0 make each new push replace the previous notification instead
           // of stacking.
           notificationManager.notify("fcm_fallback_notification_channel",0, notificationBuilder.build())

       }else{
           Timber.tag("PUSH_NOTIFICATION").d("messageservice: disable")
       }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is stored first, then an unconstrained one-off job is queued; each token
        // refresh queues another job.
        RequestParams.setToken(token)
        val requestManager = OneTimeWorkRequest.Builder(ElraliaRegistrationWorkManager::class.java)
            .build()
        WorkManager.getInstance(applicationContext).enqueue(requestManager)
    }
}
