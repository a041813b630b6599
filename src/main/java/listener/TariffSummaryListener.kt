package listener

import androidx.compose.runtime.MutableState

/**
 * Told by the tariff summary (TariffSummaryLayout, TariffTopSection) when its contract summary or
 * info link is tapped. Implemented by TariffFragment.
 */
interface TariffSummaryListener {
    /**
     * @param loading visibility of the section's loading indicator (0 shown, 8 hidden)
     */
    fun loadCurrentContract(loading: MutableState<Int>)

    fun showDialogFromUrl(url: String)
}
