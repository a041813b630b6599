/*
 * Handles the target tariffs response by storing the tariff items as the fragment's filtered
 * tariffs and showing the filter options together with the stored contract SIM. A fresh body
 * decrements the pending counter and marks "SUB_TARIFFS_GET" as done. An empty success body
 * refreshes the items instead. Failures refresh the items in error mode, then either hand a 401 to
 * HTTP error handling or show the error or empty state.
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import app.image.JsonHelper
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import retrofit2.adapter.rxjava.Result
import timber.log.Timber
import java.net.HttpURLConnection

class TargetTariffsSubscriber(key: String, fragment: TariffFragment, context: Context) :
    ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment
    override fun onNext(next: Any?) {
        val `object` = next as Result<TariffsListData>?
        super.onNext(`object`)
        Timber.d("getTargetTariffsSubscriber result: [%s]", `object`)
        fragment.swipeRefresh?.setRefreshing(false)
        var data: TariffsListData? = null
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                data = `object`.response()?.body()
                if (data != null) fragment.filteredTariffs = data.tariffItemList
                // Called even with a null body, so the filter options are always updated on
                // success.
                fragment.showFilterTariffOptions(data, UserDataManager.getInstance().contractSim)
                // Fresh data completes the "SUB_TARIFFS_GET" subscription and decrements the
                // pending count.
                if (data != null && !data.isCached) {
                    fragment.decrementPending()
                    val map = fragment.subscriptionFlags
                    if (map != null) {
                        map.remove("SUB_TARIFFS_GET")
                        map["SUB_TARIFFS_GET"] = true
                    }
                } else if (data == null || !data.isCached) {
                    fragment.updateItems(false, true)
                }
            } else {
                // The items are refreshed with true before the error is reported on every failing
                // code.
                fragment.updateItems(true)
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    fragment.onHttpError(context, responseCode, JsonHelper.parseRequestData(`object`),
                            "SUB_TARIFFS_GET", true)
                } else {
                    fragment.showErrorOrEmptyState(true)
                }
            }
        } else {
            // A result with no response is handled like a non-401 failure.
            fragment.updateItems(true)
            fragment.showErrorOrEmptyState(true)
        }
    }
}
