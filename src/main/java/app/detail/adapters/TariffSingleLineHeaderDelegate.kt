/*
 * Renders each CalloutGroupViewModel as a header with a title, a badge for its first callout and a
 * label for its third callout. For timer and counter callouts it keeps a live countdown in the
 * badge. onBindViewHolder stops any running countdown and fills the views. When the first callout
 * ends in the future, it stores the item in tickerItem and calls startCountdown, which rewrites
 * the badge every second and ends itself once the counter text is gone. Detaching and recycling
 * unsubscribe, and attaching restarts a stopped countdown for any holder that still has a
 * tickerItem.
 */
package app.detail.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.CalloutType
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.CalloutGroupViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.CalloutBadge
import de.elralia.android.ui.view.text.CustomTextView
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import java.util.Date
import java.util.concurrent.TimeUnit

class TariffSingleLineHeaderDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase>>() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is CalloutGroupViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_tariff_detail_header, parent, false))

    /**
     * Stops the ticker before the view is let go, then returns whatever the base class decides.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        (holder as HeaderHolder).subscription?.unsubscribe()
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as HeaderHolder).subscription?.unsubscribe()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * A header reattached from the view cache is not bound again, so its stopped countdown starts
     * here.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val headerHolder = holder as HeaderHolder
        // A null tickerItem means no countdown was started or the last one ran out, so nothing is
        // restarted.
        val item = headerHolder.tickerItem ?: return
        // Only a stopped subscription is restarted. A null one compares as false, and a running
        // one is left alone so that no second interval is added.
        if (headerHolder.subscription?.isUnsubscribed == true) {
            // The drawable and text color are not kept on the holder, so they are derived again
            // from the first callout, the same way onBindViewHolder derives them.
            val drawable = ContextCompat.getDrawable(holder.itemView.context, UiHelpers.getCalloutBackgroundRes(item.firstCallout))
            startCountdown(headerHolder, item, drawable, UiHelpers.getCalloutTextColor(item.firstCallout, false))
        }
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as HeaderHolder).subscription?.unsubscribe()
        super.onViewRecycled(viewHolder)
    }

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as HeaderHolder).run {
            val item = items[position] as CalloutGroupViewModel

            // Holders are reused, so the previous item's ticker is stopped and tickerItem is
            // cleared first. Otherwise the old interval would keep writing its own counter text
            // into this badge.
            holder.subscription?.unsubscribe()
            holder.tickerItem = null

            if (item.firstCallout != null) {
                val backgroundRes = UiHelpers.getCalloutBackgroundRes(item.firstCallout)
                val drawable = ContextCompat.getDrawable(this.itemView.context, backgroundRes)
                val textColor = UiHelpers.getCalloutTextColor(item.firstCallout, false)
                // When formatCounterValue gives null, the badge is not set here, and its
                // visibility is then decided only by the timer check below, if the type matches.
                val counterText = UiHelpers.formatCounterValue(item.firstCallout?.copy, item.firstCallout)
                if (counterText != null) {
                    badgeView.setBadge(
                        counterText,
                        item.firstCallout?.secondaryCopy,
                        0,
                        drawable,
                        textColor
                    )
                    badgeView.visibility = View.VISIBLE
                }
                // Only TIMER and COUNTER callouts tick. If endDate is a minute ahead of now, the
                // badge shows and the countdown starts. If endDate is already past or missing, the
                // badge is hidden even when counter text was set above.
                if (item.firstCallout?.type != null && (item.firstCallout?.type == CalloutType.TIMER || item.firstCallout?.type == CalloutType.COUNTER)) {
                    val endDate = item.firstCallout?.endDate
                    if (endDate != null && endDate.after(Date(System.currentTimeMillis()))) {
                        badgeView.visibility = View.VISIBLE
                        // This is set before startCountdown so that onViewAttachedToWindow can
                        // restart this item after a detach.
                        holder.tickerItem = item
                        startCountdown(holder, item, drawable, textColor)
                    } else {
                        badgeView.visibility = View.GONE
                    }
                }
            } else {
                badgeView.visibility = View.GONE
            }
            if (item.thirdCallout != null) {
                calloutView.visibility = View.VISIBLE
                calloutView.text = item.thirdCallout?.copy
                val thirdTextColor = UiHelpers.getCalloutTextColor(item.thirdCallout, false)
                calloutView.setTextColor(thirdTextColor)
                // The third callout's background comes from its icon resource, not from the
                // callout background used for the badge.
                val backgroundRes = UiHelpers.getCalloutIconRes(item.thirdCallout)
                val drawable = ContextCompat.getDrawable(this.itemView.context, backgroundRes)
                calloutView.background = drawable
            } else {
                calloutView.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(item.text)) {
                this.titleView.visibility = View.VISIBLE
                this.titleView.setFormattedText(item.text)
            } else {
                this.titleView.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces holder.subscription without unsubscribing the old one, so callers must stop any
     * previous ticker first; onBindViewHolder does this, and onViewAttachedToWindow checks for it.
     * The interval is created on a new thread, and each tick is delivered on the main thread,
     * where the views may be changed.
     */
    private fun startCountdown(holder: HeaderHolder, item: CalloutGroupViewModel, drawable: Drawable?, textColor: Int) {
        // Refresh the countdown text every second until it runs out
        holder.subscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Long>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {}
                // The first tick comes after 1000 ms, so the text set at bind shows
                // for the first second. drawable and textColor are the ones
                // passed in.
                override fun onNext(aLong: Long?) {
                    val counterText = UiHelpers.formatCounterValue(item.firstCallout?.copy, item.firstCallout)

                    if (counterText != null) {
                        holder.badgeView.visibility = View.VISIBLE
                        holder.badgeView.setBadge(
                            counterText,
                            item.firstCallout?.secondaryCopy,
                            0,
                            drawable,
                            textColor
                        )
                    } else {
                        holder.badgeView.visibility = View.GONE
                        // Clearing tickerItem keeps onViewAttachedToWindow from restarting a
                        // finished countdown.
                        holder.tickerItem = null
                        // subscribe has returned and stored the subscription before the first tick
                        // arrives a second later, so the value is set here. Unsubscribing from
                        // inside onNext ends any further ticks.
                        holder.subscription!!.unsubscribe()
                    }
                }
            })
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: CustomTextView = itemView.findViewById(R.id.title)
        val calloutView: CustomTextView = itemView.findViewById(R.id.callout_view)
        val badgeView: CalloutBadge = itemView.findViewById(R.id.badge_callout)
        /**
         * Holds the running countdown for this holder, if any; binding, detaching, recycling and
         * failed recycling all unsubscribe it.
         */
        var subscription: Subscription? = null
        /**
         * The item whose countdown runs in this holder, or null when no countdown should run.
         */
        var tickerItem: CalloutGroupViewModel? = null
    }
}
