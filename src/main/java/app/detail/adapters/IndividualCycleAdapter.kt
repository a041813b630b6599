/*
 * Shows one usage cycle per row as a title, an amount label, a progress bar for the remaining
 * share, a summary text and an optional info icon. The bind step reads a CycleUsage and picks the
 * bar colour from the remaining percentage. It then sets or animates the bar, builds the summary
 * through formatSummary and wires the icon to openInfoDialog. Highlighted cycles differ only in
 * timing: the bar animates down from full, and its colour is swapped in after a delay.
 */
package app.detail.adapters

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.CycleUsage as IndividualCycleVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class IndividualCycleAdapter(val context: Context) : AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return isIndividualCycleItem(items, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return IndividualCycleAdapter.IndividualCycleViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.recycler_item_cycle,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindIndividualCycleItem(items, position, viewHolder, payloads)
    }

    private fun isIndividualCycleItem(items: List<ViewModelBase?>, position: Int): Boolean {
        return items[position] is IndividualCycleVM
    }

    private fun bindIndividualCycleItem(
        items: List<ViewModelBase?>,
        position: Int,
        viewholder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        val holder = viewholder as IndividualCycleViewHolder
        val cycle = items[position] as IndividualCycleVM


        holder.titleView.setFormattedText(cycle.title)
        holder.amountView.setFormattedText(cycle.label)


        // This is the share of max still left, in percent. For example, left 3 and max 10 give 30,
        // so the green drawable is used. Left 1 and max 10 give 10, which the ≤ 10 check counts as
        // low, so the bar turns orange.
        val usedPercentage = cycle.left * 100 / cycle.max
        val isLow = usedPercentage <= 10.0
        val progressDrawableId = if (isLow) R.drawable.progress_bar_cycle_orange else R.drawable.progress_bar_cycle_green

        if (cycle.highlighted) {
            // For highlighted rows the drawable is set 900 ms later through the bar's own message
            // queue. Until then the bar keeps the drawable it already had.
            holder.progressBar.postDelayed({ applyProgressDrawable(holder, this, progressDrawableId) }, 900)
        } else {
            holder.progressBar.progressDrawable = ContextCompat.getDrawable(context, progressDrawableId)
        }

        if (cycle.highlighted) {
            // Animates the bar's progress property from 100 down to the remaining percentage over
            // one second, slowing towards the end. Any fractional part is dropped by toInt.
            val animator = ObjectAnimator.ofInt(holder.progressBar, "progress", 100, usedPercentage.toInt())
            animator.duration = 1000
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        } else {
            holder.progressBar.progress = usedPercentage.toInt()
        }

        formatSummary(holder, cycle)

        // Both null and an empty string hide the icon. INVISIBLE rather than GONE keeps the icon's
        // space in the row.
        if (cycle.textInfo != null && cycle.textInfo != "") {
            holder.infoIcon.visibility = View.VISIBLE
            holder.infoIcon.setOnClickListener { view ->
                openInfoDialog(
                    cycle,
                    this,
                    view
                )
            }
        } else {
            holder.infoIcon.visibility = View.INVISIBLE
        }
    }

    /**
     * Fills the summary template for the cycle type with the max and left values. By default both
     * are plain toString output. A GB unit (any case) switches to German formatting with exactly
     * two decimals, and a GB or MB unit is appended in upper case. For example, max 10 and left
     * 1.5 with unit "gb" give "10,00 GB" and "1,50 GB", so the template "{VALUE_LEFT} /
     * {VALUE_MAX}" becomes "1,50 GB / 10,00 GB".
     */
    fun formatSummary(holder: IndividualCycleAdapter.IndividualCycleViewHolder, cycle: IndividualCycleVM) {
        var max = cycle.max.toString()
        var left = cycle.left.toString()

        val format = NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat

        format.maximumFractionDigits = 2
        format.minimumFractionDigits = 2

        val cycleType = getCycleTypeLabel(cycle)
        val desc = WordingManager.getInstance().lookup(cycleType, cycleType)

        val unit = cycle.unit
        if (unit != null) {
            if (unit.contains("GB", true)) {
                max = "" + format.format(cycle.max)
                left = "" + format.format(cycle.left)
            }
            if (unit.contains("GB", true) || unit.contains(
                    "MB",
                    true
                )
            ) {
                max += " " + unit.uppercase(Locale.getDefault())
                left += " " + unit.uppercase(Locale.getDefault())
            }
        }
        val summary = desc.replace("{VALUE_MAX}", max).replace(
            "{VALUE_LEFT}",
            left
        )

        holder.summaryView.setFormattedText(summary)
    }

    /**
     * Maps the cycle type to a localized label. A null type and any type not listed both give an
     * empty string, and several types share one string resource.
     */
    private fun getCycleTypeLabel(cycle: IndividualCycleVM): String {
        val type = cycle.type ?: return ""

        return when (type) {
            "data" -> context.getString(R.string.phone)
            "phone" -> context.getString(R.string.phone)
            "data_roaming_1" -> context.getString(R.string.data_roaming)
            "phone_sms" -> context.getString(R.string.phone_sms)
            "phone_sms_roaming_1" -> context.getString(R.string.phone_sms)
            "expiration" -> context.getString(R.string.expiration)
            "sms" -> context.getString(R.string.phone)
            else -> ""
        }
    }

    /**
     * Builds the dialog arguments from the cycle's title and info text, with the main button label
     * looked up from the ok string, and shows the dialog with the adapter's context.
     */
    private fun openInfoDialog(cycle: IndividualCycleVM, adapter: IndividualCycleAdapter, view: View) {
        val bundle = DialogBundle()
        bundle.headline = cycle.title
        bundle.copy = cycle.textInfo
        bundle.buttonMain = WordingManager.getInstance().lookup(adapter.context.getString(R.string.ok))
        val args = bundle.toBundle()

        DialogManager.showDialog(adapter.context, args, null)
    }

    private fun applyProgressDrawable(
        viewHolder: IndividualCycleAdapter.IndividualCycleViewHolder,
        adapter: IndividualCycleAdapter,
        progressDrawableId: Int
    ) {
        viewHolder.progressBar.progressDrawable =
            ContextCompat.getDrawable(adapter.context, progressDrawableId)
    }

    /**
     * This is a nested class rather than an inner one, so it holds no reference to the adapter.
     * Its views are looked up once at creation and reused on every bind.
     */
    class IndividualCycleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: CustomTextView = itemView.findViewById(R.id.cycle_title)
        val summaryView: CustomTextView = itemView.findViewById(R.id.summary)
        val amountView: CustomTextView = itemView.findViewById(R.id.amount)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val infoIcon: ImageView = itemView.findViewById(R.id.info)
    }
}
