/*
 * Builds the offer request for the customer's MSISDN and queues it on the given request manager;
 * with a null manager nothing is queued.
 */
package promo

import android.content.Context
import app.service.ElraliaApiService
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager

/**
 * Queues the request for the next-best-action offer of the logged-in customer.
 */
object NbaLoader {

    @JvmStatic
    fun load(context: Context, requestManager: ApiManager?, subscriber: ApiSubscriber, reset: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // The subscriber goes both into the request and into the queue entry.
        val observable = ElraliaApiService.getInstance().getNbaData(msisdn, subscriber)
        // reset is passed on to enqueue unchanged.
        requestManager?.enqueue(observable, subscriber, reset)
    }
}
