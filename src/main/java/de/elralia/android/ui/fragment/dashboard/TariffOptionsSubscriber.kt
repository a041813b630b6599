/*
 * Handles the tariff options response by storing the option items on the fragment and building
 * their list entries. A fresh body marks "SUB_TARIFF_OPTIONS_GET" as done and then decrements the
 * pending counter. Failure codes hand a 401 to HTTP error handling and show the error or empty
 * state otherwise, and a result with no response also shows that state. The swipe refresh stops on
 * every result.
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import app.image.JsonHelper
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.utils.ResponseCacheHelper
import retrofit2.adapter.rxjava.Result
import timber.log.Timber
import java.net.HttpURLConnection

class TariffOptionsSubscriber(key: String, fragment: TariffFragment, context: Context) :
    ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment

    /**
     * Handles the tariff options result.
     *
     * @param result `Result<TariffsListData>` from network - may contain data or error
     */
    override fun onNext(next: Any?) {
        val `object` = next as Result<TariffsListData>?
        super.onNext(`object`)
        Timber.d("getTariffOptionsSubscriber result: [%s]", `object`)
        // The refresh spinner is stopped before the result is checked, so it stops on success and
        // failure alike.
        fragment.swipeRefresh?.setRefreshing(false)
        var data: TariffsListData? = null
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                data = `object`.response()?.body()
                // An empty success body leaves the previous options and their items unchanged.
                if (data != null) {
                    fragment.tariffOptions = data.tariffItemList
                    fragment.buildTariffOptionItems(fragment.tariffOptions)
                }
                // Only non-cached data sets the flag and decrements the pending count; cached
                // options are shown without either.
                if (data != null && !data.isCached) {
                    val map = fragment.subscriptionFlags
                    if (map != null) {
                        map.remove("SUB_TARIFF_OPTIONS_GET")
                        map["SUB_TARIFF_OPTIONS_GET"] = true
                    }
                    // Unlike the other subscribers, the flag is set before the pending count is
                    // decremented.
                    fragment.decrementPending()
                }
            } else {
                // Only 401 goes to onHttpError; 404 or 500, for example, show the error or empty
                // state.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    fragment.onHttpError(context, responseCode, JsonHelper.parseRequestData(`object`),
                            "SUB_TARIFF_OPTIONS_GET", true)
                } else {
                    fragment.showErrorOrEmptyState(true)
                }
            }
        } else {
            // A result with no response shows the error or empty state, as a failing code would.
            fragment.showErrorOrEmptyState(true)
        }
    }
}
