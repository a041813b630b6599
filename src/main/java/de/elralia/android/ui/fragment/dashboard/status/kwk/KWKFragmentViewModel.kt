/*
 * Loads a friend-referral status when created and fetches a share link on demand, each through
 * ApiManager with a callback subscriber. The callbacks write results back into the Compose states
 * loadingState and referralState. A 401 error refreshes the session and then re-runs the failed
 * request, chosen by its key in retryRequest. Any other HTTP error clears loading and emits the
 * parsed error data on sharedEvents. The nested factory builds the model from a context.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.image.UrlBuilder
import app.service.ElraliaApiService
import dto.ReferralBookingDto
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class KWKFragmentViewModel(private val appContext: Context) : ViewModel(),
    ApiSubscriber.ErrorHandler {


    /**
     * Starts true and is set false by either callback on any response, and by onHttpError for
     * errors other than 401.
     */
    val loadingState = mutableStateOf(true)
    /**
     * Stays null until a successful status response is mapped; a body of an unexpected type sets
     * it back to null.
     */
    val referralState = mutableStateOf<ReferralBookingDto?>(null)

    /**
     * Created with default settings, so it has no replay and no buffer, and an error emitted while
     * nothing collects is dropped.
     */
    private val events = MutableSharedFlow<RequestData?>()
    val sharedEvents = events.asSharedFlow()

    init {
        // Runs once per model instance, so the status request starts as soon as the factory
        // creates the model.
        loadReferralStatus()
    }

    private fun loadReferralStatus() {
        val  apiManager = ApiManager.getInstance()
        // If buildKey returns null, nothing is enqueued and loadingState stays true.
        apiManager.buildKey(
            this,
            "SUB_KWK_GET_REFERRAL_STATUS"
        )?.let { requestKey ->
            apiManager.enqueue(
                ElraliaApiService.getInstance().getKwkReferralStatus(UserDataManager.getInstance().getMsisdn(appContext)),
                    createReferralStatusCallback(requestKey),
                true)
        }
    }

    companion object{
        /**
         * These helpers let the callback classes reach private members of the model.
         */
        fun buildShareUrl(model: KWKFragmentViewModel, baseUrl: String): String {
            return model.buildUrlWithCustomerId(baseUrl)
        }

        /**
         * Maps the key string passed to onHttpError back to its loader; any other key, including
         * null, does nothing.
         */
        fun retryRequest(requestKey: String?, model: KWKFragmentViewModel) {
            if (requestKey == "SUB_KWK_GET_REFERRAL_STATUS") {
                model.loadReferralStatus()
            } else if (requestKey == "SUB_KWK_GET_SHARE_LINK") {
                model.loadShareLink()
            }
        }
    }

    private fun buildUrlWithCustomerId(link: String): String {
        val fallback = appContext.getString(R.string.wording_kwk_referral_share_link)
        // The c_id value is the wording lookup of a resource string, with that same string used as
        // the fallback.
        val customerId = WordingManager.getInstance().lookup(fallback, fallback)

        val params = HashMap<String, String>().apply {
            put("c_id", customerId)
        }

        return UrlBuilder.build(link, params)
    }

    fun createReferralStatusCallback(requestKey: String): ApiSubscriber {
        return KWKReferralStatusCallback(requestKey, this, appContext)
    }

    fun createShareLinkCallback(requestKey: String): ApiSubscriber {
        return KWKShareLinkCallback(requestKey, this, appContext)
    }

    /**
     * Tracking runs before the request is sent, so the share tap is recorded even when the request
     * fails.
     */
    fun loadShareLink() {
        // Track analytics before fetching share link
        trackShareEvent()

        val  apiManager = ApiManager.getInstance()
        val subscriber = createShareLinkCallback(apiManager.buildKey(this, "SUB_KWK_GET_SHARE_LINK"))

        val msisdn = UserDataManager.getInstance().getMsisdn(appContext)
        val observable = ElraliaApiService.getInstance().getKwkReferralLink(msisdn)

        apiManager.enqueue(observable, subscriber, true)
    }

    fun trackShareEvent() {
        val options = HashMap<String, String>()

        options["o.InformationName"] = " status:friend referral:share"
        options["o.InformationUIType"] = "app icon"
        options["o.InformationTrigger"] = "button:click"

        TrackingManager.getInstance(appContext)
            .trackAction("information:share", options)
    }

    /**
     * The callbacks call this with shouldRetry set to false; the value is not read here.
     */
    override fun onHttpError(cxt: Context, code: Int, data: RequestData?, req: String?, shouldRetry: Boolean) {
        if (code == 401) { // "Unauthorized"  error
            // Refresh the session, then retry the failed request
            AccountManager.getInstance().refreshSession(cxt) { retryRequest(req, this) }
        } else {
            loadingState.value = false
            // emit is a suspend function, so it runs in viewModelScope and is cancelled when the
            // model is cleared.
            viewModelScope.launch {  events.emit(data) }
        }
    }

    class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory always returns a KWKFragmentViewModel through
            // an unchecked cast.
            return KWKFragmentViewModel(context) as T
        }
    }
}
