/*
 * Holds one referral history entry with the same fields as ReferralBookingItemDto: an enum state,
 * three texts and two optional date strings.
 */
package dto

import de.elralia.android.ui.fragment.dashboard.status.kwk.ReferralStatusTypeEnum

data class ReferralHistoryItemDto(
    val bookingState: ReferralStatusTypeEnum,
    val status: String,
    val label: String,
    val description: String,
    val effectiveDate: String? = null,
    val activeFrom: String? = null
)
