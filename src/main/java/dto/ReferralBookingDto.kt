/*
 * Describes referral eligibility, an optional ineligibility reason, the booking entries, and
 * optional referral counts kept as strings.
 */
package dto

data class ReferralBookingDto(
    val isEligibleForReferral: Boolean,
    val ineligibilityReason: String? = null,
    val referralBookingList: List<ReferralBookingItemDto>,
    val totalAvailableReferrals: String? = null,
    val usedReferrals: String? = null
)
