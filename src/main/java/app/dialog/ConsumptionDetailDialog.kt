/*
 * Shows a detail overlay for one consumption type. The overlay has tracking, texts chosen by the
 * type, and a list of items read from the cached consumption data in UserDataManager. show()
 * builds the text bundle first and has DialogManager.createLoadingDialog inflate the layout into
 * an ElraliaDialog. It then finds the first summary whose type matches, and populateSummary fills
 * the maximum label and the item list that ItemListAdapter displays.
 */
package app.dialog

import de.elralia.android.model.singleton.DialogManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import app.tariff.ItemListAdapter
import de.elralia.android.R
import de.elralia.android.model.apimodel.ConsumptionSummaryData
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.ConsumptionItem
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.NPALinearLayoutManager
import de.elralia.android.ui.view.ElraliaDialog
import java.text.DecimalFormat
import java.text.Format
import java.util.Locale

/**
 * type selects both the texts and the consumption summary to display, and listener is handed to
 * DialogManager unchanged.
 */
class ConsumptionDetailDialog(private val context: Context, private val listener: DialogManager.OnDialogButtonClickListener?, private val type: String) {

    /**
     * Maps type to status, headline and body texts and logs a screen view named "status:" plus the
     * type, with "overlay". It then packs the looked-up texts into a DialogBundle that becomes the
     * dialog arguments.
     */
    private fun buildBundle(): Bundle {

        val status: String
        val headline: String
        val text: String

        if(type != null){
            TrackingManager.getInstance(context).trackScreen("status:$type", "overlay")

            status = context.getString(R.string.dialog_consumption_status)

            // Matching is exact and case-sensitive. "phone" and "min" share the minutes texts, and
            // any unlisted type, such as "voice", gets the same roaming texts as "roaming".
            when (type) {
                "data" -> {
                    headline = context.getString(R.string.dialog_consumption_data_headline)
                    text = context.getString(R.string.dialog_consumption_data_detail_text)
                }
                "sms" -> {
                    headline = context.getString(R.string.dialog_consumption_sms_headline)
                    text = context.getString(R.string.dialog_consumption_sms_detail_text)
                }
                "phone", "min" -> {
                    headline = context.getString(R.string.dialog_consumption_min_headline)
                    text = context.getString(R.string.dialog_consumption_min_detail_text)
                }
                "phone_sms" -> {
                    headline = context.getString(R.string.dialog_consumption_smsmin_headline)
                    text = context.getString(R.string.dialog_consumption_smsmin_detail_text)
                }
                "roaming" -> {
                    headline = context.getString(R.string.dialog_consumption_roa_headline)
                    text = context.getString(R.string.dialog_consumption_roa_detail_text)
                }
                else -> {
                    headline = context.getString(R.string.dialog_consumption_roa_headline)
                    text = context.getString(R.string.dialog_consumption_roa_detail_text)
                }
            }


        } else {
            status = ""
            headline = ""
            text = ""
        }

        // Each resource string is passed to lookup as both of its arguments before it goes into
        // the bundle; the other positional DialogBundle arguments are fixed.
        val wm = WordingManager.getInstance()
        return DialogBundle(null, wm.lookup(status, status), wm.lookup(headline, headline),
                wm.lookup(text, text), false, null, false, null, false, 0,
                null, false, false, false, null, null).toBundle()
    }

    /**
     * Writes the formatted maximum into the label of the given dialog and appends one bound
     * ConsumptionItem per slot to consumptionList, in slot order. The list is only added to, never
     * cleared.
     */
    fun populateSummary(item: ConsumptionSummaryData, consumptionList: MutableList<ConsumptionItem>, dialog: AppCompatDialog){
        val consumptionTypeTextView = dialog.findViewById<CustomTextView>(R.id.consumption_detail_consumption_label)
        val df: Format = DecimalFormat("0,00")

        val slots = item.consumptions
        // The label starts as the plain string of max, and only a unit of "GB" in any letter case
        // goes through df instead. Every dot then becomes a comma: max printing as 1.5 with unit
        // "MB" gives "1,5" and then "1,5 MB".
        var consumptionTypeText = ""+item.max
        if(item.unit != null && item.unit?.uppercase(Locale.getDefault()) == "GB"){
            consumptionTypeText = ""+df.format(item.max)
        }
        consumptionTypeText = consumptionTypeText.replace(".", ",")

        // Every unit except "quantity" is appended after a space, so a count-type item shows just
        // the number.
        if(item.unit != "quantity"){
            consumptionTypeText += (" " + item.unit)
        }
        consumptionTypeTextView?.setFormattedText(consumptionTypeText)

        val size = slots.size

        for (i in 0 until size) {
            val consumptions = ConsumptionItem(slots[i])
            // Each item is bound with the dialog's context before it is added.
            consumptions.bind(dialog.context)
            consumptionList.add(consumptions)
        }
    }

    /**
     * Everything after building the bundle needs a window. Without one, nothing is inflated or
     * filled, although buildBundle has already tracked the screen view.
     */
    fun show() {
        val arguments = buildBundle()
        val dialog = ElraliaDialog(context, R.style.TransparentDialog)
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            DialogManager.createLoadingDialog(context, R.layout.dialog_consumption_detail, arguments, this.listener, dialog, window)
            val progressBar = dialog.findViewById<ProgressBar>(R.id.dialog_consumption_detail_progress)
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.dialog_consumption_detail_list)
            val footer = dialog.findViewById<View>(R.id.dialog_consumption_detail_bottom)

            // The spinner is hidden at once because the data is read synchronously from
            // UserDataManager, not loaded here.
            progressBar?.visibility = View.GONE
            val numberList = mutableListOf<ConsumptionItem>()
            val data = UserDataManager.getInstance().consumption
            if (data != null) {
                val consumptionSummaryDatas = data.consumptionSummaryData
                val size = consumptionSummaryDatas.size
                // Only the first summary whose type equals this dialog's type is used. With no
                // consumption data or no match, numberList stays empty.
                for (i in 0 until size) {
                    val item = consumptionSummaryDatas[i]
                    if (type == item.type) {
                        populateSummary(item, numberList, dialog)
                        break
                    }
                }
            }

            // The layout manager, adapter and footer are set even when numberList is empty.
            recyclerView?.layoutManager = NPALinearLayoutManager(dialog.context)
            val adapter = ItemListAdapter(dialog.context, numberList)
            recyclerView?.adapter = adapter
            footer?.visibility = View.VISIBLE
        }
    }
}
