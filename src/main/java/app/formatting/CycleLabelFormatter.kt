/*
 * Picks a validity-line template by the cycle's type, resolves it through WordingManager and swaps
 * the formatted expiration date in for {DATE}.
 */
package app.formatting

import android.content.Context
import android.text.TextUtils
import de.elralia.android.R
import de.elralia.android.model.apimodel.IndividualCycleData
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers

/**
 * The validity line of an individual cycle: the "valid until" wording of its type with {DATE}
 * filled from the cycle's expiration date.
 */
object CycleLabelFormatter {

    @JvmStatic
    fun formatLabel(context: Context?, data: IndividualCycleData): String {
        // Without a context or an expiration date the cycle shows no validity line.
        if (context == null || TextUtils.isEmpty(data.date)) return ""
        // Checks run top down, so roaming wins over the data prefix: "data_roaming" takes the
        // roaming template, "data_eu" the data one, and "minutes" the generic one, because only
        // exactly "phone" or "min" match.
        val templateId = when {
            data.type.contains("roaming") -> R.string.consumption_roaming_valid_until
            data.type.startsWith("data") -> R.string.consumption_data_valid_until
            data.type == "sms" -> R.string.consumption_sms_valid_until
            data.type == "phone" || data.type == "min" -> R.string.consumption_min_valid_until
            else -> R.string.consumption_unit_valid_until
        }
        val template = context.getString(templateId)
        return WordingManager.getInstance().lookup(template, template).replace("{DATE}", UiHelpers.formatDate(data.date))
    }
}
