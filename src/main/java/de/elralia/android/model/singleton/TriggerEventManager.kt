/*
 * Posts user-interaction events to the backend. Each send method builds a JSON envelope holding a
 * versioned type, the fixed subject "user-interaction", a fresh id from
 * OnlineCacheInterceptor.generateTransactionId, the source origin and, for most events, a
 * caller-supplied data object. triggerEvent logs the envelope and enqueues an
 * ElraliaApiService.sendTriggerEvent request through ApiManager with a new TriggerEventSubscriber.
 * A single instance per process comes from getInstance and keeps only the application context.
 */
package de.elralia.android.model.singleton

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import app.interceptor.OnlineCacheInterceptor
import timber.log.Timber
import app.service.ElraliaApiService
import com.google.gson.JsonObject
import de.elralia.android.model.utils.SecurePrefs
import retrofit2.adapter.rxjava.Result

class TriggerEventManager private constructor(context: Context) {
    private val appContext: Context = context.applicationContext
    /**
     * Computed once when the instance is created, so a later change to APP_BASE_URL is not seen by
     * this instance.
     */
    private val sourceUrl = getSourceUrl()

    private fun getSourceUrl(): String {
        val baseUrl = SecurePrefs.getString(appContext, "APP_BASE_URL", "")

        val uri = Uri.parse(baseUrl)

        return uri.scheme + "://" + uri.host
    }

    fun sendTariffChangeComplete(data: JsonObject?) {
        val rootObj = JsonObject()
        rootObj.addProperty("type", buildEventType("tariff-change.complete"))
        rootObj.addProperty("subject", "user-interaction")
        rootObj.addProperty("id", OnlineCacheInterceptor.generateTransactionId())
        rootObj.addProperty("source", sourceUrl)
        // Gson stores a null data argument as JsonNull under "data" rather than leaving the key
        // out.
        rootObj.add("data", data)

        triggerEvent(rootObj)
    }

    fun sendCancellationStart(data: JsonObject?) {
        val rootObj = JsonObject()
        rootObj.addProperty("type", buildEventType("cancellation.start"))
        rootObj.addProperty("subject", "user-interaction")
        rootObj.addProperty("id", OnlineCacheInterceptor.generateTransactionId())
        rootObj.addProperty("source", sourceUrl)
        rootObj.add("data", data)

        triggerEvent(rootObj)
    }

    fun sendCancellationComplete(data: JsonObject?) {
        val rootObj = JsonObject()
        rootObj.addProperty("type", buildEventType("cancellation.complete"))
        rootObj.addProperty("subject", "user-interaction")
        rootObj.addProperty("id", OnlineCacheInterceptor.generateTransactionId())
        rootObj.addProperty("source", sourceUrl)
        rootObj.add("data", data)

        triggerEvent(rootObj)
    }

    fun sendPermissionsStart() {
        val rootObj = JsonObject()
        // Permission-start events carry no data property at all.
        rootObj.addProperty("type", buildEventType("permissions.start"))
        rootObj.addProperty("subject", "user-interaction")
        rootObj.addProperty("id", OnlineCacheInterceptor.generateTransactionId())
        rootObj.addProperty("source", sourceUrl)

        triggerEvent(rootObj)
    }

    fun sendPermissionsRemoval(data: JsonObject?) {
        val rootObj = JsonObject()
        rootObj.addProperty("type", buildEventType("permissions.removal"))
        rootObj.addProperty("subject", "user-interaction")
        rootObj.addProperty("id", OnlineCacheInterceptor.generateTransactionId())
        rootObj.addProperty("source", sourceUrl)
        rootObj.add("data", data)

        triggerEvent(rootObj)
    }

    fun sendCustomerDataChange(data: JsonObject?) {
        val rootObj = JsonObject()
        rootObj.addProperty("type", buildEventType("customer-data.change"))
        rootObj.addProperty("subject", "user-interaction")
        rootObj.addProperty("id", OnlineCacheInterceptor.generateTransactionId())
        rootObj.addProperty("source", sourceUrl)
        rootObj.add("data", data)

        triggerEvent(rootObj)
    }

    fun buildEventType(event: String?): String {
        // e.g. "cancellation.start" gives "de.elralia.self-care.cancellation.start.v1". A null event
        // is interpolated as "null".
        return "de.elralia.self-care.$event.v1"
    }

    private fun triggerEvent(data: JsonObject?) {
        Timber.d("triggerEventObject [%s]", data)

        // A new subscriber is created for every event, keyed through ApiManager.buildKey with this
        // manager and the trigger-event constant.
        val subscriber = createSubscriber(
            ApiManager.getInstance().buildKey(
                this,
                "SUB_TRIGGER_EVENT_POST"
            )
        )
        val service = ElraliaApiService.getInstance().sendTriggerEvent(data)
        ApiManager.getInstance().enqueue(service, subscriber, false)
    }

    private fun createSubscriber(key: String): ApiSubscriber {
        return TriggerEventSubscriber(key, appContext)
    }

    /**
     * Receives the enqueued call's emissions. onNext casts each one to Result and forwards it to
     * ApiSubscriber.onNext, so an emission of another type throws ClassCastException.
     */
    internal class TriggerEventSubscriber(key: String, context: Context) :
        ApiSubscriber(context, key, null) {
        fun handleResult(result: Result<*>?) {
            super.onNext(result)

            val code = result?.response()?.code()
        }

        override fun onNext(o: Any?) {
            handleResult(o as Result<*>?)
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: TriggerEventManager? = null

        @Synchronized
        fun getInstance(context: Context): TriggerEventManager {
            // Only the first call's context is kept. sourceUrl is fixed at that point, and later
            // contexts are ignored.
            if (instance == null) {
                instance = TriggerEventManager(context)
            }

            return instance as TriggerEventManager
        }
    }
}
