/*
 * Shows one consumption gauge per summary item in a RecyclerView and animates each gauge from its
 * previous level down to the remaining amount. setData either swaps the whole list or updates the
 * held items in place and sends payload notifications. The payload-aware bind turns those payloads
 * into a replay of the holder's existing GaugeAnimator instead of a full rebind. A full bind fills
 * the title and label texts and starts a fresh animator. Animators run as Runnables on a
 * main-looper Handler, 15 ms apart, and share the adapter's context, handler and DecimalFormat,
 * which are first set in onCreateViewHolder and stay null until a holder has been created.
 */
package app.tariff

import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ConsumptionDetailDialog
import app.session.ScreenMetrics
import de.elralia.android.R
import de.elralia.android.model.apimodel.ConsumptionSummaryData
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.view.TachoComponent
import de.elralia.android.ui.view.text.CustomTextView
import kotlin.math.max
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.LinkedList
import java.util.Locale

class ConsumptionAdapter : RecyclerView.Adapter<ConsumptionAdapter.ConsumptionViewHolder>() {

    /**
     * Replaced by reference in setData; while sizes and types match, the same held instances are
     * mutated through updateLeft and updateMax instead.
     */
    private var items: List<ConsumptionSummaryData> = LinkedList()
    private var handler: Handler? = null
    private var decimalFormat: DecimalFormat? = null
    private var context: Context? = null
    /**
     * Read by every animator created in later full binds, so the most recent setData call decides
     * whether gauges animate or jump.
     */
    private var animate: Boolean = false


    companion object {
        const val SPAN_COUNT = 8
    }

    override fun getItemCount() = items.size

    /**
     * Returns true only when the list was swapped and notifyDataSetChanged was sent. With equal
     * size and equal types in order, the held items stay and only changed fields are notified.
     * Example: old types [data, sms], new [data, min] first updates index 0 in place, then finds
     * the type differing at index 1 and takes the whole new list, so index 0 may already have sent
     * payloads before the full refresh.
     */
    fun setData(consumptionSummaryList: List<ConsumptionSummaryData>, animate: Boolean): Boolean {
        this.animate = animate
        var notify = false
        if (items.size == consumptionSummaryList.size) {
            for (i in consumptionSummaryList.indices) {
                if (items[i].type != consumptionSummaryList[i].type) {
                    items = consumptionSummaryList
                    notify = true
                    break
                } else {
                    updateChangedFields(items, i, consumptionSummaryList)
                }
            }
        } else {
            items = consumptionSummaryList
            notify = true
        }
        if (notify) {
            notifyDataSetChanged()
        }
        return notify
    }

    // Payload 1 marks a changed "left" value, payload 2 a changed maximum
    private fun updateChangedFields(currentItems: List<ConsumptionSummaryData>,
                                    index: Int,
                                    data: List<ConsumptionSummaryData>) {
        if (currentItems[index].updateLeft(data[index].left)) {
            notifyItemChanged(index, 1)
        }
        if (currentItems[index].updateMax(data[index].max)) {
            notifyItemChanged(index, 2)
        }
    }

    /**
     * Full bind, reached for new holders and for any notification without only 1/2 payloads. The
     * title shows the maximum, and the label comes from a string resource chosen by type, passed
     * to WordingManager as both key and fallback, then has its {UNIT}, {AMOUNT} and {VALUE_MAX}
     * placeholders filled.
     */
    override fun onBindViewHolder(holder: ConsumptionViewHolder, position: Int) {
        val data = items[position]
        setValueText(holder.titleView, data.max.toFloat(), data.unit)
        // An unknown type or a null context yields an empty key.
        val valueKey = when (data.type) {
            "sms" -> context?.getString(R.string.SMS_LABEL)
            "roaming" -> context?.getString(R.string.SMS_LABEL)
            "min" -> context?.getString(R.string.tariff_calls_dashboard_text)
            "data" -> context?.getString(R.string.DATA_LABEL)
            "phone" -> context?.getString(R.string.tariff_calls_dashboard_text)
            "phone_sms" -> context?.getString(R.string.SMS_AND_TARIFF_LABEL)
            else -> ""
        } ?: ""
        var wordingText = WordingManager.getInstance().lookup(valueKey, valueKey)
        data.unit?.let {
            wordingText = wordingText.replace("{UNIT}",
                    it.uppercase(Locale.getDefault()))
        }
        // GB maxima are held in hundredths: max 1234 becomes "12,34" through the German
        // two-decimal format, while other units print the raw integer.
        val consumptionValue: String = when (data.unit?.uppercase(Locale.getDefault())) {
            "GB" -> "${decimalFormat?.format((data.max / 100.0f).toDouble())}"
            else -> "${data.max}"
        }
        wordingText = wordingText.replace("{AMOUNT}", consumptionValue)
                .replace("{VALUE_MAX}", consumptionValue)
        holder.valueView.setFormattedText(wordingText)
        // Set on every bind so the click opens the detail for the item now shown by this recycled
        // holder.
        holder.indicator.setOnClickListener {
            openConsumptionDetail(data, it)
        }
        holder.gauge.findFeature("ScGauge_Base").painter.strokeCap = Paint.Cap.ROUND
        holder.gauge.findFeature("ScGauge_Progress").painter.strokeCap = Paint.Cap.ROUND
        // Starting a new animator cancels the holder's old one, so a rebound holder stops
        // animating its previous item.
        startAnimation(holder, items[position], animate)
    }

    private fun openConsumptionDetail(consumptionData: ConsumptionSummaryData,
                                      view: View) {
        context?.let {
            val dialog = ConsumptionDetailDialog(it, null, consumptionData.type)
            dialog.show()
        }
    }

    private fun startAnimation(holder: ConsumptionViewHolder,
                               data: ConsumptionSummaryData,
                               animate: Boolean) {
        holder.animator?.let {
            handler?.removeCallbacks(it)
        }
        holder.animator = GaugeAnimator(holder, data, animate)
        holder.animator?.let {
            handler?.postDelayed(it, 15)
        }
    }

    /**
     * RecyclerView calls this overload for every bind, so the margin logic below runs on both full
     * and partial binds.
     */
    override fun onBindViewHolder(holder: ConsumptionViewHolder, position: Int, payloads: List<Any>) {
        // && binds tighter than ||: with an odd item count every item except the first gets a top
        // margin, with an even count only positions 2 and up. Example: 3 items gives positions 1
        // and 2; 4 items gives positions 2 and 3.
        if (position > 0 && itemCount % 2 != 0 || position > 1) {
            val verticalPadding = context?.resources?.getDimensionPixelSize(
                    R.dimen.consumption_vertical_margin) ?: 0

            val params = holder.container.layoutParams as GridLayoutManager.LayoutParams
            params.setMargins(0, verticalPadding, 0, 0)
            holder.container.layoutParams = params
        }
        // Every merged payload is read. 1 replays the animation after a new left value and 2
        // after a new maximum. Any other value, or no payload, falls back to a full bind through
        // super.
        if (payloads.isNotEmpty() && payloads.all { it == 1 || it == 2 }) {
            // Without an animator nothing happens. Otherwise the existing animator restarts its
            // ticks from recalculated values, so the gauge moves from its old level rather than
            // from the maximum.
            holder.animator?.apply {
                if (payloads.contains(1)) {
                    updateLeft(items[position].left)
                }
                if (payloads.contains(2)) {
                    updateMax(items[position].max)
                }
                handler?.postDelayed(this, 15)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Also sets the shared context, Handler and DecimalFormat, replacing them on each call; the
     * German locale gives a comma separator, and the format always shows exactly two fraction
     * digits.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ConsumptionViewHolder {
        context = parent.context
        handler = Handler(Looper.getMainLooper())
        decimalFormat = NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat
        decimalFormat?.maximumFractionDigits = 2
        decimalFormat?.minimumFractionDigits = 2

        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.tariff_consumption_item,
                        parent,
                        false)
        return ConsumptionViewHolder(view)
    }

    /**
     * GB values are hundredths: 1500 with "gb" gives "15,00 GB". Other values are rounded: 120.4
     * with "min" gives "120 MIN". No unit is appended for a null or empty unit or for "quantity".
     */
    private fun setValueText(view: CustomTextView, value: Float, s: String?) {
        val valueString: String = when (s?.uppercase(Locale.getDefault())) {
            "GB" -> "${decimalFormat?.format((value / 100f).toDouble())}"
            else -> "${Math.round(value)}"
        }
        var text = "" + valueString
        if (s != null && !TextUtils.isEmpty(s) && s != "quantity") {
            text += " " + s.uppercase(Locale.getDefault())
        }
        view.setFormattedText(text)
    }

    /**
     * The root starts invisible and only the first run of a GaugeAnimator makes it visible, so a
     * holder stays hidden until its gauge has been painted once.
     */
    inner class ConsumptionViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView) {
        val rootView: View = mItemView
        val gauge: TachoComponent
        val titleView: CustomTextView
        val valueView: CustomTextView
        val indicator: View
        val container: View
        var animator: GaugeAnimator? = null

        init {
            rootView.visibility = View.INVISIBLE

            gauge = itemView.findViewById(R.id.consumption_gauge)
            titleView = itemView.findViewById(R.id.consumption_item_title)
            valueView = itemView.findViewById(R.id.consumption_item_value)
            indicator = itemView.findViewById(R.id.consumption_indicator_icon)
            container = itemView.findViewById(R.id.consumption_icon_item)

            // Sizing reads the adapter's item count at creation time: with more than one item the
            // square indicator is half the usable width and the title auto-sizes from 20 to 30 sp
            // in 2 sp steps, otherwise it uses consumption_large_width and 30 to 40 sp. Holders
            // reused after the count changes keep their size.
            val size = when {
                itemCount > 1 -> {
                    titleView.setAutoSizeTextTypeUniformWithConfiguration(20,
                            30,
                            2,
                            TypedValue.COMPLEX_UNIT_SP)
                    ScreenMetrics.getUsableWidth(itemView.context) / 2
                }
                else -> {
                    titleView.setAutoSizeTextTypeUniformWithConfiguration(30,
                            40,
                            2,
                            TypedValue.COMPLEX_UNIT_SP)
                    itemView.context.resources.getDimensionPixelSize(R.dimen.consumption_large_width)
                }
            }
            indicator.layoutParams.let {
                it.width = size
                it.height = size
                indicator.layoutParams = it
            }
        }
    }

    /**
     * Runnable bound to one holder that steps the gauge over up to 101 runs, 15 ms apart,
     * interpolating linearly in both percent and absolute value from initialMax down to leftValue.
     */
    inner class GaugeAnimator(private val holder: ConsumptionViewHolder,
                              consumptionData: ConsumptionSummaryData,
                              private val animateEnabled: Boolean) : Runnable {

        private var startPercent: Float = 0f
        private var deltaPercent: Float = 0f
        private var deltaPercentStep: Float = 0f
        private var delta : Float = 0f
        private var deltaStep : Float = 0f

        private var warnColor = 0
        private var normalColor = 0
        private var unit: String? = null
        private var maxValue: Float = 0.toFloat()
        private var initialMax: Float = 0.toFloat()
        private var leftValue = 0f
        private var elapsedTicks = 0L

        // The animation runs in 100 steps from the previous value down to the current "left" value
        private fun recalculate(){
            elapsedTicks = 0
            // Example: max 1000 and left 400 at creation give initialMax 1000, delta 600,
            // startPercent 40 and deltaPercent 60, so each tick lowers the gauge by 0.6 percent
            // and the value by 6. Resetting elapsedTicks makes every update restart the run.
            startPercent = leftValue / maxValue * 100f
            delta = (initialMax - leftValue)
            deltaPercent = (delta / maxValue * 100f)
            deltaStep = delta / 100f
            deltaPercentStep = deltaPercent / 100f
        }

        fun updateLeft(value: Int) {
            // The previous left value becomes the start, so left 400 then 300 with max 1000
            // animates from 40 % to 30 %.
            initialMax = leftValue
            leftValue = value.toFloat()
            recalculate()
        }

        fun updateMax(value: Int) {
            // initialMax is kept, so only the percent scale changes, not the starting amount.
            maxValue = value.toFloat()
            recalculate()
        }

        init {
            unit = consumptionData.unit
            maxValue = consumptionData.max.toFloat()
            initialMax = consumptionData.max.toFloat()
            leftValue=consumptionData.left.toFloat()
            recalculate()
            context?.let {
                // Progress colours are two of one colour followed by three of another; with a null
                // context this block is skipped and warnColor and normalColor stay 0.
                val colors = IntArray(5)
                colors[0] = ContextCompat.getColor(it, R.color.hellblau)
                colors[1] = colors[0]
                colors[2] = ContextCompat.getColor(it, R.color.aquamarin)
                colors[3] = colors[2]
                colors[4] = colors[2]
                warnColor = ContextCompat.getColor(it, R.color.flamingo)
                normalColor = ContextCompat.getColor(it, R.color.grey_60)
                holder.gauge.setValue(consumptionData.max)
                holder.gauge.setProgressColors(colors)
            }
        }

        override fun run() {
            if (animateEnabled) {
                elapsedTicks++
            } else {
                // With animation off the count jumps past the last tick, so a single run paints
                // the final values and stops.
                elapsedTicks = 101
            }
            // max() clamps at the target. Continuing the example, tick 1 gives 60 - 0.6 + 40 =
            // 99.4 % and tick 100 gives 40 %. When the new left value is above the start, delta is
            // negative, the interpolated term stays below startPercent and the target shows at
            // once.
            val percent = max(startPercent, deltaPercent - (elapsedTicks * deltaPercentStep) + startPercent)
            val currentValue = max(leftValue, delta - (elapsedTicks * deltaStep) + leftValue)
            // At 10 % or less the gauge switches to the warn/normal pair, which this animator
            // keeps for the rest of its runs.
            if (percent <= 10) {
                holder.gauge.setProgressColors(intArrayOf(warnColor, normalColor))
            }
            holder.gauge.setValue(Math.round(percent))
            if (holder.rootView.visibility != View.VISIBLE) {
                holder.rootView.visibility = View.VISIBLE
            }
            // The title is refreshed on every fifth tick and on the final run, which writes the
            // exact left value.
            if (elapsedTicks % 5 == 0.toLong() || elapsedTicks > 100) {
                setValueText(holder.titleView,
                        Math.round(currentValue).toFloat(),
                        unit)
            }
            // removeCallbacks also drops any further post of this Runnable still queued.
            if (elapsedTicks > 100) {
                handler?.removeCallbacks(this)
            } else {
                handler?.postDelayed(this, 15)
            }
        }
    }
}
