package app.sim

import app.service.ElraliaApiService
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.UserDataManager

/**
 * Also serves as the error handler for its own BalanceSubscriber.
 */
class BalanceViewModel : ViewModel(), ApiSubscriber.ErrorHandler {

    /** The currently known balance value. */
    val balance = mutableStateOf<BalanceData?>(null)

    /** Whether the balance is still being loaded. */
    val loading = mutableStateOf(true)

    /**
     * Loads the current balance only if the user type is not "PUC".
     *
     * @param context the context of the calling Android component
     * @see UserDataManager.getUserType
     */
    fun loadBalanceIfNotPuc(context: Context) {
        // No request is made for "PUC", so loading is cleared here; otherwise it would stay at its
        // initial true.
        if ("PUC" != UserDataManager.getInstance().getUserType(context)) {
            loading.value = true
            loadBalance(noCacheErrors = false, context = context)
        } else
            loading.value = false
    }

    /**
     * Executes [ElraliaApiService.getBalance] and handles the response.
     *
     * @param noCacheErrors passed on to [ApiManager.execute]
     * @param context the context of the calling Android component
     */
    private fun loadBalance(noCacheErrors: Boolean, context: Context) {
        val manager = ApiManager.getInstance()
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // Only request the balance while logged in.
        if (SessionHelper.isLoggedIn(context)) {
            // The key combines this view model with the request name.
            val subscriber =
                createSubscriber(manager.buildKey(this, "SUB_BALANCE_DATA_GET"), context)
            // noCacheErrors is false on the first load and true on the retry after a session
            // refresh.
            manager.enqueue(
                ElraliaApiService.getInstance().getBalance(msisdn, null),
                subscriber,
                noCacheErrors
            )
        }
    }

    /**
     * Creates a subscriber which receives the response from the execution of call.
     *
     * @param key the request key which was assigned to the created call
     * @param context the context of the calling Android component
     * @return the created [ApiSubscriber]
     */
    private fun createSubscriber(key: String, context: Context): ApiSubscriber {
        return BalanceSubscriber(context, key, this)
    }

    override fun onHttpError(
        context: Context,
        code: Int,
        data: RequestData?,
        key: String?,
        noCacheErrors: Boolean
    ) {
        // Only a 401 triggers a refresh and retry; other codes change no state here. If the
        // session is no longer logged in, the retry sends nothing.
        if (code == 401) 
            AccountManager.getInstance().refreshSession(
                context
            ) {
                // Retry the balance request once the session is refreshed
                if ("SUB_BALANCE_DATA_GET" == key) loadBalance(true, context)
            }
    }
}
