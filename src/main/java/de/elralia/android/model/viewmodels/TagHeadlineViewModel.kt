package de.elralia.android.model.viewmodels

/**
 * Header of one tag's group in the Tariff tab's option list (value is the list group). isFlag
 * marks the first group, which is drawn without a divider.
 */
class TagHeadlineViewModel(
    override var value: Int,
    var headline: String?,
    var subline: String?,
    var iconUrl: String?,
    var isFlag: Boolean
) : BaseIntViewModel(value)
