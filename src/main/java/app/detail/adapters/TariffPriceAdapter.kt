/*
 * Fills a price row for each TariffPriceViewModel in a mixed ViewModelBase list, following the
 * AdapterDelegate steps of claiming a position, inflating a PriceViewHolder and binding it.
 * Binding splits the basic fee into whole and decimal parts, shows or hides the strike price,
 * resets text colors and builds one description from the state, duration, cancellation and
 * cancellation-date fields. Each optional part is hidden when TextUtils.isEmpty finds its field
 * null or empty.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.TariffPriceViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * The context given here, not the parent's, inflates the rows and resolves their colors.
 */
class TariffPriceAdapter(val context: Context) : AdapterDelegate<List<ViewModelBase>>() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isPriceItem(items, position)
    }

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindPriceItem(items, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PriceViewHolder(LayoutInflater.from(context).inflate(R.layout.tariff_detail_regular_list_item, parent, false))
    }

    fun isPriceItem(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is TariffPriceViewModel
    }

    fun bindPriceItem(
        items: List<ViewModelBase>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        // The casts throw ClassCastException on a holder or item this delegate did not claim;
        // payloads are ignored.
        val priceViewHolder = holder as PriceViewHolder
        val tariffPriceModel:TariffPriceViewModel = items[position] as TariffPriceViewModel
        if(!TextUtils.isEmpty(tariffPriceModel.basicFee)){
            priceViewHolder.priceContainer.visibility = View.VISIBLE
            // The fee is split at the comma into its whole and its decimal part
            val mainPriceInt = tariffPriceModel.basicFee!!.split(",").toTypedArray().take(
                    tariffPriceModel.basicFee!!.split(",").toTypedArray().indexOfLast {
                        // Parts after the last non-empty one are dropped before indexing, and a
                        // comma is always appended to the whole part: "12,99" gives "12," and
                        // "99", "12" or "12," gives "12," and an empty decimal, and ",," gives
                        // just ",".
                        it.isNotEmpty()
                    } + 1
            ).toTypedArray().getOrElse(0) { "" } + ","
            // Index 1 is the decimal part; anything after a second comma is never shown, so
            // "12,99,5" displays "12," and "99".
            val mainPriceDecimal =  tariffPriceModel.basicFee!!.split(",").toTypedArray().take(
                tariffPriceModel.basicFee!!.split(",").toTypedArray().indexOfLast {
                    it.isNotEmpty()
                } + 1
            ).toTypedArray().getOrElse(1) { "" }
            priceViewHolder.amountView.setFormattedText(mainPriceInt)
            priceViewHolder.decimalView.setFormattedText(mainPriceDecimal)
            priceViewHolder.unitView.setFormattedText( tariffPriceModel.priceLabel)
        }else{
            // The amount texts are not cleared here, so they keep what a previous bind set, but
            // stay hidden with the container.
            priceViewHolder.priceContainer.visibility = View.GONE
        }


        if(!TextUtils.isEmpty(tariffPriceModel.strikePrice)){
            // The strike price is set as plain text, unlike the other fields, which go through
            // setFormattedText.
            priceViewHolder.noteView.text = tariffPriceModel.strikePrice
            priceViewHolder.noteView.visibility = View.VISIBLE
        }else{
            priceViewHolder.noteView.visibility = View.GONE
        }


        // Colors are reset on every bind, so a recycled row always shows content_color.
        priceViewHolder.amountView.setTextColor(ContextCompat.getColor(context,R.color.content_color))
        priceViewHolder.decimalView.setTextColor(ContextCompat.getColor(context,R.color.content_color))
        priceViewHolder.unitView.setTextColor(ContextCompat.getColor(context,R.color.content_color))


        if(!TextUtils.isEmpty(tariffPriceModel.stateLabel)){
            // Parts are joined with "<br />": stateLabel "Active", durationLabel "24 months" and a
            // cancellation note give "Active<br />24 months<br />" followed by the note.
            var description = tariffPriceModel.stateLabel
            if(!TextUtils.isEmpty(tariffPriceModel.durationLabel)){
                description += "<br />" + tariffPriceModel.durationLabel
            }
            priceViewHolder.descriptionView.setFormattedText(description)
            priceViewHolder.descriptionView.visibility = View.VISIBLE

            // This second setFormattedText call replaces the first, so the view ends with the full
            // joined text.
            if(!TextUtils.isEmpty(tariffPriceModel.possibleCancellation)){
                description = description + "<br />" + tariffPriceModel.possibleCancellation
                priceViewHolder.descriptionView.setFormattedText(description)
            }
        }else{
            // Without a state label, the cancellation note shows only when a duration label
            // exists; with neither, the view is hidden even if possibleCancellation is set.
            if(!TextUtils.isEmpty(tariffPriceModel.durationLabel)){
                var description = tariffPriceModel.durationLabel
                priceViewHolder.descriptionView.setFormattedText(description)
                priceViewHolder.descriptionView.visibility = View.VISIBLE

                if(!TextUtils.isEmpty(tariffPriceModel.possibleCancellation)){
                    description = tariffPriceModel.durationLabel + "<br />" + tariffPriceModel.possibleCancellation
                    priceViewHolder.descriptionView.setFormattedText(description)
                }
            }else{
                priceViewHolder.descriptionView.visibility = View.GONE
            }
        }

        // This runs last, so a cancellation date replaces any description built above and makes
        // the view visible even where that block hid it.
        if(!TextUtils.isEmpty(tariffPriceModel.cancellationDate)){
            val description = tariffPriceModel.cancellationDate
            priceViewHolder.descriptionView.setFormattedText(description)
            priceViewHolder.descriptionView.visibility = View.VISIBLE
        }

    }

    /**
     * Nested, not inner, so it holds no adapter reference; its six views are looked up once per
     * inflated row.
     */
    class PriceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val priceContainer: View = itemView.findViewById(R.id.price_container)
        val noteView: CustomTextView = itemView.findViewById(R.id.note)
        val amountView: CustomTextView = itemView.findViewById(R.id.amount)
        val decimalView: CustomTextView = itemView.findViewById(R.id.amount_decimal)
        val unitView: CustomTextView = itemView.findViewById(R.id.amount_unit)
        val descriptionView: CustomTextView = itemView.findViewById(R.id.amount_description)
    }


}
