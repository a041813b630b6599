/*
 * Loads the user's referral history as soon as the view model is created and exposes it to Compose
 * through mutable state. The request goes through ApiManager, and its answer reaches
 * ReferralHistoryCallback, which clears the loading flag and either maps the body into
 * referralHistory or passes the HTTP code to onHttpError. A 401 refreshes the session and repeats
 * the request. Any other error code ends loading and emits the request data on requestState.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk.history

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.elralia.android.model.apimodel.KWKReferralHistoryData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.kwk.preview2.ReferralHistoryMapper
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService
import dto.ReferralHistoryItemDto

class KWKHistoryFragmentViewModel(
    private val context: Context
) : ViewModel(), ApiSubscriber.ErrorHandler {

    /**
     * Starts as true so the screen shows loading until the first answer or error arrives. After a
     * 401 it stays false while the session refreshes.
     */
    var loading: MutableState<Boolean> = mutableStateOf(true)
        private set
    /**
     * Stays null until a successful response with a body has been mapped.
     */
    var referralHistory: MutableState<List<ReferralHistoryItemDto>?> = mutableStateOf(null)
        private set

    /**
     * Has no replay or buffer, so an error emitted while nothing is collecting is dropped.
     */
    private val _requestState = MutableSharedFlow<RequestData?>()
    val requestState = _requestState.asSharedFlow()

    init {
        // Passes false because the loading state already covers the first load.
        loadReferralHistory(false)
    }

    fun loadReferralHistory(addLoader: Boolean) {
        val apiManager = ApiManager.getInstance()
        val subscriberKey = apiManager.buildKey(this, "SUB_KWK_GET_REFERRAL_HISTORY")
        val callback = createReferralCallback(subscriberKey)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        apiManager.enqueue(
            ElraliaApiService.getInstance().getKwkReferralHistory(msisdn),
            callback,
            addLoader
        )
    }

    fun createReferralCallback(key: String): ApiSubscriber {
        return ReferralHistoryCallback(
            key,
            this,
            context
        )
    }

    override fun onHttpError(
        context: Context,
        code: Int,
        requestData: RequestData?,
        key: String?,
        forwardToParent: Boolean
    ) {
        // The repeated request passes true to request a loader. It only runs when the key is the
        // history constant, which is the key the callback passes.
        if (code == 401) {
            // Session expired: refresh it, then repeat the history request
            AccountManager.getInstance().refreshSession(context) {
                if (key == "SUB_KWK_GET_REFERRAL_HISTORY") {
                    loadReferralHistory(true)
                }
            }
        } else {
            loading.value = false

            viewModelScope.launch {
                _requestState.emit(requestData)
            }
        }
    }

    class ReferralHistoryCallback(
        key: String,
        private val viewModel: KWKHistoryFragmentViewModel,
        context: Context
    ) : ApiSubscriber(context, key, null) {
        override fun onNext(response: Any?) {
            handleResult(response as Result<KWKReferralHistoryData>)
        }

        fun handleResult(response: Result<KWKReferralHistoryData>) {
            // The base ApiSubscriber handling runs before this view model's state changes.
            super.onNext(response)

            viewModel.loading.value = false

            // A Result without an HTTP response only clears loading here.
            if (response.response() != null) {
                val code = response.response()?.code() ?: 400

                // Codes below 400 count as success. For example, a 204 with no body sets the
                // history to null.
                if (code < 400) {
                    viewModel.referralHistory.value =
                        response.response()?.body()?.let { ReferralHistoryMapper.mapHistory(it) }
                } else {
                    viewModel.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(response),
                        "SUB_KWK_GET_REFERRAL_HISTORY",
                        false
                    )
                }
            }
        }
    }

    /**
     * Supplies the Context that the constructor needs, because the default factory cannot pass
     * constructor arguments.
     */
    class ViewModelFactory(
        private val context: Context
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return KWKHistoryFragmentViewModel(
                context
            ) as T
        }
    }
}
