/*
 * Fetches the current FCM push token in a WorkManager worker and sends it to the backend through
 * the shared ApiManager. The token task finishes asynchronously, so its listener calls
 * registerPushToken, which stores the token in RequestParams and enqueues the request with a
 * RegistrationCallback. That callback reads the HTTP code: on 201 it creates the notification
 * channel and saves the token, and on any other code it clears the saved token and passes the
 * error to this worker's onHttpError.
 */
package de.elralia.android.fcm

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import de.elralia.android.features.notifications.domain.NotificationHelper
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import app.image.JsonHelper
import timber.log.Timber
import app.service.ElraliaApiService
import app.session.RequestParams
import com.google.android.gms.tasks.Task

/**
 * ElraliaRegistrationWorkManager ist an WorkManager gebunden.
 *
 * Holt das aktuelle Push-Token und sendet es an das Backend.
 */
class ElraliaRegistrationWorkManager(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), ApiSubscriber.ErrorHandler {

    /**
     * Shared ApiManager that builds the callback key and enqueues the request.
     */
    private val settings: ApiManager = ApiManager.getInstance()

    /**
     * The callback key and errorKey both come from "PUSH_TOKEN_SET", so errors are reported under
     * that key.
     */
    private fun createRegistrationCallback(pushToken: String): ApiSubscriber =
        RegistrationCallback(
            key = settings.buildKey(this, "PUSH_TOKEN_SET"),
            manager = this,
            token = pushToken,
            errorKey = "PUSH_TOKEN_SET",
            context = context
        )

    /**
     * Fetch current notification token on background task.
     */
    override fun doWork(): ListenableWorker.Result {
        // The listener runs after doWork has already returned, not inside the worker's execution.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            onTokenTaskComplete(task)
        }
        // Success is returned at once, whatever the token fetch or registration later does.
        return ListenableWorker.Result.success()
    }

    private fun onTokenTaskComplete(task: Task<String>) {
        // On failure only a log is written; no request is sent and the saved token stays as it
        // was.
        if (!task.isSuccessful) {
            Timber.e("Fetching FCM registration token failed%s", task.exception)
            return
        }

        // Get new FCM registration token
        val token = task.result

        Timber.d("Fetching FCM registration token successful token: %s", token)

        registerPushToken(token)
    }

    /**
     * Create a notification channel for the app to enable incoming notifications.
     */
    private fun createNotificationChannel(context: Context?) {
        // With a null context the channel is not created.
        if (context != null) {
            NotificationHelper(context)
                .createOrUpdateChannel()
        }
    }

    /**
     * Update local push credentials and send the token to the backend.
     */
    private fun registerPushToken(pushToken: String) {
        // The token is stored before the request body is built below.
        RequestParams.setToken(pushToken)

        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val pushTokenCallback = createRegistrationCallback(pushToken)

        val request = ElraliaApiService.getInstance().setPushToken(msisdn, RequestParams.buildRequestBody())
        settings.enqueue(request, pushTokenCallback, false)

        ListenableWorker.Result.success()
    }

    /**
     * Every non-201 response from RegistrationCallback ends here and does nothing further.
     */
    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        return
    }

    companion object

    /**
     * ApiSubscriber, die eine Fehler-Callback mit einbaut.
     *
     * Wird verwendet, wenn das Push-Token gesetzt wird.
     */
    internal class RegistrationCallback(
        key: String,
        private val manager: ElraliaRegistrationWorkManager,
        private val token: String,
        private val errorKey: String,
        context: Context
    ) : ApiSubscriber(context, key, manager) {
        override fun onNext(o: Any?) {
            // A null or non-Result value fails the cast and throws before super.onNext runs.
            checkNotNull(o as retrofit2.adapter.rxjava.Result<*>)

            super.onNext(o)
            // A null response skips both branches, so the saved token stays unchanged.
            if (o.response() != null) {
                when (val responseCode = o.response()!!.code()) {
                    201 -> {
                        Timber.tag("PUSH_NOTIFICATION").i("updateLocalPushCredentials: enable")
                        manager.createNotificationChannel(context)

                        NotificationHelper.savePushToken(manager.applicationContext, token)
                        RequestParams.setToken(token)
                    }

                    else -> {
                        // For example, a 400 response stores null under the saved token, then
                        // reports code 400 with errorKey.
                        NotificationHelper.savePushToken(manager.applicationContext, null)
                        manager.onHttpError(context, responseCode, JsonHelper.parseRequestData(o), errorKey, true)
                    }
                }
            }
        }
    }
}
