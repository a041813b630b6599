/*
 * Builds a top-up section: one clickable tile per top-up amount, a customer-level label, and the
 * automatic top-up status with an action button. Most data is read from the UserDataManager
 * singleton rather than from parameters. bind runs bindContent first, which creates the tiles and
 * stores them in topupViews, and only then lets bindTopups fill and wire them. Called alone before
 * bindContent, bindTopups fills nothing. Tile taps go to the caller's OnTopupClickListener, while
 * the action button either starts a payment flow or shows an alert.
 */
package app.consumption.view

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import app.dialog.AlertHelper
import app.payment.PaymentFlow
import app.ui.widget.ClickableLinearLayout
import com.google.android.flexbox.FlexboxLayout
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerLevel
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.apimodel.TopupStatusData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomTextView

class TopupView(contentView: View) {
    private var container: View? = null
    private var topupGroup: View? = null
    private var progressBar: ProgressBar? = null
    private var footer: View? = null
    private var levelText: CustomTextView? = null
    private var statusText: CustomTextView? = null
    private var thresholdText: CustomTextView? = null
    private var actionView: View? = null
    private var infoView: View? = null
    /**
     * Holds the tiles made by the last bindContent call; it is null until then.
     */
    private var topupViews: MutableList<View>? = null

    init {
        container = contentView.findViewById(R.id.topup_container)
        topupGroup = contentView.findViewById(R.id.group_prepaid)
        progressBar = contentView.findViewById(R.id.progress_bar_topup_list)
        UiHelpers.setProgressBarColor(progressBar)
        footer = contentView.findViewById(R.id.group_topup_footer)
        levelText = contentView.findViewById(R.id.topup_level)
        statusText = contentView.findViewById(R.id.topup_status)
        thresholdText = contentView.findViewById(R.id.topup_threshold)
        actionView = contentView.findViewById(R.id.add_topup)
        infoView = contentView.findViewById(R.id.info)

        val userType = UserDataManager.getInstance().getUserType(contentView.context)
        if ("PUC" != userType) {
            container?.visibility = View.VISIBLE
        } else {
            container?.visibility = View.GONE
        }
    }

    fun bind(activity: FragmentActivity, listener: OnTopupClickListener) {
        val paymentData = UserDataManager.getInstance().payment
        val topupStatusData = UserDataManager.getInstance().topupStatus

        // Nothing is bound without top-up status. Content is bound next, but tiles and auto top-up
        // status also need payment data.
        if (topupStatusData == null) return

        bindContent(activity, activity)

        paymentData ?: return
        bindTopups(topupStatusData, activity, listener)
        bindAutoTopupStatus(paymentData, topupStatusData, activity)
    }

    /**
     * Rebuilds the tile row on each call, sizing tiles from the current window width, and then
     * sets the level label. When activity is null, the info button is not bound and the level text
     * is not set.
     */
    fun bindContent(context: Context, activity: FragmentActivity?) {
        val payment = UserDataManager.getInstance().payment
        // The topup group is hidden when there is no payment data or no info view
        payment?.let {
            topupGroup?.visibility = View.VISIBLE
            footer?.visibility = View.VISIBLE
            val topupGroupLayout = topupGroup as ViewGroup

            // Old tiles are detached and lose their click listeners before a new list replaces
            // them, so repeated binds never stack tiles.
            topupViews?.apply {
                topupGroupLayout.removeAllViews()
                forEach { it.setOnClickListener(null) }
            }
            topupViews = mutableListOf()

            val topupStatus = UserDataManager.getInstance().topupStatus
            val topupCount = topupStatus?.topups?.size ?: 0

            // With more than 3 top-ups, each tile gets a fixed third of the width left after
            // padding. For example, with a 1080 px screen, padding_large 32 px and padding_normal
            // 16 px, defaultSpaces is 96 and each tile is (1080 - 96) / 3 = 328 px. With 3 or
            // fewer, the width stays 0 and flexGrow shares the row instead.
            val itemWidth = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.let { windowManager ->
                val screenWidth = getScreenWidth(windowManager)
                val defaultSpaces = context.resources.getDimensionPixelSize(R.dimen.padding_large) * 2 + context.resources.getDimensionPixelSize(R.dimen.padding_normal) * 2

                if (topupCount > 3) ((screenWidth.toInt() - defaultSpaces) / 3) else 0
            } ?: 0

            repeat(topupCount) {
                ClickableLinearLayout(context).apply {
                    // Adding the tile to the group first gives it FlexboxLayout.LayoutParams,
                    // which the casts below rely on.
                    topupGroupLayout.addView(this)
                    if (topupCount > 3) {
                        (layoutParams as FlexboxLayout.LayoutParams).width = itemWidth
                    } else {
                        (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 3f
                    }
                    topupViews?.add(this)
                }
            }

            // On ACTION_UP the touch becomes performClick, so the info view's click handling runs.
            infoView?.setOnTouchListener { view, event -> handleViewTouch(view, event) }
            infoView?.let { info -> if (activity != null) AlertHelper.bindInfoButton(activity, info) }
        } ?: run {
            topupGroup?.visibility = View.GONE
            footer?.visibility = View.GONE
        }

        // BASIC and NONE hide the label. SILVER and GOLD show their string, and any other level
        // leaves level as an empty string. Without an activity, the label is made visible but its
        // text is not changed.
        UserDataManager.getInstance().customerLevel.let { customerLevel ->
            if (customerLevel == CustomerLevel.BASIC || customerLevel == CustomerLevel.NONE) {
                levelText?.visibility = View.GONE
            } else {
                levelText?.visibility = View.VISIBLE
                activity?.let {
                    var level = ""
                    if (customerLevel == CustomerLevel.SILVER) {
                        level = it.getString(R.string.customer_level_silver)
                    } else if (customerLevel == CustomerLevel.GOLD) {
                        level = it.getString(R.string.customer_level_gold)
                    }
                    val res = WordingManager.getInstance().lookup(level, level)
                    levelText?.setFormattedText(res)
                }
            }
        }
    }

    /**
     * Returns the usable width in pixels. Above API 29 it subtracts the left and right
     * navigation-bar and display-cutout insets from the window bounds, for example 1080 - 120 =
     * 960 with a 120 px side navigation bar. On older versions it uses the display size.
     */
    private fun getScreenWidth(windowManager: WindowManager): Double {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())

            val insetsWidth = insets.right + insets.left
            return windowMetrics.bounds.width() - insetsWidth.toDouble()
        } else {
            val size = Point().apply { windowManager.defaultDisplay.getSize(this) }
            return size.x.toDouble()
        }
    }

    /**
     * Fills tiles from the end: with 3 top-ups, topups[0] goes to tile 2 and topups[2] to tile 0.
     * The index check skips top-ups that have no tile, for example when this list is longer than
     * the one bindContent counted.
     */
    fun bindTopups(topupStatus: TopupStatusData, activity: FragmentActivity, listener: OnTopupClickListener) {
        val topups = topupStatus.topups

        topups?.forEachIndexed { i, topup ->
            if (topupViews != null && topups.size-1-i < topupViews!!.size) {
                // Topup views are filled in reverse order of the topup list
                val view = topupViews!![topups.size-1-i]
                view.visibility = View.VISIBLE
                val topupAmount = view.findViewById<CustomTextView>(R.id.title)
                val topupValue = activity.getString(R.string.topup_amount)
                val amountText = WordingManager.getInstance().lookup(topupValue, topupValue)

                // The {AMOUNT} placeholder in the topup_amount wording is replaced with the
                // formatted top-up amount.
                topupAmount.setFormattedText(
                    amountText.replace("{AMOUNT}", ""+UiHelpers.formatPrice(topup, false))
                )

                view.setOnClickListener {
                    onTopupClick(listener, topup, it)
                }
            }
        }
    }

    /**
     * Picks the status text by case. No auto status with payment type "none" gives topup_noauto,
     * no auto status with any other type gives topup_payment_method_not_valid, and a non-empty
     * status gives topup_autotopup plus a threshold message. The threshold text is hidden in the
     * first two cases and for unknown status values.
     */
    fun bindAutoTopupStatus(payment: PaymentData, status: TopupStatusData, activity: FragmentActivity) {
        val userType = UserDataManager.getInstance().getUserType(activity)

        var autoAmount = ""
        var autoMsg = ""
        if (TextUtils.isEmpty(status.autoTopupStatus) && payment.type == "none") {
            autoAmount = activity.getString(R.string.topup_noauto)
            thresholdText?.visibility = View.GONE

        } else if (TextUtils.isEmpty(status.autoTopupStatus)) {
            autoAmount = activity.getString(R.string.topup_payment_method_not_valid)
            thresholdText?.visibility = View.GONE

        } else {
            autoAmount = activity.getString(R.string.topup_autotopup)
            thresholdText?.visibility = View.VISIBLE
            // Payment type "mmo" takes precedence over the status value when choosing the message.
            if (payment.type == "mmo") {
                autoMsg = activity.getString(R.string.topup_mmo)
            } else if ("timed_monthly" == status.autoTopupStatus || "timed" == status.autoTopupStatus) {
                autoMsg = activity.getString(R.string.topup_timed_monthly)
            } else if ("timed_date" == status.autoTopupStatus) {
                autoMsg = activity.getString(R.string.topup_timed_date)
            } else if ("threshold" == status.autoTopupStatus) {
                autoMsg = activity.getString(R.string.topup_auto_threshold)
            } else {
                autoMsg = ""
                thresholdText?.visibility = View.GONE
            }
            autoMsg = WordingManager.getInstance().lookup(autoMsg, autoMsg)

            // {AMOUNT} and {THRESHOLD} are filled from the status. When the message is empty, the
            // threshold text keeps whatever it showed before.
            if (!TextUtils.isEmpty(autoMsg)) {
                var msg = autoMsg.replace("{AMOUNT}", "" + UiHelpers.formatPrice(status.autoTopupAmount, true))
                msg = msg.replace("{THRESHOLD}", "" + UiHelpers.formatPrice(status.autoTopupThreshold, true))
                thresholdText?.setFormattedText(msg)
            }
        }

        statusText?.setFormattedText(WordingManager.getInstance().lookup(autoAmount, autoAmount))

        // ACTION_UP becomes performClick, which routes the touch to the click listener below; both
        // listeners are replaced on every bind.
        actionView?.setOnTouchListener { view, motionEvent ->
            handleTouchClick(view, motionEvent)
        }

        actionView?.setOnClickListener {
            onPaymentClick(payment, userType, activity, it)
        }
    }

    fun hideProgress() {
        progressBar?.visibility = View.GONE
    }

    fun showProgress() {
        // Once the top-up group is visible, the spinner is not shown again.
        if (topupGroup?.visibility != View.VISIBLE) {
            progressBar?.visibility = View.VISIBLE
        }
    }

    companion object {
        private fun onTopupClick(listener: OnTopupClickListener, topup: Int, v: View) {
            listener.onTopupSelected(topup)
        }

        private fun handleViewTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                    return true
                }
            }
            return false
        }

        private fun handleTouchClick(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                    return true
                }
            }
            return false
        }

        /**
         * Payment type "none" starts a new payment flow for this user type; any other type only
         * shows the payment alert.
         */
        private fun onPaymentClick(payment: PaymentData, userType: String, activity: FragmentActivity, v: View) {
            if (payment.type == "none") {
                PaymentFlow.start(activity, userType, PaymentFlow.create(userType, activity, payment))
            } else {
                AlertHelper.showPaymentAlert(activity)
            }
        }
    }

    interface OnTopupClickListener {

        fun onTopupSelected(topup: Int)
    }
}
