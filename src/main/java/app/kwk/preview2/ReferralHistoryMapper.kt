/*
 * Turns the referral and referral-history responses into the DTO lists, and a
 * ReferralStatusTypeEnum into drawable, Compose colour and wording. Server statuses pass through
 * state() first, so every row has one of the three states; the other lookups are whens over the
 * enum without else, so a new constant must get a branch in each before the code compiles. color
 * and text are aliases of statusColor and statusText.
 */
package app.kwk.preview2

import android.content.Context
import androidx.compose.ui.graphics.Color
import app.dialog.DialogBundle
import de.elralia.android.R
import de.elralia.android.model.apimodel.KWKReferralData
import de.elralia.android.model.apimodel.KWKReferralHistoryData
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.dashboard.status.kwk.ReferralStatusTypeEnum
import de.elralia.android.ui.fragment.dashboard.status.kwk.bookingStateLabel
import dto.ReferralBookingDto
import dto.ReferralBookingItemDto
import dto.ReferralHistoryItemDto
import theme.ThemeColors

/**
 * Maps the friend-referral responses to the DTOs the KWK screens show, and a booking state to its
 * icon, colour and texts. The status tab lists the current bookings followed by one FREE entry
 * for each referral still available.
 */
object ReferralHistoryMapper {

    private val colorActive = Color(0xFF12B959)

    /** The state named by the server's status ("free", "pending", "active"); FREE for any other. */
    fun state(status: String?): ReferralStatusTypeEnum =
        ReferralStatusTypeEnum.values().firstOrNull { it.name.equals(status, ignoreCase = true) } ?: ReferralStatusTypeEnum.FREE

    fun map(data: KWKReferralData): ReferralBookingDto {
        val bookings = data.referralBookingsList.map {
            // The raw status text is kept beside the parsed state, so an unknown status is drawn
            // as FREE but keeps its own text.
            ReferralBookingItemDto(state(it.status), it.status.orEmpty(), it.label.orEmpty(), "", it.effectiveDate, it.activeFrom)
        }
        // Free slots are total minus used: total "5" and used "2" give 3 FREE rows; a missing or
        // unparsable used count falls back to the number of bookings, a missing total to 0, and a
        // negative difference adds no row.
        val free = (data.totalAvailableReferrals?.toIntOrNull() ?: 0) - (data.usedReferrals?.toIntOrNull() ?: bookings.size)
        val freeLabel = WordingManager.getInstance().lookup("kwk_referral_free_label")
        val freeItems = List(maxOf(0, free)) {
            ReferralBookingItemDto(ReferralStatusTypeEnum.FREE, ReferralStatusTypeEnum.FREE.name, freeLabel, "")
        }
        // Eligibility is true only when the server sends true; a missing eligibility object reads
        // as not eligible. The totals pass through as the server's strings.
        return ReferralBookingDto(
            data.friendReferralEligibility?.isEligibleForReferral == true,
            data.friendReferralEligibility?.ineligibilityReason,
            bookings + freeItems,
            data.totalAvailableReferrals,
            data.usedReferrals
        )
    }

    /**
     * One history row per item in server order; a missing list yields an empty result, text fields
     * fall back to empty strings and the two dates pass through unchanged.
     */
    fun mapHistory(data: KWKReferralHistoryData): List<ReferralHistoryItemDto> =
        data.historyItems.orEmpty().map {
            ReferralHistoryItemDto(state(it.status), it.status.orEmpty(), it.label.orEmpty(), it.bookingDate.orEmpty(), it.effectiveDate, it.activeFrom)
        }

    fun iconRes(state: ReferralStatusTypeEnum): Int = when (state) {
        ReferralStatusTypeEnum.FREE -> R.drawable.ic_kwk_free
        ReferralStatusTypeEnum.PENDING -> R.drawable.ic_kwk_pending
        ReferralStatusTypeEnum.ACTIVE -> R.drawable.ic_kwk_active
    }

    fun statusColor(state: ReferralStatusTypeEnum): Color = when (state) {
        ReferralStatusTypeEnum.FREE -> ThemeColors.neutralGray
        ReferralStatusTypeEnum.PENDING -> ThemeColors.kwkRed
        ReferralStatusTypeEnum.ACTIVE -> colorActive
    }

    fun color(state: ReferralStatusTypeEnum): Color = statusColor(state)

    fun statusText(state: ReferralStatusTypeEnum, context: Context): String = when (state) {
        ReferralStatusTypeEnum.FREE -> WordingManager.getInstance().lookup(context.getString(R.string.kwk_referral_status_free))
        ReferralStatusTypeEnum.PENDING -> WordingManager.getInstance().lookup(context.getString(R.string.kwk_referral_status_pending))
        ReferralStatusTypeEnum.ACTIVE -> WordingManager.getInstance().lookup(context.getString(R.string.kwk_referral_status_active))
    }

    fun text(state: ReferralStatusTypeEnum, context: Context): String = statusText(state, context)

    fun infoText(context: Context, state: ReferralStatusTypeEnum): String = bookingStateLabel(context, state)

    /** An info dialog with the headline, the copy and an OK button. */
    fun showReferralStatusInfoDialog(headline: String, copy: String, context: Context) {
        // Only the OK label goes through WordingManager; headline and copy are shown as passed.
        val button = WordingManager.getInstance().lookup(context.getString(R.string.ok))
        DialogManager.showDialog(context, DialogBundle(headline = headline, copy = copy, buttonMain = button).toBundle(), null)
    }
}
