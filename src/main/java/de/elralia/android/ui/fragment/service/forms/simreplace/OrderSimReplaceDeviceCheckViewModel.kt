/*
 * Loads the replacement-SIM device list as soon as the view model is created, but only when the
 * user is logged in, and exposes loading and result as Compose state. The request goes through
 * ApiManager with a keyed callback. The nested callback turns a successful body into device groups
 * via ReplacementSimHelper and sends status codes of 400 and above back to onHttpError. A 401
 * refreshes the session and then reloads with retry set. Other errors are emitted on errorState
 * for the UI to collect.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.image.JsonHelper
import app.service.ElraliaApiService
import app.sim.ReplacementSimHelper
import de.elralia.android.model.apimodel.RepSimDeviceListData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.SessionHelper
import dto.SimRepDeviceListDto as RepSimDeviceGroups
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import retrofit2.adapter.rxjava.Result

class OrderSimReplaceDeviceCheckViewModel(private val context: Context) :
    ViewModel(), ApiSubscriber.ErrorHandler {

    /**
     * Starts true and is set false only after a successful response, so errors and a logged-out
     * session leave it true.
     */
    val isLoading = mutableStateOf(true)
    val repSimDeviceList = mutableStateOf<RepSimDeviceGroups?>(null)
    /**
     * Has no replay buffer, so an error emitted while nothing is collecting is dropped.
     */
    private val errorFlow = MutableSharedFlow<RequestData?>()
    val errorState = errorFlow.asSharedFlow()

    init {
        loadDeviceList(false)
    }

    private fun loadDeviceList(retry: Boolean) {
        val subscriber = ApiManager.getInstance()

        if (SessionHelper.isLoggedIn(context)) {
            // This key string must match the check in onHttpError; otherwise a 401 refresh would
            // not reload the list.
            val key = subscriber.buildKey(this, "SUB_REP_SIM_DEVICE_LIST_GET")
            val callback = createCallback(key)

            val request = ElraliaApiService.getInstance().getRepSimDeviceList()

            subscriber.enqueue(request, callback, retry)
        }
    }

    fun createCallback(key: String): ApiSubscriber {
        return DeviceListCallback(key, this, context)
    }

    override fun onHttpError(
        context: Context,
        responseCode: Int,
        requestData: RequestData?,
        key: String?,
        isCallback: Boolean,
    ) {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Reload the device list once the session has been refreshed
            AccountManager.getInstance()
                .refreshSession(context) {
                    if (key == "SUB_REP_SIM_DEVICE_LIST_GET") {
                        loadDeviceList(true)
                    }
                }
        } else {
            viewModelScope.launch {
                errorFlow.emit(requestData)
            }
        }
    }

    private class DeviceListCallback(
        key: String,
        private val model: OrderSimReplaceDeviceCheckViewModel,
        appContext: Context,
    ) : ApiSubscriber(appContext, key, model) {
        override fun onNext(next: Any?) {
            val result = next as Result<*>?
            super.onNext(result)

            // Get the response, and an HTTP status code
            val response = result?.response()

            // A null result or a Result without a response, such as a transport error, leaves all
            // state unchanged.
            if (response != null) {
                val statusCode = response.code()

                // Any code below 400, including 3xx, counts as success, and a null body sets the
                // list to null.
                if (statusCode < 400) {
                    model.repSimDeviceList.value = (response.body() as RepSimDeviceListData?)?.let {
                        with(ReplacementSimHelper) { it.toDeviceGroups() }
                    }
                    model.isLoading.value = false
                } else {
                    // Passes the same hard-coded key, so a 401 here leads to a session refresh and
                    // a reload.
                    model.onHttpError(
                        context = context,
                        responseCode = statusCode,
                        requestData = JsonHelper.parseRequestData(result),
                        key = "SUB_REP_SIM_DEVICE_LIST_GET",
                        isCallback = false,
                    )
                }
            }
        }
    }
}
