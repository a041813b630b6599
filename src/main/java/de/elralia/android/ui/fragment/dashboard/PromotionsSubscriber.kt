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

class PromotionsSubscriber(key: String?, fragment: TariffFragment, context: Context) :
        ApiSubscriber<Result<TariffsListData>?>(context, key, fragment) {
    private val fragment: TariffFragment = fragment

    override fun onNext(`object`: Result<TariffsListData>?) {
        super.onNext(`object`)
        Timber.d("getPromotionSubscriber result: [%s]", `object`)
        // Refresh stops on every result, success or not.
        fragment.getSwipeRefresh()?.setRefreshing(false)
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                // Stores the body, even when it is null, then reads it back through the fragment
                // so every later step uses the stored value.
                fragment.setTariffsListData(`object`.response()?.body())
                fragment.buildPromotionItems(fragment.getTariffsListData())
                val listData: TariffsListData? = fragment.getTariffsListData()
                // Promotions are applied only when a list is present. buildPromotionItems above
                // also receives null.
                if (listData != null) fragment.applyPromotions(listData.getTariffItemList())
                val requestData: RequestData? = fragment.getTariffsListData()
                // Cached lists leave the pending count and "SUB_PROMOTIONS_GET" untouched.
                if (requestData != null && !requestData.isCached()) {
                    fragment.decrementPending()
                    val map = fragment.hasLoadedMap
                    if (map != null) {
                        map.remove("SUB_PROMOTIONS_GET")
                        map["SUB_PROMOTIONS_GET"] = true
                    }
                }
            } else {
                // Failures clear the promotion items before reporting. Only 401 goes to
                // onHttpError.
                fragment.buildPromotionItems(null)
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) fragment.onHttpError(
                        context,
                        responseCode,
                        JsonHelper.parseRequestData(`object`),
                        "SUB_PROMOTIONS_GET",
                        true)
                else fragment.notifyEmptyOrError(true)
            }
        } else {
            fragment.buildPromotionItems(null)
            fragment.notifyEmptyOrError(true)
        }
    }
}
