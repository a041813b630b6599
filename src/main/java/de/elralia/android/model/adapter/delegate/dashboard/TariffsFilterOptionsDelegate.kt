/*
 * Binds tariff filter option rows in a RecyclerView list of view models. Each row combines a
 * Compose chip group for the extend or switch contract choice with either a RadioGroup or two
 * clickable tiles for the hardware choice, and the constructor flag useRadioGroup decides which.
 * During bind the current item is stored in view tags, so listeners that are created once per
 * holder find the item on each tap. Taps write the choice back into the item's primaryFlag and
 * secondaryFlag, so a later rebind restores it, and each change is passed to the
 * FilterOptionsListener. The item's rank sets colors and hint visibility, and a positive
 * selectedPosition shows a price label.
 */
package de.elralia.android.model.adapter.delegate.dashboard

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.TariffSelection as FilterTariffOptionsVM
import de.elralia.android.model.viewmodels.ViewModelBase as ListItemVM
import de.elralia.android.ui.fragment.dashboard.tariff.FilterChipGroup as filterChipGroup
import de.elralia.android.ui.view.text.CustomTextView
import listener.FilterOptionsListener

/**
 * The listener may be null, in which case choices only update the row itself. useRadioGroup is
 * fixed for the delegate's lifetime and decides which widgets get tags, listeners and visibility
 * changes.
 */
class TariffsFilterOptionsDelegate(
    private val context: Context,
    private val listener: FilterOptionsListener?,
    private val useRadioGroup: Boolean
) : AdapterDelegate<MutableList<ListItemVM?>>() {

    // last "with hardware" choice made in the option tiles, shared by all holders
    private var selected: Boolean = false

    /**
     * A null entry yields false, because an is-check on null fails, so this delegate never claims
     * null rows.
     */
    override fun isForViewType(items: MutableList<ListItemVM?>, position: Int): Boolean {
        return isFilterOptionItem(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself. The layout is
        // inflated with the delegate's context, not the parent's.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_tariffs_filter_selection_option_details, parent, false)
        return FilterOptionsViewHolder(view)
    }

    override fun onBindViewHolder(viewItems: MutableList<ListItemVM?>, position: Int, viewHolder: RecyclerView.ViewHolder, list: MutableList<Any>) {
        bindFilterOption(viewItems, position, viewHolder, list)
    }

    private fun isFilterOptionItem(items: List<ListItemVM?>, position: Int): Boolean {
        return items[position] is FilterTariffOptionsVM
    }

    private fun bindFilterOption(
        items: List<ListItemVM?>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        // Both casts rely on isForViewType having matched this position, so only holders created
        // by onCreateViewHolder reach this point.
        val viewHolder = holder as FilterOptionsViewHolder
        val item = items[position] as FilterTariffOptionsVM
        // This runs first because for the default rank it makes hintView visible. The check below
        // can then still hide it for items that are neither changeable nor renewable. In the
        // reverse order, that hide would be undone.
        viewHolder.setOptionType(item.rank)
        // Holders are recycled, so the onSelect lambda, created once in init, reads this tag to
        // act on the item bound now rather than the one from creation time.
        viewHolder.composeView.tag = item

        // Only the widgets whose listeners were registered in init are tagged, because only those
        // listeners read a tag.
        if (useRadioGroup) {
            viewHolder.radioGroup.tag = item
        } else {
            viewHolder.firstOptionLayout.tag = item
            viewHolder.secondOptionLayout.tag = item
        }

        // hide the hint when the contract can neither be changed nor renewed
        if (!item.contractChangeable && !item.renewable) {
            viewHolder.hintView.isVisible = false
        }

        // The chip group is shown only when the contract is both changeable and renewable.
        // Otherwise the info text appears, but only for the noOptionsType rank.
        if (item.contractChangeable && item.renewable) {
            viewHolder.composeView.isVisible = true
            viewHolder.infoView.isVisible = false
        } else {
            viewHolder.composeView.isVisible = false

            if (item.rank == FilterTariffOptionsVM.OptionType.noOptionsType()) {
                viewHolder.infoView.isVisible = true
                viewHolder.infoView.setFormattedText(
                    WordingManager.getInstance()
                        .lookup(viewHolder.itemView.context.getString(R.string.tariff_details_no_more_options_available))
                )
            } else {
                viewHolder.infoView.isVisible = false
            }
        }

        // A null primaryFlag means no chip has been tapped yet and is treated like the extend
        // chip; when it is false, the options are hidden as the chip handler does.
        if (item.primaryFlag == null || item.primaryFlag == true) {
            // Even with the extend chip in effect, the hardware options appear only when the item
            // can be renewed both with and without hardware.
            if (item.renewableWithAndWithoutHardware) {
                if (useRadioGroup){
                    viewHolder.radioGroup.isVisible = true
                }else{
                    viewHolder.expandedContainer.isVisible = true
                }

            } else {
                if (useRadioGroup){
                    viewHolder.radioGroup.isVisible = false
                }else{
                    viewHolder.expandedContainer.isVisible =false
                }
            }
        } else if (useRadioGroup) {
            viewHolder.radioGroup.isVisible = false
        } else {
            viewHolder.expandedContainer.isVisible = false
        }

        // This must run before the price check below, because it sets checkedState, which that
        // check reads.
        viewHolder.bindOptionState(item)

        // For example, selectedPosition 0 hides the label. A positive value with the extend chip
        // checked shows the switch wording for the default rank and the extend wording for other
        // ranks, with {PRICE} replaced by UiHelpers.formatPriceWithCurrency of that value.
        if (item.selectedPosition > 0 && viewHolder.checkedState.value != R.id.chipCancel) {
            val label: String = if (item.rank == FilterTariffOptionsVM.OptionType.defaultType()) {
                WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariff_details_switch_contract_button))
            } else {
                WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariff_details_extended_contract_button))
            }
            viewHolder.priceLabel.text = label.replace(
                "{PRICE}",
                UiHelpers.formatPriceWithCurrency(item.selectedPosition, true, true, context),
            )
            viewHolder.priceLabel.isVisible = true
        } else {
            viewHolder.priceLabel.isVisible = false
        }
    }

    /**
     * Being inner, the holder reads the delegate's context, listener, useRadioGroup and selected.
     * checkedState and optionTypeState are Compose state, so writing them recomposes the chip
     * group.
     */
    private inner class FilterOptionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Starts on the extend chip until bindOptionState sets the chip from the bound item.
         */
        val checkedState: MutableState<Int> = mutableStateOf(R.id.chipActive)
        val optionTypeState: MutableState<Int> = mutableStateOf(FilterTariffOptionsVM.OptionType.defaultType())

        val titleView: CustomTextView = itemView.findViewById(R.id.tvFilterTitle)
        val subtitleView: CustomTextView = itemView.findViewById(R.id.tvFilterSubtitle)
        val hintView: CustomTextView = itemView.findViewById(R.id.hintTextView)
        val infoView: CustomTextView = itemView.findViewById(R.id.infoTextView)
        val composeView:ComposeView  = itemView.findViewById(R.id.composeView)

        val radioGroup: RadioGroup = itemView.findViewById(R.id.radioGroup)
        val priceLabel: MaterialTextView = itemView.findViewById(R.id.priceLabelTextView)

        val expandedContainer: ConstraintLayout = itemView.findViewById(R.id.expandedOptionsContainer)
        val secondOptionLayout: ConstraintLayout = itemView.findViewById(R.id.expandedOPtionLayout)
        val secondOptionIcon: ImageView = itemView.findViewById(R.id.expandedOptionIcon)
        val secondOptionText: TextView = itemView.findViewById(R.id.expandedOptionText)

        val firstOptionLayout: ConstraintLayout = itemView.findViewById(R.id.imitatedOPtionLayout)
        val firstOptionIcon: ImageView = itemView.findViewById(R.id.imitatedOptionIcon)
        val firstOptionText: TextView = itemView.findViewById(R.id.imitatedOptionText)

        val divider: View = itemView.findViewById(R.id.divider)
        val firstRadioButton: RadioButton = itemView.findViewById(R.id.radioButton1)
        val secondRadioButton: RadioButton = itemView.findViewById(R.id.radioButton2)
        init {

            if (useRadioGroup) {
                titleView.isVisible = false
                subtitleView.isVisible = false
            }

            // The content lambda reads both state values, so any later write to them from bind or
            // from a tap redraws the chips.
            composeView.setContent {

                filterChipGroup(
                    checkedState.value,
                    optionTypeState.value,
                    onSelect = {
                        checkedState.value = it
                        val item = composeView.tag as FilterTariffOptionsVM

                        val isExtendContract = it == R.id.chipActive

                        if (isExtendContract) {
                            val dictionary1 = HashMap<String, String>()
                            dictionary1["o.ButtonLocation"] = "tariff"
                            TrackingManager.getInstance(context).trackButtonClickWithData(
                                "tariff:extend contract:reveal options",
                                dictionary1
                            )
                        } else {
                            val dictionary2 = HashMap<String, String>()
                            dictionary2["o.ButtonLocation"] = "tariff"
                            TrackingManager.getInstance(context).trackButtonClickWithData(
                                "tariff:switch contract:reveal options",
                                dictionary2
                            )
                        }

                        if (!isExtendContract) {
                            if (useRadioGroup) {
                                radioGroup.isVisible = false
                            } else {
                                expandedContainer.isVisible = false
                            }
                            priceLabel.isVisible = false
                            // Storing the choice on the item lets bindOptionState and the
                            // visibility block in bindFilterOption restore this chip after the row
                            // is recycled.
                            item.primaryFlag = false
                        } else {
                            if (item.renewableWithAndWithoutHardware) {
                                if (useRadioGroup) {
                                    radioGroup.isVisible = true
                                } else {
                                    expandedContainer.isVisible = true
                                }
                            }
                            // When the extend chip is tapped, the price label returns only if a
                            // price was already selected.
                            priceLabel.isVisible = item.selectedPosition > 0
                            item.primaryFlag = true
                        }

                        dispatchSelection(
                            item,
                            isExtendContract,
                            if (useRadioGroup) {
                                radioGroup.checkedRadioButtonId == R.id.radioButton2
                            } else {
                                item.secondaryFlag == true
                            }
                        )
                    }
                )
            }

            if (useRadioGroup) {
                // RadioGroup.check also fires this listener when it changes the checked id, so
                // bindOptionState can write secondaryFlag and notify the listener during a bind.
                // The tag is already set by then, because bind tags the group before calling
                // bindOptionState.
                radioGroup.setOnCheckedChangeListener { group, checkedId ->

                    val item = group.tag as FilterTariffOptionsVM
                    // radioButton2 means with hardware and radioButton1 means without.
                    // bindOptionState uses the same mapping.
                    val isWithHardware = checkedId == R.id.radioButton2
                    item.secondaryFlag = isWithHardware

                    val isActive = checkedState.value == R.id.chipActive

                    dispatchSelection(
                        item,
                        isActive,
                        isWithHardware
                    )
                }
            } else {
                // The first tile stands for with hardware and the second for without. A tap only
                // stores the flag and notifies, while the tile highlight is redrawn by
                // updateOptionSelection during bindOptionState.
                firstOptionLayout.setOnClickListener {
                    val item = firstOptionLayout.tag as FilterTariffOptionsVM
                    item.secondaryFlag = true

                    val isActive = checkedState.value == R.id.chipActive

                    dispatchSelection(
                        item,
                        isActive,
                        true
                    )
                }

                secondOptionLayout.setOnClickListener {
                    val item = secondOptionLayout.tag as FilterTariffOptionsVM
                    item.secondaryFlag = false

                    val isActive = checkedState.value == R.id.chipActive

                    dispatchSelection(
                        item,
                        isActive,
                        false
                    )
                }
            }

            // Tapping the price label asks the listener to open the early renewal info. Nothing
            // happens when the listener is null.
            priceLabel.setOnClickListener {
                listener?.openEarlyRenewalInfo()
            }
        }

        /**
         * A stored primaryFlag wins over the item's renewable default. For example, primaryFlag
         * null with renewable false gives the cancel chip and the 1m6a titles, while primaryFlag
         * false gives the cancel chip but the 1m1a titles.
         */
        fun bindOptionState(item: FilterTariffOptionsVM) {
            if (item.primaryFlag != null) {
                bindTitles(this, true)
                checkedState.value = if (item.primaryFlag == true) {
                    R.id.chipActive
                } else {
                    R.id.chipCancel
                }
            } else {
                bindTitles(this, item.renewable)
                checkedState.value = if (item.renewable) {
                    R.id.chipActive
                } else {
                    R.id.chipCancel
                }
            }

            // A null secondaryFlag is shown the same way as false, meaning without hardware.
            if (item.secondaryFlag != null) {
                if (item.secondaryFlag == true) {
                    if (useRadioGroup)
                        radioGroup.check(R.id.radioButton2)
                    else
                        updateOptionSelection(true, item.rank)
                } else {
                    if (useRadioGroup)
                        radioGroup.check(R.id.radioButton1)
                    else
                        updateOptionSelection(false, item.rank)
                }
            } else {
                if (useRadioGroup)
                    radioGroup.check(R.id.radioButton1)
                else
                    updateOptionSelection(false, item.rank)
            }

            // The hint is computed from the chip just set above and from whether a price is
            // selected.
            updateHintText(checkedState.value == R.id.chipActive,hintView,item.selectedPosition > 0)
        }

        /**
         * The chosen tile gets the dark rounded background and the other tile the light one. The
         * choice is also recorded in the delegate-wide selected field.
         */
        fun updateOptionSelection(withHardware: Boolean, rank: Int) {
            selected = withHardware
            if (withHardware) {
                firstOptionLayout.background =
                    AppCompatResources.getDrawable(context, R.drawable.bg_rounded_box_dark)
                firstOptionText.setTextColor(context.getColor(R.color.white))
                firstOptionIcon.setColorFilter(context.getColor(R.color.white))

                secondOptionLayout.background =
                    AppCompatResources.getDrawable(context, R.drawable.bg_rounded_box_light)
                secondOptionText.setTextColor(context.getColor(R.color.white))
                secondOptionIcon.setColorFilter(context.getColor(R.color.white))
            }else{
                secondOptionLayout.background =
                    AppCompatResources.getDrawable(context, R.drawable.bg_rounded_box_dark)
                secondOptionText.setTextColor(context.getColor(R.color.white))
                secondOptionIcon.setColorFilter(context.getColor(R.color.white))

                firstOptionLayout.background =
                    AppCompatResources.getDrawable(context, R.drawable.bg_rounded_box_light)
                firstOptionText.setTextColor(context.getColor(R.color.white))
                firstOptionIcon.setColorFilter(context.getColor(R.color.white))
            }
        }

        /**
         * Writing optionTypeState redraws the chip group for the new rank. The default rank shows
         * the hint and uses black text, while every other rank hides the hint and uses the grey
         * title color for the radio buttons and the info text.
         */
        fun setOptionType(type: Int) {
            optionTypeState.value = type
            if (type == FilterTariffOptionsVM.OptionType.defaultType()) {
                hintView.isVisible = true
                priceLabel.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_price_label)
                priceLabel.setTextColor(Color.BLACK)

                divider.background =
                    ContextCompat.getDrawable(context, R.drawable.divider_vertical)

                firstRadioButton.setTextColor(Color.BLACK)
                secondRadioButton.setTextColor(Color.BLACK)
            } else {
                divider.setBackgroundResource(R.color.background_dachzeileselection)
                hintView.isVisible = false

                firstRadioButton.setTextColor(
                    context.resources.getColor(R.color.grey_aq_app_tariff_details_first_title, null)
                )
                secondRadioButton.setTextColor(
                    context.resources.getColor(R.color.grey_aq_app_tariff_details_first_title, null)
                )
                infoView.setTextColor(
                    context.resources.getColor(R.color.grey_aq_app_tariff_details_first_title, null)
                )
            }
        }

        /**
         * The hint is refreshed before the listener is notified, so it reflects the chip state at
         * the moment of the tap.
         */
        private fun dispatchSelection(
            item: FilterTariffOptionsVM,
            isActive: Boolean,
            isHardware: Boolean
        ) {
            updateHintText(checkedState.value == R.id.chipActive, hintView, item.selectedPosition > 0)
            listener?.onTariffFilterChanged(isActive, isHardware)
        }
    }

    /**
     * For example, isActive true picks the 1m1a title and subtitle, and false picks the 1m6a pair.
     * Each string resource is resolved by getString and then passed through WordingManager.lookup.
     */
    private fun bindTitles(holder: FilterOptionsViewHolder, isActive: Boolean) {
        val (titleRes, subtitleRes) = if (isActive) {
            R.string.tariff_selection_filter_1m1a_chip_title to R.string.tariff_selection_filter_1m1a_chip_subtitle
        } else {
            R.string.tariff_selection_filter_1m6a_chip_title to R.string.tariff_selection_filter_1m6a_chip_subtitle
        }

        // Get the WordingManager instance once
        val wordingManager = WordingManager.getInstance()

        holder.titleView.text = wordingManager
            .lookup(context.getString(titleRes))

        holder.subtitleView.text = wordingManager
            .lookup(context.getString(subtitleRes))
    }

    /**
     * Three cases are handled: extend with a price, extend alone, and anything else, which shows
     * the new tariff text. For example, isExtendContract false with priceSelected true still gets
     * the new tariff text.
     */
    private fun updateHintText(isExtendContract: Boolean, hintView: CustomTextView, priceSelected: Boolean) {
        if (isExtendContract && priceSelected) {
            hintView.setFormattedText(
                WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariff_selection_filter_hint_text_extend_contract_and_price_selected))
            )
        } else if (isExtendContract) {
            hintView.setFormattedText(
                WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariff_selection_filter_hint_text_extend_contract_selected))
            )
        } else {
            hintView.setFormattedText(
                WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariff_selection_filter_hint_text_new_tariff_selected))
            )
        }
    }
}
