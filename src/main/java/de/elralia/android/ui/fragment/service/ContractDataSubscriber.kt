/*
 * Handles the contract SIM data response for the service screen. The result first goes to the base
 * ApiSubscriber. Then a fresh, non-cached body with a success code is stored in UserDataManager,
 * and its contract id is stored in RequestParams. The subscriber then asks ServiceFragment to add
 * the belated-MNP entry and, when the user's scope holds SIM passivation, the lock and unlock
 * entries. A failed response goes to the fragment's onHttpError under the key
 * SUB_CONTRACT_DATA_GET, and the adapter is refreshed on both paths.
 */
package de.elralia.android.ui.fragment.service

import android.content.Context
import app.session.RequestParams
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

class ContractDataSubscriber internal constructor(
    key: String,
    fragment: ServiceFragment,
    context: Context
) :
    ApiSubscriber(context, key, fragment) {
        /**
         * Target of every callback in this subscriber: its entry methods, onHttpError and adapter;
         * set once in init.
         */
        private val fragment: ServiceFragment

        init {
            this.fragment = fragment
        }

    override fun onNext(value: Any?) {
        // The cast is unchecked for the generic type, so it relies on the observable built in
        // ServiceFragment.loadContractData emitting Result<ContractSimData>.
        handleResult(value as Result<ContractSimData>?)
    }

    private fun handleResult(result: Result<ContractSimData>?) {
        // Base handling runs before any fragment or session update.
        super.onNext(result)
        val contractSimData: ContractSimData? = result?.response()?.body()
        // Cached bodies, and null bodies of successful responses, are skipped entirely, with no
        // entries added, no error raised and no adapter refresh.
        if (contractSimData?.isCached == false || result?.response()?.isSuccessful == false) {
            val responseCode = result?.response()?.code() ?: 400
            // Success is judged by ResponseCacheHelper.isSuccessCode on the status code, not by
            // isSuccessful; every other code is reported to the fragment.
            if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                UserDataManager.getInstance().contractSim = contractSimData
                RequestParams.setContractId(contractSimData?.contractId)
                // The entry is offered when porting is possible or a belated MNP already exists;
                // addBelatedMnp ignores repeat calls until the list is rebuilt.
                if (contractSimData?.isMnpPossible == true || contractSimData?.belatedMnp != null) {
                    fragment.addBelatedMnp(contractSimData)
                }
                // Both entry methods also check the stored SIM card's state and skip entries
                // already in the list.
                if (UserDataManager.getInstance().scope.contains("mysimcardpassivation")) {
                    fragment.addLockSimEntry()
                    fragment.addUnlockSimEntry()
                }
            } else {
                // ServiceFragment.onRelogin matches this key to reload contract data after a 401.
                fragment.onHttpError(
                    context,
                    responseCode,
                    JsonHelper.parseRequestData(result),
                    "SUB_CONTRACT_DATA_GET",
                    true
                )
            }
            fragment.adapter?.notifyDataSetChanged()
        }
    }
}
