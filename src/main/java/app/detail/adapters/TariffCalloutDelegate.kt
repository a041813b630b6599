/*
 * Renders callout rows as a primary and a secondary text inside a container. For timer and counter
 * callouts with a future end date, it keeps the primary text current with an RxJava interval
 * ticker. bindCallout resets the container and tickerItem, sets the texts and colours, stops any
 * ticker left in the holder and starts a new one through startTicker. The holder's subscription
 * and tickerItem fields are the shared state: the lifecycle callbacks unsubscribe when a row
 * leaves the window or is recycled, and onViewAttachedToWindow restarts the ticker only while
 * tickerItem is still set.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.CalloutType
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.ViewModelBase as ListItemVM
import de.elralia.android.model.viewmodels.CalloutViewModel
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import timber.log.Timber
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Binds CalloutViewModel rows. Timer and counter callouts refresh their text once a second
 * while they have a running subscription.
 */
internal class TariffCalloutDelegate(private val context: Context) : AdapterDelegate<List<ListItemVM>>() {
    override fun isForViewType(items: List<ListItemVM>, position: Int): Boolean = isCalloutItem(
        items, position)

    override fun onBindViewHolder(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) =
            bindCallout(items, position, holder, payloads)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_tariff_callout, parent, false)

        return TariffCalloutHolder(view)
    }

    /**
     * Unsubscribing here stops the ticker while the row is off screen; tickerItem is kept, so
     * onViewAttachedToWindow can resume it.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as TariffCalloutHolder).subscription?.unsubscribe()

        super.onViewDetachedFromWindow(holder)
    }

    /**
     * A row reattached from the view cache is not bound again, so its stopped ticker starts here.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val calloutHolder = holder as TariffCalloutHolder
        val calloutItem = calloutHolder.tickerItem ?: return
        // A null subscription means no ticker was ever started for this holder, so nothing
        // restarts; a live subscription is left running.
        if (calloutHolder.subscription?.isUnsubscribed == true) {
            calloutHolder.primary?.let { startTicker(calloutHolder, it, calloutItem.callout?.copy, calloutItem) }
        }
    }

    /**
     * The holder may next be bound to a different item, so its ticker must not keep writing the
     * old callout's text into it.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as TariffCalloutHolder).subscription?.unsubscribe()

        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        (holder as TariffCalloutHolder).subscription?.unsubscribe()

        return super.onFailedToRecycleView(holder)
    }

    private fun isCalloutItem(items: List<ListItemVM>, position: Int) = items[position] is CalloutViewModel

    /**
     * The container starts hidden and becomes visible only when the primary or the secondary text
     * has something to show.
     */
    private fun bindCallout(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val calloutItem = items[position] as CalloutViewModel
        val calloutHolder = holder as TariffCalloutHolder

        calloutHolder.container.visibility = View.GONE
        calloutHolder.tickerItem = null
        // styleId and variant are passed directly as colour values to setBackgroundColor and
        // setTextColor.
        calloutHolder.container.setBackgroundColor(calloutItem.styleId)

        calloutHolder.primary?.let {
            // The primary text needs callout copy; without it the text is hidden and an earlier
            // row's ticker stops. A null result from formatCalloutText hides both the text and the
            // container.
            if (calloutItem.callout?.copy != null) {

                val copy = calloutItem.callout.copy
                val label = UiHelpers.formatCalloutText(context, copy, calloutItem.callout)
                Timber.d("Callout label: %s", label)
                it.setTextColor(calloutItem.variant)

                if (label != null) {
                    it.setFormattedText(label)
                    it.visibility = View.VISIBLE
                    calloutHolder.container.visibility = View.VISIBLE

                    UiHelpers.bindCalloutClick(it, calloutItem.callout)
                } else {
                    it.visibility = View.GONE
                    calloutHolder.container.visibility = View.GONE
                }

                // The previous ticker stops before a new one can start, so at most one
                // subscription writes into this holder.
                calloutHolder.subscription?.let { subscription ->
                    subscription.unsubscribe()
                }

                if (calloutItem.callout.type != null &&
                        (calloutItem.callout.type == CalloutType.TIMER || calloutItem.callout.type == CalloutType.COUNTER)) {

                    // The ticker starts even when the label formatted above was null; its first
                    // tick then formats again and, if the result is still null, hides the row and
                    // stops.
                    val now = Date(System.currentTimeMillis())
                    val endTime = calloutItem.callout.endDate
                    // An end date that is missing, or not after the current time, hides the
                    // container and the primary text even if a label was set above.
                    if (endTime != null && endTime.after(now)) {
                        calloutHolder.tickerItem = calloutItem
                        startTicker(calloutHolder, it, copy, calloutItem)
                    } else {
                        calloutHolder.container.visibility = View.GONE
                        it.visibility = View.GONE
                    }
                }
            } else {
                // Without copy, the container keeps the GONE state from the reset unless the
                // secondary text makes it visible.
                it.visibility = View.GONE
                calloutHolder.subscription?.unsubscribe()
            }
        }
        // The secondary text does not depend on the callout or the ticker; it shows whenever
        // secondaryCopy is non-empty.
        calloutHolder.secondary?.let {
            it.setTextColor(calloutItem.variant)

            if (!TextUtils.isEmpty(calloutItem.secondaryCopy)) {
                it.setFormattedText(calloutItem.secondaryCopy)
                it.visibility = View.VISIBLE
                calloutHolder.container.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * copy and calloutItem are captured once, so every tick reformats the same callout, with only
     * the current time changing the output of formatCalloutText.
     */
    private fun startTicker(calloutHolder: TariffCalloutHolder, primary: CustomTextView, copy: String?, calloutItem: CalloutViewModel) {
        // The first tick comes after 1000 ms, so the label formatted at bind stays
        // in place for the first second.
        val tickRange = Observable.interval(1000, TimeUnit.MILLISECONDS)

        // observeOn moves every onNext to the main thread, because the view setters below must run
        // there.
        calloutHolder.subscription = tickRange
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Subscriber<Long>(){
                    override fun onCompleted() {
                    }

                    // Errors are ignored, so the label keeps whatever text it last showed.
                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(tick: Long?) {
                        val currentLabel = UiHelpers.formatCalloutText(context, copy, calloutItem.callout)
                        Timber.d("Callout label: %s", currentLabel)

                        // Each tick either refreshes the text and keeps the container visible, or
                        // hides the row for good.
                        if (currentLabel != null) {
                            primary.setFormattedText(currentLabel)
                            primary.visibility = View.VISIBLE
                            calloutHolder.container.visibility = View.VISIBLE
                        } else {
                            primary.visibility = View.GONE
                            calloutHolder.container.visibility = View.GONE

                            // Clearing tickerItem stops onViewAttachedToWindow from restarting the
                            // ticker. The !! holds because the field is assigned when subscribe
                            // returns, which is a second before the first tick.
                            calloutHolder.tickerItem = null
                            calloutHolder.subscription!!.unsubscribe()
                        }
                    }
        })
    }

    inner class TariffCalloutHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * primary and secondary are nullable, and bindCallout skips any of them that the layout
         * lacks; container is required.
         */
        val primary: CustomTextView? = itemView.findViewById(R.id.calloutPrimary)
        val secondary: CustomTextView? = itemView.findViewById(R.id.calloutSecondary)
        val container: View = itemView.findViewById(R.id.calloutContainer)

        /**
         * Assigned only for timer and counter callouts with a future end date. It is unsubscribed
         * on rebind, detach, recycle and failed recycle, and started again on reattach.
         */
        var subscription: Subscription? = null
        /**
         * The item whose ticker runs in this holder, or null when no ticker should run.
         */
        var tickerItem: CalloutViewModel? = null
    }
}
