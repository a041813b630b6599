/*
 * Handles the replacement SIM response for the service screen. After the base ApiSubscriber sees
 * the result, a 200 or 201 stores the body, which may be null, in UserDataManager and has
 * ServiceFragment rebuild its replacement entry. Any other code goes to the fragment's onHttpError
 * under the key SUB_REPLACEMENT_GET. A result without a response is ignored after the base call.
 */
package de.elralia.android.ui.fragment.service

import android.content.Context
import de.elralia.android.model.apimodel.ReplacementSim
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

class ReplacementSubscriber internal constructor(
    key: String,
    fragment: ServiceFragment,
    context: Context
) :
    ApiSubscriber(context, key, fragment) {
    /**
     * Receives the entry update, the adapter refresh and error reports; set once in init.
     */
    private val fragment: ServiceFragment

    init {
        this.fragment = fragment
    }

    override fun onNext(value: Any?) {
        handleResult(value as Result<ReplacementSim?>?)
    }

    private fun handleResult(result: Result<ReplacementSim?>?) {
        super.onNext(result)
        if (result?.response() != null) {
            val responseCode = result.response()?.code() ?: 400
            // Only these two codes count as success here, unlike the contract subscriber, which
            // asks ResponseCacheHelper.
            if (responseCode == 200 || responseCode == 201) {
                val replacementSim = result.response()?.body()
                UserDataManager.getInstance().replacementSim = replacementSim
                // addReplacementEntry first removes any earlier replacement entry it still finds
                // in the list, so repeated responses replace it rather than stack.
                fragment.addReplacementEntry(replacementSim)
                fragment.adapter?.notifyDataSetChanged()
            } else {
                fragment.onHttpError(
                    context,
                    responseCode,
                    JsonHelper.parseRequestData(result),
                    "SUB_REPLACEMENT_GET",
                    true
                )
            }
        }
    }
}
