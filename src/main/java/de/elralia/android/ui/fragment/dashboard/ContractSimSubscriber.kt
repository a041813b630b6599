/*
 * Handles the contract SIM response by storing the body in the shared UserDataManager and passing
 * its contract id to RequestParams for later requests. It then chooses the next step from the user
 * type: "PUC" users trigger a tariff load, and all others get an item refresh. Non-success codes
 * are passed to the fragment's HTTP error handling under "SUB_CONTRACT_DATA_GET".
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import app.image.JsonHelper
import app.session.RequestParams
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import retrofit2.adapter.rxjava.Result

class ContractSimSubscriber(key: String, fragment: TariffFragment, context: Context) :
    ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment

    override fun onNext(next: Any?) {
        val `object` = next as Result<ContractSimData>?
        super.onNext(`object`)
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                val data = `object`.response()?.body()
                // Stored even when null, so an empty success body clears any earlier contract SIM.
                UserDataManager.getInstance().contractSim = data
                // A null body sets the contract id to null rather than keeping the previous one.
                RequestParams.setContractId(if (`object`.response()?.body() != null) `object`.response()?.body()?.contractId else null)
                // loadTariffs(false) runs only for the "PUC" user type; every other type calls
                // updateItems(false, true).
                if (UserDataManager.getInstance().getUserType(context) == "PUC") fragment.loadTariffs(
                    false
                ) else fragment.updateItems(false, true)
            } else {
                fragment.onHttpError(context, responseCode,
                        JsonHelper.parseRequestData(`object`), "SUB_CONTRACT_DATA_GET", true)
            }
        }
    }
}
