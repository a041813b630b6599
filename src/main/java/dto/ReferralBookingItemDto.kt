/*
 * Holds one referral booking entry: its ReferralStatusTypeEnum state, the status, label and
 * description texts, and two optional date strings.
 */
package dto

import de.elralia.android.ui.fragment.dashboard.status.kwk.ReferralStatusTypeEnum

data class ReferralBookingItemDto(
    val bookingState: ReferralStatusTypeEnum,
    val status: String,
    val label: String,
    val description: String,
    val effectiveDate: String? = null,
    val activeFrom: String? = null
)
