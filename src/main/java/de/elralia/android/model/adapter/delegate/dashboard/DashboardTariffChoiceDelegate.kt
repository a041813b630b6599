/*
 * Binds dashboard rows that each show one TariffDetailsViewModel in a RecyclerView built from a
 * mixed item list. A row shows a price split into whole and decimal parts, headline texts, warning
 * and booking callouts, an upgrade badge, Compose promotion stickers, a transfer-fee note, a
 * document link and two buttons that open detail screens or notify the TariffClickListener. Timed
 * callouts are redrawn once a second by RxJava interval subscriptions kept on the view holder. The
 * recycle, failed-recycle and detach callbacks stop them, and the attach callback restarts those
 * stopped while the row stays bound to the same item. The type string chosen at bind time decides
 * which screen a button opens, and that screen gets its arguments in a Bundle.
 */
package de.elralia.android.model.adapter.delegate.dashboard

import app.tariff.DashboardAdapter.TariffClickListener
import android.content.Context
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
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
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.TariffDetailsViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.common.composables.CalloutSticker
import de.elralia.android.ui.common.composables.FlowRow
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment
import de.elralia.android.ui.fragment.promo.PromoAdConsentDetailFragment
import de.elralia.android.ui.fragment.promo.PromoDetailWebviewFragment
import de.elralia.android.ui.view.CalloutBadge
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import java.util.Date
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Keeps no per-row state itself; everything tied to one row lives in TariffChoiceViewHolder. The
 * listener may be null, in which case the select button is still shown but a tap has no effect.
 */
class DashboardTariffChoiceDelegate(
    private val listener: TariffClickListener?
) : AdapterDelegate<List<Any>>() {

    /**
     * Delegates to matchesItem; the unchecked cast only changes the static type of the list.
     */
    @Suppress("UNCHECKED_CAST")
    override fun isForViewType(items: List<Any>, position: Int): Boolean = matchesItem(items as List<ViewModelBase>, position)

    /**
     * The payloads are passed on, but bindViewHolder never reads them, so every bind, partial or
     * not, redraws the whole row.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindViewHolder(items as List<*>, position, holder, payloads)
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds the row itself; all
     * child lookups then happen once in the view holder constructor.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dashboard_tariff_choice, parent, false)
        return TariffChoiceViewHolder(view)
    }

    /**
     * Called when RecyclerView cannot recycle the row because its view has transient state. Both
     * timers are stopped so they do not keep writing into a view that may be dropped, and the base
     * result decides whether the row is recycled anyway.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        val viewHolder = (holder as TariffChoiceViewHolder)
        val subscription = viewHolder.timerSubscription

        subscription?.unsubscribe()
        viewHolder.badgeSubscription?.unsubscribe()

        return super.onFailedToRecycleView(holder)
    }

    /**
     * Unsubscribing leaves the stopped Subscription objects on the holder. This matters for later
     * calls: bindViewHolder replaces them with new ones, and onViewAttachedToWindow restarts a
     * timer only when its subscription reports isUnsubscribed.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = (holder as TariffChoiceViewHolder)
        val subscription = viewHolder.timerSubscription

        subscription?.unsubscribe()
        viewHolder.badgeSubscription?.unsubscribe()
        super.onViewRecycled(holder)
    }

    /**
     * A detached row stops ticking. Binding it again, or reattaching it, starts fresh timers.
     */
    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        val subscription = (viewHolder as TariffChoiceViewHolder).timerSubscription

        subscription?.unsubscribe()
        viewHolder.badgeSubscription?.unsubscribe()
        super.onViewDetachedFromWindow(viewHolder)
    }

    /**
     * A row reattached from the view cache is not bound again, so its stopped timers start here.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val viewHolder = holder as TariffChoiceViewHolder
        // A holder that was never bound has no tariff and so nothing to restart.
        val tariff = viewHolder.tariff ?: return
        // Restarts the warning-callout timer only when one was created and later stopped (a null
        // subscription means none was ever started) and the layout has the callout text view,
        // matching the conditions under which bindCallout starts it.
        if (viewHolder.timerSubscription?.isUnsubscribed == true && viewHolder.calloutCopy != null &&
            !TextUtils.isEmpty(tariff.warningCallout?.copy)
        ) {
            startCalloutCountdown(viewHolder.itemView.context, viewHolder, tariff, tariff.warningCallout?.copy)
        }
        // The booking badge timer follows the same rule; startCountdown checks the callout type
        // and end date again, so an expired TIMER or COUNTER callout hides the badge instead of
        // ticking.
        if (viewHolder.badgeSubscription?.isUnsubscribed == true && tariff.bookingCallout != null) {
            startCountdown(viewHolder, tariff)
        }
    }

    fun matchesItem(items: List<ViewModelBase>, position: Int): Boolean {
        // Matches only TariffDetailsViewModel entries, so this delegate never binds another view model.
        return items[position] is TariffDetailsViewModel
    }

    /**
     * Each step resets the views that depend on optional data, because the holder may still show a
     * previous item. Order matters: the callout container is hidden first so the two callout
     * binders can only make it visible, and both timers are started from inside the bind steps,
     * replacing any timer the holder still carries.
     */
    fun bindViewHolder(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<*>) {
        val viewHolder = holder as TariffChoiceViewHolder
        val context = viewHolder.itemView.context
        val tariff = items[position] as TariffDetailsViewModel
        // Stored so onViewAttachedToWindow can restart this item's timers without a new bind.
        viewHolder.tariff = tariff
        viewHolder.calloutContainer.visibility = View.GONE

        // Handle warning callout
        tariff.warningCallout?.let { warningCallout ->
            if (!TextUtils.isEmpty(warningCallout.copy)) {
                bindCallout(context, tariff, viewHolder)
                bindSecondaryCallout(tariff, viewHolder)
            }
        } ?: run {
            viewHolder.calloutContainer.visibility = View.GONE
        }

        if (tariff.bookingCallout != null) {
            bindBadge(viewHolder, tariff)
        } else {
            viewHolder.calloutBadge.visibility = View.GONE
        }

        setCalloutStickers(viewHolder, tariff)
        bindSubBadge(viewHolder, tariff)

        viewHolder.subtitle.setFormattedText(tariff.headline)

        if (!TextUtils.isEmpty(tariff.subline)) {
            viewHolder.footnote.setFormattedText(tariff.subline)
            viewHolder.footnote.visibility = View.VISIBLE
        } else {
            viewHolder.footnote.visibility = View.GONE
        }

        bindTariffInfo(context, tariff, viewHolder)

        // Rows without an id are shown but not clickable: the selector background is removed and
        // both button listeners are cleared, so a reused row keeps no handler of the previous
        // tariff.
        if (!TextUtils.isEmpty(tariff.id)) {
            viewHolder.itemView.setBackgroundResource(R.drawable.selector_list_item_background)
            bindActions(context, viewHolder, tariff)
            bindSelectAction(viewHolder, tariff)
        } else {
            viewHolder.itemView.setBackgroundResource(0)
            viewHolder.secondaryButton.setOnClickListener(null)
            viewHolder.primaryButton.setOnClickListener(null)
        }

        bindPrice(context, tariff, viewHolder)
        bindDocumentLink(context, tariff, viewHolder)
        viewHolder.detailsText.setFormattedText(tariff.shortCopy)
    }

    /**
     * Draws the booking badge once right away, so it is visible before the first tick a second
     * later, then hands over to startCountdown. When the formatted text is null the badge
     * visibility is left as it was, and for timed callouts startCountdown then decides it.
     */
    private fun bindBadge(viewHolder: TariffChoiceViewHolder, tariff: TariffDetailsViewModel) {
        UiHelpers.bindCalloutClick(viewHolder.calloutBadge, tariff.bookingCallout)
        val bookingCallout = tariff.bookingCallout
        val bookingBackgroundRes = UiHelpers.getCalloutBackgroundRes(bookingCallout)
        val bookingBackground = ContextCompat.getDrawable(viewHolder.calloutBadge.context, bookingBackgroundRes)
        val bookingTextColor = UiHelpers.getCalloutTextColor(bookingCallout, true)
        val bookingCounterText = UiHelpers.formatCounterValue(bookingCallout?.copy, tariff.bookingCallout)
        val bookingFormattedText = UiHelpers.appendHeadline(viewHolder.calloutBadge.context, bookingCounterText, tariff.bookingCallout)
        if (bookingFormattedText != null) {
            viewHolder.calloutBadge.setBadge(bookingFormattedText, bookingCallout?.secondaryCopy, 1, bookingBackground, bookingTextColor)
            viewHolder.calloutBadge.visibility = View.VISIBLE
        }
        startCountdown(viewHolder, tariff)
    }

    /**
     * Shows the upgrade callout as a second badge with its own click handling, and hides the badge
     * when the item has no upgrade callout.
     */
    fun bindSubBadge(viewHolder: TariffChoiceViewHolder, tariff: TariffDetailsViewModel) {
        if (tariff.upgradeCallout != null) {
            viewHolder.secondaryBadge.visibility = View.VISIBLE
            val upgradeCallout = tariff.upgradeCallout
            val upgradeTextColor = UiHelpers.getCalloutTextColor(tariff.upgradeCallout, false)
            val upgradeBackgroundRes = UiHelpers.getCalloutIconRes(tariff.bookingCallout)
            viewHolder.secondaryBadge.setTextColor(upgradeTextColor)
            viewHolder.secondaryBadge.setBackground(ContextCompat.getDrawable(viewHolder.calloutContainer.context, upgradeBackgroundRes))
            UiHelpers.bindCalloutClick(viewHolder.secondaryBadge, tariff.upgradeCallout)
            val upgradeFormattedText = UiHelpers.appendHeadline(viewHolder.secondaryBadge.context, upgradeCallout?.copy, tariff.upgradeCallout)
            viewHolder.secondaryBadge.setFormattedText(upgradeFormattedText)
        } else {
            viewHolder.secondaryBadge.visibility = View.GONE
        }
    }

    /**
     * Sets new Compose content on every bind, which replaces whatever the ComposeView drew for the
     * previous item.
     */
    private fun setCalloutStickers(viewHolder: TariffChoiceViewHolder, tariff: TariffDetailsViewModel) {
        viewHolder.stickersView.visibility = View.GONE
        // The view becomes visible whenever the list has at least one element, even when the
        // filter below drops every entry.
        if (tariff.promotions != null && tariff.promotions!!.isNotEmpty()) {
            viewHolder.stickersView.setContent {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    FlowRow(
                        verticalSpacing = 2.dp,
                        horizontalSpacing = 8.dp
                    ) {
                        tariff.promotions?.forEach { sticker ->
                            if (sticker != null &&
                                sticker.targets.none { it.type == "hardware" }) {
                                CalloutSticker(
                                    callout = sticker,
                                    modifier = Modifier.padding(
                                        end = dimensionResource(
                                            id = R.dimen.spacing_xs_1
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }

            viewHolder.stickersView.visibility = View.VISIBLE
        } else {
            viewHolder.stickersView.visibility = View.GONE
        }
    }

    /**
     * Acts only on TIMER and COUNTER booking callouts; any other type starts no timer and leaves
     * the badge as bindBadge set it. For a future endDate it replaces any running badge timer with
     * a one-second interval. Each tick recomputes the text from the callout and ignores the tick
     * count, so the shown value comes from formatCounterValue alone. Background and text color are
     * resolved once here and reused on every tick.
     */
    fun startCountdown(viewHolder: TariffChoiceViewHolder, tariff: TariffDetailsViewModel) {
        val bookingCallout = tariff.bookingCallout
        val bookingBackgroundRes = UiHelpers.getCalloutBackgroundRes(bookingCallout)
        val bookingBackground = ContextCompat.getDrawable(viewHolder.calloutBadge.context, bookingBackgroundRes)
        val bookingTextColor = UiHelpers.getCalloutTextColor(bookingCallout, true)
        if (bookingCallout?.type != null && (bookingCallout.type === CalloutType.TIMER ||
                    bookingCallout.type === CalloutType.COUNTER)
        ) {
            // A missing endDate or one already passed hides the badge at once; for example, an
            // endDate one minute ago never starts a timer.
            if (bookingCallout.endDate != null && bookingCallout.endDate!!
                    .after(Date(System.currentTimeMillis()))
            ) {
                viewHolder.calloutBadge.visibility = View.VISIBLE
                viewHolder.badgeSubscription?.unsubscribe()
                viewHolder.badgeSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Long?>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onNext(aLong: Long?) {
                            updateBadge(aLong)
                        }

                        private fun updateBadge(aLong: Long?) {
                            val bookingCounterText =
                                UiHelpers.formatCounterValue(bookingCallout.copy, bookingCallout)
                            // A null text ends the countdown: the badge is hidden and the
                            // subscription stops itself, so it does not tick on once the callout
                            // no longer yields text.
                            if (bookingCounterText != null) {
                                viewHolder.calloutBadge.visibility = View.VISIBLE
                                viewHolder.calloutBadge.setBadge(
                                    bookingCounterText,
                                    bookingCallout.secondaryCopy,
                                    1,
                                    bookingBackground,
                                    bookingTextColor
                                )
                            } else {
                                viewHolder.calloutBadge.visibility = View.GONE
                                viewHolder.badgeSubscription!!.unsubscribe()
                            }
                        }
                    })
            } else {
                viewHolder.calloutBadge.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the price area from basicFeeText and durationText, and the discount headline with its
     * separator. A fee that is empty or exactly "0" makes the area INVISIBLE rather than GONE, so
     * it keeps its space in the layout. The three price colors are set to color_text_base on every
     * bind.
     */
    private fun bindTariffInfo(context: Context, tariff: TariffDetailsViewModel, viewHolder: TariffChoiceViewHolder) {
        if (!TextUtils.isEmpty(tariff.basicFeeText) && tariff.basicFeeText != "0") {
            viewHolder.priceArea.visibility = View.VISIBLE
            // Expects basicFeeText to hold a comma with digits after it, as in "9,99": the main
            // part becomes "9," (comma kept) and the secondary part "99". Without a non-empty part
            // after the comma, the secondary part is left empty.
            val split: Array<String> = tariff.basicFeeText!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val mainValue = split[0] + ","
            val secondaryValue = tariff.basicFeeText!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().getOrElse(1) { "" }
            viewHolder.priceMain.setFormattedText(mainValue)
            viewHolder.priceSecondary.setFormattedText(secondaryValue)
            viewHolder.priceUnit.setFormattedText(tariff.durationText)
        } else {
            viewHolder.priceArea.visibility = View.INVISIBLE
        }
        if (!TextUtils.isEmpty(tariff.discountText)) {
            viewHolder.headline.setFormattedText(tariff.discountText)
            viewHolder.separator.visibility = View.VISIBLE
        } else {
            // Cleared explicitly so a reused row does not keep the previous item's discount text.
            viewHolder.headline.text = ""
            viewHolder.separator.visibility = View.GONE
        }
        viewHolder.priceMain.setTextColor(ContextCompat.getColor(context, R.color.color_text_base))
        viewHolder.priceSecondary.setTextColor(ContextCompat.getColor(context, R.color.color_text_base))
        viewHolder.priceUnit.setTextColor(ContextCompat.getColor(context, R.color.color_text_base))
    }

    /**
     * Works only when the layout provides calloutCopy. The container gets the red border and the
     * warning callout's click handling; a non-null formatted text also gives the whole row the
     * orange border. The countdown is started whether or not text was produced, and
     * startCalloutCountdown itself decides whether the callout is timed.
     */
    private fun bindCallout(context: Context, tariff: TariffDetailsViewModel, viewHolder: TariffChoiceViewHolder) {
        val calloutTextView = viewHolder.calloutCopy
        if (calloutTextView != null) {
            viewHolder.calloutContainer.background = ContextCompat.getDrawable(viewHolder.calloutContainer.context, R.drawable.custom_border_red)
            UiHelpers.bindCalloutClick(viewHolder.calloutContainer, tariff.warningCallout)
            val finalText = UiHelpers.formatCalloutText(context, tariff.warningCallout?.copy, tariff.warningCallout)

            if (finalText != null) {
                calloutTextView.setFormattedText(finalText)
                calloutTextView.visibility = View.VISIBLE
                viewHolder.calloutContainer.visibility = View.VISIBLE
                viewHolder.rootLayout.background = AppCompatResources.getDrawable(viewHolder.itemView.context, R.drawable.custom_border_orange)
            } else {
                calloutTextView.visibility = View.GONE
                viewHolder.calloutContainer.visibility = View.GONE
            }
            startCalloutCountdown(context, viewHolder, tariff, tariff.warningCallout?.copy)
        }
    }

    /**
     * An empty iconLabel hides the select button; otherwise the label is drawn with setArrowText
     * and a tap hands the item to notifySelected.
     */
    private fun bindSelectAction(holder: TariffChoiceViewHolder, data: TariffDetailsViewModel) {
        if (!TextUtils.isEmpty(data.iconLabel)) {
            holder.primaryButton.setArrowText(data.iconLabel)
            holder.primaryButton.visibility = View.VISIBLE
            holder.primaryButton.setOnClickListener { view -> notifySelected(data, view) }
        } else {
            holder.primaryButton.visibility = View.GONE
        }
    }

    /**
     * Forwards the tapped tariff to the listener; with a null listener the tap is ignored.
     */
    private fun notifySelected(data: TariffDetailsViewModel, view: View) {
        listener?.onTariffSelected(data)
    }

    /**
     * Shows the warning callout's secondary copy and makes the container visible, even when
     * bindCallout hid it because the main text formatted to null. Layouts without the
     * secondaryCallout view skip this step.
     */
    private fun bindSecondaryCallout(tariff: TariffDetailsViewModel, viewHolder: TariffChoiceViewHolder) {
        val secondaryCalloutTextView = viewHolder.secondaryCallout
        if (secondaryCalloutTextView != null) {
            val warningCallout = tariff.warningCallout
            if (!TextUtils.isEmpty(warningCallout?.secondaryCopy)) {
                secondaryCalloutTextView.setFormattedText(tariff.warningCallout?.secondaryCopy)
                secondaryCalloutTextView.visibility = View.VISIBLE
                viewHolder.calloutContainer.visibility = View.VISIBLE
            } else {
                secondaryCalloutTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Mirrors startCountdown for the warning callout: any previous timer is stopped first, then a
     * TIMER or COUNTER callout with a future endDate is redrawn every second from the copy passed
     * in, through formatCalloutText. Other callout types start no timer and leave the container as
     * bindCallout set it.
     */
    private fun startCalloutCountdown(context: Context, viewHolder: TariffChoiceViewHolder, tariff: TariffDetailsViewModel, copy: String?) {
        if (viewHolder.timerSubscription != null) {
            viewHolder.timerSubscription?.unsubscribe()
        }

        val warningCallout = tariff.warningCallout
        if (warningCallout != null && (warningCallout.type == CalloutType.TIMER || warningCallout.type == CalloutType.COUNTER)) {
            // A missing or past endDate hides the container instead of starting a timer.
            if (warningCallout.endDate != null && warningCallout.endDate!!.after(Date(System.currentTimeMillis()))) {
                viewHolder.timerSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Long?>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onNext(aLong: Long?) {
                            updateCalloutText(aLong)
                        }

                        private fun updateCalloutText(aLong: Long?) {
                            val finalText =
                                UiHelpers.formatCalloutText(context, copy, warningCallout)

                            // A null text hides both the text and the container, and the timer
                            // stops itself.
                            if (finalText != null) {
                                viewHolder.calloutCopy?.setFormattedText(finalText)
                                viewHolder.calloutCopy?.visibility = View.VISIBLE
                                viewHolder.calloutContainer.visibility = View.VISIBLE

                            } else {
                                viewHolder.calloutContainer.visibility = View.GONE
                                viewHolder.calloutCopy?.visibility = View.GONE
                                if (viewHolder.timerSubscription != null) {
                                    viewHolder.timerSubscription?.unsubscribe()
                                }
                            }
                        }
                    })
            } else {
                viewHolder.calloutContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Shows a transfer-fee note only for a fee above zero; zero or a negative fee hides it. The
     * wording template is looked up by the transferfee string resource, and its {PRICE}
     * placeholder is replaced with the fee formatted by formatPriceWithCurrency. The note's
     * dynamic and supportsHTML flags are set before the text.
     */
    private fun bindPrice(context: Context, tariff: TariffDetailsViewModel, viewHolder: TariffChoiceViewHolder) {
        if (tariff.transferFee > 0) {
            val transferFeeTemplate = WordingManager.getInstance().getText(context.getString(R.string.transferfee))
            val formattedFee = UiHelpers.formatPriceWithCurrency(tariff.transferFee, true, true, context)
            val finalPriceNote = transferFeeTemplate.replace("{PRICE}", formattedFee)
            viewHolder.priceNote.dynamic = false
            viewHolder.priceNote.supportsHTML = true
            viewHolder.priceNote.setFormattedText(finalPriceNote)
            viewHolder.priceNote.visibility = View.VISIBLE
        } else {
            viewHolder.priceNote.visibility = View.GONE
        }
    }

    /**
     * Picks the secondary button's target from the type string: "tariff" and "tariff_option" open
     * TariffDetailFragment, and any other value is handled as a promotion and gets the promo keys.
     * The Bundle is built once per bind and captured by the click lambda, so the open functions
     * put their keys into this same Bundle on each tap and rewrite them every time.
     */
    private fun bindActions(context: Context, viewHolder: TariffChoiceViewHolder, tariff: TariffDetailsViewModel) {
        val params = Bundle()
        params.putString("TARIFF_ID", tariff.id)
        val type = tariff.type
        if (type == "tariff") {
            viewHolder.secondaryButton.setOnClickListener { view -> openTariffDetails(params, tariff, context, view) }
        } else if (type == "tariff_option") {
            viewHolder.secondaryButton.setOnClickListener { view -> openTariffOptionDetails(context, tariff, params, view) }
        } else {
            params.putString("PROMO_ID", tariff.id)
            params.putString("PROMO_DETAIL_URL", tariff.details)
            params.putInt("BackgroundColor", -1)
            params.putString("CONTEXT_DEEPLINK", tariff.promoContext)
            viewHolder.secondaryButton.setOnClickListener { view -> openPromoDetails(tariff, params, context, view) }
        }
    }

    inner class TariffChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: RelativeLayout = itemView.findViewById(R.id.rootLayout)
        val headline: CustomTextView = itemView.findViewById(R.id.headline)
        val separator: View = itemView.findViewById(R.id.separator)
        val priceArea: View = itemView.findViewById(R.id.priceArea)
        val priceMain: CustomTextView = itemView.findViewById(R.id.priceMain)
        val priceUnit: CustomTextView = itemView.findViewById(R.id.priceUnit)
        val priceSecondary: CustomTextView = itemView.findViewById(R.id.priceSecondary)
        val subtitle: CustomTextView = itemView.findViewById(R.id.subtitle)
        val footnote: CustomTextView = itemView.findViewById(R.id.footnote)
        val secondaryBadge: CustomTextView = itemView.findViewById(R.id.secondary_badge)
        val detailsText: CustomTextView = itemView.findViewById(R.id.details_text)
        val documentLink: CustomTextView = itemView.findViewById(R.id.documentLink)
        val primaryButton: CustomTextButton = itemView.findViewById(R.id.primaryButton)
        val secondaryButton: CustomTextButton = itemView.findViewById(R.id.secondaryButton)
        /**
         * These two are nullable because the lookup may find no such view in the inflated layout;
         * every use checks them first.
         */
        val calloutCopy: CustomTextView? = itemView.findViewById(R.id.calloutCopy)
        val secondaryCallout: CustomTextView? = itemView.findViewById(R.id.secondaryCallout)
        val calloutContainer: View = itemView.findViewById(R.id.calloutContainer)
        val calloutBadge: CalloutBadge = itemView.findViewById(R.id.calloutBadge)
        val stickersView: ComposeView = itemView.findViewById(R.id.stickersView)
        val priceNote: CustomTextView = itemView.findViewById(R.id.priceNote)
        /**
         * Holds the warning callout's timer, and badgeSubscription the booking badge's. The
         * recycle, detach and failed-recycle callbacks stop both so a reused row is not updated
         * for an old item.
         */
        var timerSubscription: Subscription? = null
        var badgeSubscription: Subscription? = null
        var tariff: TariffDetailsViewModel? = null
    }

    /**
     * Navigation helpers called from the click lambdas set in bindActions and bindDocumentLink;
     * each uses the row's context for tracking and for opening the next screen.
     */
    companion object {
        private fun openTariffDetails(
            params: Bundle,
            data: TariffDetailsViewModel,
            context: Context,
            view: View
        ) {
            // Items of type "tariff" must have filterEnum set; the !! throws when it is null.
            params.putInt("FILTER_SETTING", data.filterEnum!!.value)
            params.putInt("TYPE", 61)

            // Tracking screen
            TrackingManager.getInstance(context)
                .trackScreen("tariff:contract extension:offer info", "overlay")

            NavigationManager.openFragment(context, TariffDetailFragment::class.java, params, -1)
        }

        private fun openTariffOptionDetails(
            context: Context,
            data: TariffDetailsViewModel,
            params: Bundle,
            view: View
        ) {
            // The tracked screen name includes the item's headline and subline, so it differs per
            // tariff option.
            TrackingManager.getInstance(context).trackScreen(
                "tariff:option details: " + data.headline + " " + data.subline,
                "content"
            )

            params.putInt("TYPE", 63)
            NavigationManager.openFragment(context, TariffDetailFragment::class.java, params, -1)
        }

        private fun openPromoDetails(
            data: TariffDetailsViewModel,
            params: Bundle,
            context: Context,
            view: View
        ) {
            // Promotions that need ad consent open PromoAdConsentDetailFragment with the consent
            // flags and texts. All others open the promo web view as a modal, passing the first
            // product tariff and tariff option IDs when those lists are non-empty. The modal path
            // needs the context to be an AppCompatActivity, since it is cast to one.
            if (data.adConsent) {
                params.putBoolean("ADCONSENT_REQUIRED_BEW", data.adConsentRequiredBew)
                params.putBoolean("ADCONSENT_REQUIRED_DAT", data.adConsentRequiredDat)
                params.putString("ADCONSENT_HEADLINE", data.adConsentHeadline)
                params.putString("ADCONSENT_SUBLINE", data.adConsentSubline)
                params.putInt("SUB_CONTENT", 68)
                NavigationManager.openFragment(
                    context,
                    PromoAdConsentDetailFragment::class.java,
                    params,
                    -1
                )
            } else {
                params.putString("WebViewUrl", data.details)
                if (data.productTariffs != null && data.productTariffs!!.isNotEmpty()) {
                    params.putString("PROMO_TARIFF_ID", data.productTariffs!![0].id)
                }
                if (data.productTariffOptions != null && data.productTariffOptions!!.isNotEmpty()) {
                    params.putString("PROMO_TARIFF_OPTION_ID", data.productTariffOptions!![0].id)
                }
                NavigationManager.openModal(
                    context as AppCompatActivity,
                    PromoDetailWebviewFragment::class.java,
                    params
                )
            }
        }

        private fun openDocumentUrl(
            context: Context,
            urlToCheckForHTML: String?,
            view: View
        ) {
            // A null URL does nothing; bindDocumentLink passes null when no document is marked for
            // the offer list.
            if (urlToCheckForHTML != null) {
                UiHelpers.openUri(context, Uri.parse(urlToCheckForHTML))
            }
        }

    }

    /**
     * Only "tariff" items show the link, and for them documents must not be null, as it is read
     * with !!. The link text comes from WordingManager and is underlined by OR-ing the flag into
     * the paint flags, so a rebind adds nothing new. With no document marked "offerList" the link
     * is still shown, but a tap opens nothing.
     */
    private fun bindDocumentLink(context: Context, data: TariffDetailsViewModel, holder: TariffChoiceViewHolder) {
        if (data.type == "tariff") {
            val documents = data.documents
            holder.documentLink.visibility = View.VISIBLE

            holder.documentLink.paintFlags =
                holder.documentLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            holder.documentLink.text =
                WordingManager.getInstance().getText(context.getString(R.string.offerlist_details))

            var urlToCheckForHTML: String? = null
            // Every document and showAts entry is scanned without stopping early, so a later match
            // replaces an earlier one; for example, documents A and B both marked offerList give
            // B's url.
            for (curDocument in documents!!.indices) {
                for (curShowAt in documents[curDocument].showAts.indices) {
                    if (documents[curDocument].showAts[curShowAt] == "offerList") {
                        urlToCheckForHTML = documents[curDocument].url
                    }
                }
            }

            val finalUrlToCheckForHTML: String? = urlToCheckForHTML
            holder.documentLink.setOnClickListener { view ->
                openDocumentUrl(
                    context,
                    finalUrlToCheckForHTML,
                    view
                )
            }
        } else {
            holder.documentLink.visibility = View.GONE
        }
    }
}
