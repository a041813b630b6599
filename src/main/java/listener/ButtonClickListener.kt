package listener

/**
 * Told by the tariff card's Compose buttons (TariffButtonsLayout) which button was tapped.
 * Implemented by TariffFragment.
 */
interface ButtonClickListener {
    fun onButtonClick(id: String)
}
