/*
 * Builds a delegation-based RecyclerView adapter for tariff screens: each row object is rendered
 * by the registered delegate that claims it, and the constant that delegate was registered under
 * becomes the row's view type. The constructor installs a new delegate manager with all delegates,
 * forwarding the option listener to the action delegate and the filter listener to the
 * filter-options delegate, then hands the initial list to the base adapter.
 */
package app.tariff

import android.content.Context
import app.detail.adapters.TariffActionDelegate
import app.detail.adapters.TariffCalloutDelegate
import app.detail.adapters.TariffChangeInfoDelegate
import app.detail.adapters.TariffDetailCopyDelegate
import app.detail.adapters.TariffDetailInfoDelegate
import app.detail.adapters.TariffFeatureDelegate
import app.detail.adapters.TariffLayerDelegate
import app.detail.adapters.TariffLinkAdapter
import app.detail.adapters.TariffOptionDetailDelegate
import app.detail.adapters.TariffPriceAdapter
import app.detail.adapters.TariffSingleLineHeaderDelegate
import app.detail.adapters.TariffSpacerDelegate
import de.elralia.android.model.adapter.delegate.dashboard.TariffHeaderDelegate
import de.elralia.android.model.adapter.delegate.dashboard.TariffsFilterOptionsDelegate
import listener.FilterOptionsListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import app.section.TariffSectionDelegate

class TariffAdapter(
    context: Context?,
    initList: List<Any?>?,
    optionListener: Companion.OptionSelectListener?,
    filterListener: FilterOptionsListener?
) :
    ListDelegationAdapter<List<Any>>() {

    /**
     * View types for registering delegates; the manager keys delegates by these numbers, so each
     * must stay distinct. The value 11 is not assigned.
     */
    companion object {
        const val DELEGATE_HEADER = 0
        const val DELEGATE_OVERVIEW = 1
        const val DELEGATE_FEATURE = 2
        const val DELEGATE_PRICES = 3
        const val DELEGATE_TARIFF_INFO = 4
        const val DELEGATE_GENERAL_INFO = 5
        const val DELEGATE_ADDITIONAL_INFO = 6
        const val DELEGATE_TARIFF_ACTION = 7
        const val DELEGATE_OPTION_INFO = 8
        const val DELEGATE_HEADER_LINE = 9
        const val DELEGATE_SPACER = 10
        const val DELEGATE_CALLOUT = 12
        const val DELEGATE_SECTION_HEADER = 13
        const val DELEGATE_FILTER_OPTIONS = 14
        const val DELEGATE_TARIFF_DETAIL_INFO = 15

        /**
         * Forwarded to TariffActionDelegate; it receives an option string and a position.
         */
        fun interface OptionSelectListener {
            fun onOptionSelected(option: String?, position: Int)
        }
    }
    /**
     * Alias for the inherited delegatesManager, so assigning it replaces the manager the base
     * adapter consults for view types, creation and binding.
     */
    private var delegateAdapter: AdapterDelegatesManager<List<Any>>
        get() = delegatesManager
        set(value) { delegatesManager = value }

    init {
        // With a null context no delegate is registered and the base class keeps its own manager,
        // while the items are still set.
        if (context != null) {
            delegateAdapter = AdapterDelegatesManager<List<Any>>()
            delegateAdapter.addDelegate(DELEGATE_HEADER, TariffHeaderDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_HEADER_LINE, TariffSingleLineHeaderDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_OVERVIEW, TariffLayerDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_FEATURE, TariffFeatureDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_PRICES, TariffPriceAdapter(context))
            delegateAdapter.addDelegate(DELEGATE_TARIFF_INFO, TariffLinkAdapter())
            delegateAdapter.addDelegate(DELEGATE_TARIFF_DETAIL_INFO, TariffDetailInfoDelegate())
            delegateAdapter.addDelegate(DELEGATE_GENERAL_INFO, TariffDetailCopyDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_ADDITIONAL_INFO, TariffChangeInfoDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_TARIFF_ACTION,
                    TariffActionDelegate(context, optionListener))
            delegateAdapter.addDelegate(DELEGATE_OPTION_INFO, TariffOptionDetailDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_SPACER, TariffSpacerDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_CALLOUT, TariffCalloutDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_SECTION_HEADER, TariffSectionDelegate(context))
            delegateAdapter.addDelegate(DELEGATE_FILTER_OPTIONS,
                    TariffsFilterOptionsDelegate(context,
                            filterListener,
                            true));
        }
        // Unchecked cast: null entries in initList are not filtered out, and a null list is passed
        // on as it is.
        setItems(initList as List<Any>?)
    }
}
