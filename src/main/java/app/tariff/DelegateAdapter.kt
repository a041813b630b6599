/*
 * Builds a list adapter for a mix of service and call-forwarding items by registering one delegate
 * per item kind. The library's delegate manager then picks a delegate for each item in the list.
 * The context, topic id and callback go to the delegates that take them, and the list is set at
 * construction.
 */
package app.tariff

import android.content.Context
import app.service.adapter.CallForwardAdapter
import app.service.adapter.CallForwardCopyAdapter
import app.service.adapter.CallForwardInfoAdapter
import app.service.adapter.CallForwardMoreAdapter
import app.service.adapter.PhoneLinkAdapter
import app.service.adapter.ServiceAnswerAdapter
import app.service.adapter.ServiceDialogAdapter
import app.service.adapter.ServiceLinkAdapter
import app.service.adapter.ServiceQuestionAdapter
import app.service.adapter.ServiceSectionAdapter
import app.service.adapter.ServiceServiceAdapter
import app.service.adapter.ServiceTopicAdapter
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

class DelegateAdapter(
    context: Context,
    topicId: Int,
    list: List<Any>?,
    callback: ValueCallback?,
) : ListDelegationAdapter<List<Any>>() {
    /**
     * Passed only to the question delegate. The adapter itself never calls it, and it may be null.
     */
    interface ValueCallback {
        fun onValue(value: String)
    }

    init {
        // Replaces the manager with a fresh one before registering, so only the delegates below
        // are used.
        delegatesManager = AdapterDelegatesManager<List<Any>>()

        // Delegates added without an explicit number get view types in registration order, so
        // reordering these lines changes the view type numbers.
        delegatesManager.addDelegate(ServiceSectionAdapter())
        delegatesManager.addDelegate(ServiceTopicAdapter(topicId))
        delegatesManager.addDelegate(ServiceLinkAdapter())
        delegatesManager.addDelegate(PhoneLinkAdapter(context))
        delegatesManager.addDelegate(ServiceQuestionAdapter(callback))
        delegatesManager.addDelegate(ServiceAnswerAdapter())
        delegatesManager.addDelegate(ServiceServiceAdapter())
        delegatesManager.addDelegate(CallForwardCopyAdapter())
        delegatesManager.addDelegate(CallForwardInfoAdapter())
        delegatesManager.addDelegate(CallForwardMoreAdapter())
        delegatesManager.addDelegate(CallForwardAdapter(context))
        delegatesManager.addDelegate(ServiceDialogAdapter())

        // A null list is accepted; the adapter then reports zero items.
        setItems(list)
    }
}
