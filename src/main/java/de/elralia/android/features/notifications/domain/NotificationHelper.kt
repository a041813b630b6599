package de.elralia.android.features.notifications.domain

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.elralia.android.R
import de.elralia.android.fcm.ElraliaRegistrationWorkManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import timber.log.Timber

/**
 * Manages the notification channel used for push notifications.
 */
class NotificationHelper(private val context: Context) {
    /**
     * Android keys channels by this id. Changing it creates a second channel, and the old one
     * keeps its user settings.
     */
    private val channelId = "fcm_fallback_notification_channel"
    private val channelName = context.getString(R.string.notifications_channel_name)

    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Resolved on first use, so only channel creation queries the ringtone manager.
     */
    val defaultSound: Uri by lazy {
        val defSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        defSoundUri
    }

    /** Erstellt oder aktualisiert den Notification-Channel. */
    fun createOrUpdateChannel() {
        // Nothing to do, because channels are only usable from Oreo onwards.
        if (!supportsNotificationChannels()) {
            return
        }

        val channelName = WordingManager.getInstance()
            .lookup(context.getString(R.string.notifications_channel_name_key))
        val channelDesc = WordingManager.getInstance()
            .lookup(context.getString(R.string.notifications_channel_description))

        // Check for an already existing notification channel.
        val channel = notificationManager.getNotificationChannel(channelId)
            ?: // Create a new channel for notifications for this app
            run {
                // Sound, lights, vibration and badge are set only when the channel is first
                // created.
                val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()

                // log this important event
                Timber.tag("NOTIFICATION")
                    .i("Create new notification channel '%s' with name '%s' and desc '%s'", channelId, channelName, channelDesc)
                android.app.NotificationChannel(
                    channelId,
                    this@NotificationHelper.channelName,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    enableLights(true)
                    lightColor = ContextCompat.getColor(context, R.color.elraliaAppGreen)
                    enableLights(true)
                    enableVibration(true)
                    setShowBadge(true)
                    importance = NotificationManager.IMPORTANCE_HIGH
                    setSound(defaultSound, audioAttributes)
                }
            }

        // Apply just in case something has changed.
        channel.name = this.channelName
        channel.description = this.channelName
        // On an existing channel, Android applies only the name and description from this call.
        // Sound, lights and vibration keep their first values.
        channel.importance = NotificationManager.IMPORTANCE_HIGH

        // log this important event
        Timber.tag("PUSH_NOTIFICATION")
            .i("added $channelId")
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * @return true if the channel exists and is not disabled
     */
    fun isChannelEnabled(): Boolean {
        // If we don't have channels, we can't disable them obviously
        if (!supportsNotificationChannels()) {
            // Below API 26 there are no channels, so only the app-wide switch can turn
            // notifications off.
            return true
        }

        val channel = notificationManager.getNotificationChannel(channelId)
        if (channel != null) {
            Timber.tag("PUSH_NOTIFICATION")
                .i("$channelId active? ${channel.importance != NotificationManager.IMPORTANCE_NONE}")
            return channel.importance != NotificationManager.IMPORTANCE_NONE
        } else {
            Timber.tag("PUSH_NOTIFICATION")
                .i("not active $channelId")
            // A channel that was never created counts as disabled. On API 26 and later this holds
            // until createOrUpdateChannel has run.
            return false
        }
    }

    companion object {

        /**
         * Check if permission too push notifications has been granted.
         *
         * @param context the application context
         * @return true if act is allowed to display notifications
         */
        fun isNotificationsEnabled(context: Context): Boolean {
            val helper = NotificationHelper(context)
            val notificationManagerCompat = NotificationManagerCompat.from(context)

            // If channels are not supported, just check if notifications are enabled for the app
            return if (supportsNotificationChannels()) {
                // Both the app-wide switch and this channel must be on.
                notificationManagerCompat.areNotificationsEnabled() && helper.isChannelEnabled()
            } else {
                notificationManagerCompat.areNotificationsEnabled()
            }
        }

        /**
         * @return true if the SDK version is at least 26
         */
        fun supportsNotificationChannels(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }


        /**
         * open system settings to enable notifications for the app
         *
         * @param activity the activity from which settings will be called
         * @param requestCode to be received on result
         */
        fun openNotificationSettings(activity: Activity, requestCode: Int) {
            val builtIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // These extras are sent only below API 26. From 26 onwards the package goes in
                // EXTRA_APP_PACKAGE.
                builtIntent.putExtra("app_package", activity.packageName)
                builtIntent.putExtra("app_uid", activity.applicationInfo.uid)
            } else {
                // Oreo
                builtIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            }
            // The settings screen reports back through onActivityResult with this requestCode.
            activity.startActivityForResult(builtIntent, requestCode)
        }

        fun enqueueRegistrationWork(context: Context) {
            val workRequest = OneTimeWorkRequest
                .Builder(ElraliaRegistrationWorkManager::class.java).build()
            // There is no unique work name, so each call enqueues another run that fetches and
            // sends the token again.
            WorkManager.getInstance(context).enqueue(workRequest)
        }

        /**
         * Persistently save notification token.
         *
         * @param context the application context
         * @param pushToken the device's token used for push notifications
         */
        fun savePushToken(context: Context, pushToken: String?) {
            SecurePrefs.putString(context, "PUSH_TOKEN", pushToken)
        }
    }
}
