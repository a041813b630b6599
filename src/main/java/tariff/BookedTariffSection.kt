package tariff

/**
 * The booked tariff at the top of the Tariff tab's summary, as TariffOverviewViewModel.populate
 * builds it from the booking overview.
 */
class BookedTariffSection(val basicInfo: TariffBasicInfo)
