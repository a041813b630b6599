package listener

/**
 * Told by the tariff filter row (TariffsFilterOptionsDelegate) when the chips or the hardware
 * choice change, and when the early-renewal price label is tapped. Implemented by TariffFragment
 * and TariffDetailFragment.
 */
interface FilterOptionsListener {
    fun onTariffFilterChanged(renewal: Boolean, withHardware: Boolean)

    fun openEarlyRenewalInfo()
}
