/*
 * Handles the promotions response by storing the tariff list on the fragment, building the
 * promotion items and applying the promotions to the list's tariff items. For a fresh body it
 * decrements the pending counter and marks "SUB_PROMOTIONS_GET" as done. Every failure path first
 * builds the promotion items from null, then either hands a 401 to HTTP error handling or shows
 * the error or empty state.
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import app.image.JsonHelper
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.utils.ResponseCacheHelper
import retrofit2.adapter.rxjava.Result
import timber.log.Timber
import java.net.HttpURLConnection

class PromotionsSubscriber(key: String, fragment: TariffFragment, context: Context) :
        ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment

    override fun onNext(next: Any?) {
        val `object` = next as Result<TariffsListData>?
        super.onNext(`object`)
        Timber.d("getPromotionSubscriber result: [%s]", `object`)
        fragment.swipeRefresh?.setRefreshing(false)
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                // Stored even when null; buildPromotionItems then receives that null.
                fragment.tariffsListData = `object`.response()?.body()
                fragment.buildPromotionItems(fragment.tariffsListData)
                val listData: TariffsListData? = fragment.tariffsListData
                // applyPromotions runs only when a list body exists.
                if (listData != null) fragment.applyPromotions(listData.tariffItemList)
                // The same list object is read as RequestData to check whether it came from the
                // cache.
                val requestData: RequestData? = fragment.tariffsListData
                // Cached results are shown but neither decrement the pending count nor set the
                // flag.
                if (requestData != null && !requestData.isCached) {
                    fragment.decrementPending()
                    val map = fragment.subscriptionFlags
                    if (map != null) {
                        map.remove("SUB_PROMOTIONS_GET")
                        map["SUB_PROMOTIONS_GET"] = true
                    }
                }
            } else {
                // Builds from null so the promotion section reflects that no promotions loaded.
                fragment.buildPromotionItems(null)
                // A 401 goes to onHttpError; any other failing code, such as 503, shows the error
                // or empty state.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) fragment.onHttpError(
                        context,
                        responseCode,
                        JsonHelper.parseRequestData(`object`),
                        "SUB_PROMOTIONS_GET",
                        true)
                else fragment.showErrorOrEmptyState(true)
            }
        } else {
            // A result with no response takes the same path as a non-401 error.
            fragment.buildPromotionItems(null)
            fragment.showErrorOrEmptyState(true)
        }
    }
}
