/*
 * Renders tariff header rows in a RecyclerView as an adapter delegate. isForViewType claims
 * TariffItemViewModel items, onCreateViewHolder inflates the header layout, and bindTariffHeader
 * fills the holder's views in separate bind steps. When the primary callout is a timer or counter
 * with a future end date, an RxJava interval rewrites the badge text every second on the main
 * thread. The holder keeps that subscription and the last bound model, so the lifecycle callbacks
 * can stop it on recycle or detach and restart it on reattach.
 */
package de.elralia.android.model.adapter.delegate.dashboard

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.CalloutType
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.TariffItemViewModel
import de.elralia.android.ui.common.composables.CalloutSticker
import de.elralia.android.ui.common.composables.FlowRow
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

/**
 * Binds a TariffItemViewModel row into a header with an optional live countdown badge, a
 * secondary callout, headline, subline and stickers. Any running countdown is stopped whenever its
 * view leaves the screen or is recycled.
 */
class TariffHeaderDelegate(val context: Context) : AdapterDelegate<MutableList<Any>>() {

    /**
     * The check is by runtime type only, so every other item in the list is left to the other
     * delegates.
     */
    override fun isForViewType(items: MutableList<Any>, position: Int): Boolean = isTariffHeader(items, position)

    override fun onBindViewHolder(items: MutableList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = bindTariffHeader(items, position, holder, payloads)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tariff_header_layout, parent, false)
        return HeaderViewHolder(view)
    }

    /**
     * View lookups are done once per inflation. The subscription and model outlive a rebind, so a
     * reused holder can still carry the previous row's countdown until something unsubscribes it.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: CustomTextView = itemView.findViewById(R.id.tariff_headline)
        val subtitleView: CustomTextView = itemView.findViewById(R.id.tariff_subline)
        val secondaryView: CustomTextView = itemView.findViewById(R.id.callout_secondary)
        val calloutBadge: CalloutBadge = itemView.findViewById(R.id.callout_badge)
        val stickersView: ComposeView = itemView.findViewById(R.id.callout_sticker)

        /**
         * Null until a countdown is first started. After unsubscribe it stays non-null with
         * isUnsubscribed true, which is the state onViewAttachedToWindow looks for.
         */
        var subscription: Subscription? = null
        /**
         * Stored on every bind so onViewAttachedToWindow can restart the countdown without the
         * adapter's item list.
         */
        var model: TariffItemViewModel? = null
    }

    fun isTariffHeader(items: MutableList<Any>, position: Int) = items[position] is TariffItemViewModel

    fun bindTariffHeader(items: MutableList<Any>, position: Int, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        // isForViewType routes only TariffItemViewModel items here, which is what these casts
        // rely on.
        val holder = viewHolder as HeaderViewHolder
        val model = items[position] as TariffItemViewModel
        holder.model = model

        val primaryCallout = model.primaryCallout
        if (primaryCallout != null) {

            // The drawable and text color are resolved once and shared by the static bind and
            // every countdown tick, so ticks do not resolve resources again.
            val iconRes = UiHelpers.getCalloutBackgroundRes(primaryCallout)
            val drawable = ContextCompat.getDrawable(holder.itemView.context, iconRes)
            val textColor = UiHelpers.getCalloutTextColor(primaryCallout, false)

            // bindCallout runs first so the badge has text at once, because the interval's first
            // tick arrives only after one second.
            bindCallout(holder, model, drawable, textColor)
            startCountdown(holder, model, drawable, textColor)
        } else {
            // This stops a countdown left over from the row this holder showed before. Without it,
            // that countdown's ticks would keep writing into this row's badge.
            holder.subscription?.unsubscribe()
            holder.calloutBadge.visibility = View.GONE
        }

        bindTitle(holder, model)
        bindSubtitle(holder, model)
        bindSecondaryBadge(holder, model)
        bindStickers(holder, model)
    }

    fun bindCallout(holder: HeaderViewHolder, model: TariffItemViewModel, drawable: Drawable?, textColor: Int) {
        // A null result from formatCounterValue stays null through the safe-call uppercase.
        val countdown = UiHelpers.formatCounterValue(model.primaryCallout?.copy, model.primaryCallout)?.uppercase()
        val primaryCopy = UiHelpers.appendHeadline(holder.calloutBadge.context, countdown, model.primaryCallout)
        // When appendHeadline returns null, the badge is neither filled nor made visible here.
        if (primaryCopy != null) {
            UiHelpers.bindCalloutClick(holder.calloutBadge, model.primaryCallout)
            holder.calloutBadge.setBadge(primaryCopy, model.primaryCallout?.secondaryCopy, 0, drawable, textColor)
            holder.calloutBadge.visibility = View.VISIBLE
        }
    }

    fun startCountdown(holder: HeaderViewHolder, model: TariffItemViewModel, drawable: Drawable?, textColor: Int) {
        // Unsubscribing first means each holder runs at most one interval, however often it is
        // bound.
        holder.subscription?.unsubscribe()
        val primaryCallout = model.primaryCallout
        // Only TIMER and COUNTER callouts count down. For other types the badge keeps whatever
        // bindCallout set.
        if (primaryCallout != null && (primaryCallout.type == CalloutType.TIMER || (primaryCallout.type == CalloutType.COUNTER))) {
            // A null endDate makes the comparison null, which is not equal to true, so the badge
            // is hidden. An end date one minute ahead passes the check and starts the interval.
            if (primaryCallout.endDate?.after(Date(System.currentTimeMillis())) == true) {
                holder.calloutBadge.visibility = View.VISIBLE
                // Refresh the badge text once per second until the callout has expired
                holder.subscription = Observable.interval(1000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Long>() {
                        override fun onNext(t: Long) {
                            // The tick number t is unused. Each tick recomputes the text from the
                            // callout, so what is shown depends on formatCounterValue and not on
                            // how many ticks have passed.
                            updateCountdown(t)
                        }

                        private fun updateCountdown(t: Long) {
                            val countdown = UiHelpers.formatCounterValue(primaryCallout.copy, model.primaryCallout)
                            if (countdown != null) {
                                holder.calloutBadge.visibility = View.VISIBLE
                                holder.calloutBadge.setBadge(countdown, primaryCallout.secondaryCopy, 0, drawable, textColor)
                            } else {
                                holder.calloutBadge.visibility = View.GONE
                                // The first tick comes a second after subscribe returns, and by
                                // then holder.subscription holds this same subscription.
                                holder.subscription?.unsubscribe()
                            }
                        }

                        override fun onCompleted() {}

                        // Errors are swallowed, and the badge keeps its last text.
                        override fun onError(e: Throwable) {}
                    })
            } else {
                holder.calloutBadge.visibility = View.GONE
            }
        }
    }

    fun bindSecondaryBadge(holder: HeaderViewHolder, model: TariffItemViewModel) {
        val secondary = model.secondaryCallout

        if (secondary != null) {
            holder.secondaryView.visibility = View.VISIBLE

            UiHelpers.bindCalloutClick(holder.secondaryView, secondary)

            val textColorRes = UiHelpers.getCalloutTextColor(secondary, false)

            // The resource from getCalloutIconRes is resolved as a color and used as the flat
            // background.
            val backgroundColorRes = UiHelpers.getCalloutIconRes(secondary)
            val backgroundColor = ContextCompat.getColor(holder.itemView.context, backgroundColorRes)

            holder.secondaryView.setTextColor(textColorRes)
            holder.secondaryView.setBackgroundColor(backgroundColor)

            // The secondary text comes from the same appendHeadline helper as the primary badge,
            // but without any counter formatting.
            val secondaryCopy = UiHelpers.appendHeadline(holder.secondaryView.context, secondary.copy, secondary)
            holder.secondaryView.setFormattedText(secondaryCopy)
        } else {
            holder.secondaryView.visibility = View.GONE
        }
    }

    fun bindSubtitle(holder: HeaderViewHolder, model: TariffItemViewModel) {
        // TextUtils.isEmpty treats both null and "" as absent, and GONE removes the view from the
        // layout.
        if (!TextUtils.isEmpty(model.subline)) {
            holder.subtitleView.visibility = View.VISIBLE
            holder.subtitleView.setFormattedText(model.subline)
        } else {
            holder.subtitleView.visibility = View.GONE
        }
    }

    fun bindTitle(holder: HeaderViewHolder, model: TariffItemViewModel) {
        if (!TextUtils.isEmpty(model.headline)) {
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.setFormattedText(model.headline)
        } else {
            holder.titleView.visibility = View.GONE
        }
    }

    fun bindStickers(holder: HeaderViewHolder, model: TariffItemViewModel) {
        // A selected model returns before stickersView is touched, so its visibility and content
        // stay as this holder last had them.
        if (model.selected) return

        val items = model.items
        if (!items.isNullOrEmpty()) {
            holder.stickersView.visibility = View.VISIBLE
            // setContent replaces the composition on every bind, so earlier stickers do not pile
            // up.
            holder.stickersView.setContent {
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp)
                ) {
                    FlowRow(
                        horizontalSpacing = 8.dp,
                        verticalSpacing = 2.dp,
                        content = {
                            model.items?.forEach { callout ->
                                // Stickers aimed at hardware are not shown in the tariff header
                                if (callout.targets.none { it.type == "hardware" } ) {
                                    // none is true for an empty targets list, so a callout with no
                                    // targets is shown.
                                    CalloutSticker(callout, Modifier.padding(end = dimensionResource(R.dimen.margin_small_medium)))
                                }
                            }
                        }
                    )
                }
            }
        } else {
            holder.stickersView.visibility = View.GONE
        }
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        (holder as HeaderViewHolder).subscription?.unsubscribe()
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as HeaderViewHolder).subscription?.unsubscribe()
        super.onViewRecycled(holder)
    }

    /**
     * Detaching stops the countdown. It restarts on the next bind or on reattach.
     */
    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as HeaderViewHolder).subscription?.unsubscribe()
        super.onViewDetachedFromWindow(viewHolder)
    }

    /**
     * A header reattached from the view cache is not bound again, so its stopped countdown starts
     * here.
     */
    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(viewHolder)
        val holder = viewHolder as HeaderViewHolder
        // A holder that has never been bound has no model, and nothing is restarted.
        val model = holder.model ?: return
        val primaryCallout = model.primaryCallout
        // A null subscription, meaning one never started, and a running one are both left alone. A
        // countdown that stopped itself at expiry is restarted here, but startCountdown's end-date
        // check then hides the badge again.
        if (primaryCallout != null && holder.subscription?.isUnsubscribed == true) {
            // The drawable and color are resolved again because the holder does not keep those
            // from the bind.
            val drawable = ContextCompat.getDrawable(holder.itemView.context, UiHelpers.getCalloutBackgroundRes(primaryCallout))
            startCountdown(holder, model, drawable, UiHelpers.getCalloutTextColor(primaryCallout, false))
        }
    }
}
