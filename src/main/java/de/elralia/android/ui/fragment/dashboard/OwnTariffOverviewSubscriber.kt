/*
 * Handles the own-tariff overview response by stopping the loading and refresh indicators and then
 * filling the fragment. The overview is stored in UserDataManager, its booked tariff becomes the
 * only item in both the shared and fragment tariff lists, and the fragment builds its own-tariff
 * items from it. A fresh body decrements the pending counter and marks "SUB_TARIFF_SUMMARY_GET" as
 * done. 401 goes to HTTP error handling, and other failures show the error or empty state.
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import android.view.View
import app.image.JsonHelper
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.owntariffoverview.OwnTariffOverviewData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import retrofit2.adapter.rxjava.Result
import timber.log.Timber
import java.net.HttpURLConnection

/**
 * Constructor
 * @param key           String - optional request identification key
 * @param fragment      [TariffFragment] - fragment using this subscriber
 * @param context       [Context] - current context
 */
class OwnTariffOverviewSubscriber(key: String, fragment: TariffFragment, context: Context) :
    ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment
    override fun onNext(next: Any?) {
        val `object` = next as Result<OwnTariffOverviewData>?
        super.onNext(`object`)
        // The indicators are stopped before the result is inspected, so they end on success and
        // failure alike.
        fragment.loadingView?.visibility = View.GONE
        fragment.swipeRefresh?.setRefreshing(false)
        Timber.d("getTariffSubscriptionSubscriber result: [%s]", `object`)
        var data: OwnTariffOverviewData? = null
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                data = `object`.response()?.body()
                if (data != null) {
                    UserDataManager.getInstance().tariffOverview = data
                    val bookedTariff: TariffItemData? = data.bookedTariff
                    if (bookedTariff != null) {
                        // The list is replaced by a single entry, so earlier items are dropped
                        // whenever a booked tariff exists.
                        UserDataManager.getInstance().items = listOf(bookedTariff)
                        fragment.tariffItems = listOf(bookedTariff)
                    }
                    // Runs even when there is no booked tariff, so the items are built from
                    // whatever the overview holds.
                    fragment.buildOwnTariffItems(data)
                }
                // Cached overviews are displayed but neither decrement the pending count nor set
                // the flag.
                if (data != null && !data.isCached) {
                    fragment.decrementPending()
                    val map = fragment.subscriptionFlags
                    if (map != null) {
                        map.remove("SUB_TARIFF_SUMMARY_GET")
                        map["SUB_TARIFF_SUMMARY_GET"] = true
                    }
                }
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                fragment.onHttpError(context, responseCode, JsonHelper.parseRequestData(`object`),
                        "SUB_TARIFF_SUMMARY_GET", true)
            } else {
                fragment.showErrorOrEmptyState(true)
            }
        } else {
            // A missing response is treated like a failed one.
            fragment.showErrorOrEmptyState(true)
        }
    }
}
