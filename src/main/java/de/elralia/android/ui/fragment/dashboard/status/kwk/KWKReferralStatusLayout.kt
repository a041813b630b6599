/*
 * Renders the referral status section of a dashboard as a rounded header followed by one card row
 * per referral booking, plus previews and a helper that picks tooltip text by booking state. Each
 * row sends the item's bookingState to ReferralHistoryMapper for its icon, colour and status text,
 * and reads its title from the item label. For states other than FREE, an info icon hands a
 * state-specific message to the caller's onInfoClick. All visible copy comes from string resources
 * passed through WordingManager.getInstance().lookup.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import dto.ReferralBookingItemDto
import app.kwk.preview2.ReferralHistoryMapper
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import timber.log.Timber
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import theme.AppTypography
import theme.ThemeColors

/**
 * Emits a spacer and a box as siblings, so their placement depends on the caller's layout; the box
 * rounds only its top corners so that the item cards below can continue the same card-background
 * panel.
 */
@Composable
fun ReferralStatusHeaderLayout() {
    Spacer(modifier = Modifier.height(24.dp))

    Box(
        modifier = Modifier.background(
            ThemeColors.getKWKColorCardBackground(),
            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
        )
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = WordingManager.getInstance().lookup(stringResource(id = R.string.kwk_status_headline)).uppercase(),
                style = AppTypography.headlineTextStyle,
                color = ThemeColors.getColorTextDefault(),
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = WordingManager.getInstance().lookup(stringResource(id = R.string.kwk_status_info_text)),
                style = AppTypography.bodyTextStyle,
                color = ThemeColors.getColorTextDefault(),
            )
        }
    }
}

/**
 * Everything shown is derived from the item alone; the only outward effect is the onInfoClick
 * callback, which the caller handles.
 */
@Composable
fun ReferralStatusItem(
    item: ReferralBookingItemDto,
    onInfoClick: (String, String, Context) -> Unit,
) {
    // Captured once and used both for resource lookups during composition and as the third
    // argument of onInfoClick.
    val context = LocalContext.current

    val icon = ReferralHistoryMapper.iconRes(item.bookingState)
    val statusColor = ReferralHistoryMapper.statusColor(item.bookingState)
    val statusText = ReferralHistoryMapper.statusText(item.bookingState, context)
    val label = item.label


    // The background comes before the padding in the modifier chain, so the 24dp side gutters and
    // the 2dp bottom gap are filled with the card-background colour. Stacked items therefore read
    // as one panel under the header, with a thin separator between rows.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.getKWKColorCardBackground())
            .padding(start = 24.dp, end = 24.dp, bottom = 2.dp),
        shape = RoundedCornerShape(6.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeColors.getColorKWKStatusItemBackground())
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = WordingManager.getInstance().lookup(context.getString(R.string.loading_error))
            )
            Column(
                modifier = Modifier.padding(start = 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = label,
                    style = AppTypography.titleTextStyle,
                    color = ThemeColors.getColorTextDefault(),
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = statusText,
                        style = AppTypography.labelTextStyle,
                        color = statusColor,
                    )
                    // The tooltip label is computed during composition rather than on click. The
                    // click passes an empty first argument, that label and the context.
                    if (item.bookingState != ReferralStatusTypeEnum.FREE) {
                        val labelText = bookingStateLabel(context, item.bookingState)

                        Icon(
                            painter = painterResource(R.drawable.ic_tooltip_info),
                            contentDescription = WordingManager.getInstance().lookup(context.getString(R.string.loading_error)),
                            tint = statusColor,
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .clickable {
                                    onInfoClick(
                                        "",
                                        labelText,
                                        context
                                    )
                                },
                        )
                    }
                }
                // The 12dp spacer is added for every ACTIVE item, even when activeFrom is null and
                // no date text follows.
                if (item.bookingState == ReferralStatusTypeEnum.ACTIVE) {
                    Spacer(modifier = Modifier.height(12.dp))
                    // Converts a year-month-day string into day.month.year with dots.
                    item.activeFrom?.let {
                        // Shown as-is when the date cannot be parsed
                        var dateText = it
                        try {
                            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                            // SimpleDateFormat is lenient by default and parses only a leading
                            // match. Trailing text after the date is ignored, and an out-of-range
                            // month or day rolls over into the next month or year rather than
                            // failing.
                            val date: Date? = inputFormat.parse(it)
                            val outputFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN)
                            if (date != null) {
                                dateText = outputFormat.format(date)
                            }
                        } catch (ignored: Throwable) {
                            // Parse failures are logged at debug level only; dateText keeps the
                            // raw activeFrom string.
                            Timber.d(ignored)
                        }
                        Text(
                            text = dateText,
                            style = AppTypography.dateTextStyle,
                            color = ThemeColors.getColorTextDefault(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * The FREE state hides the info icon, so this preview shows only the icon, label and status text.
 */
@Composable
@Preview
fun ReferralStatusItemFreePreview() {
    ReferralStatusItem(
        item = ReferralBookingItemDto(
            ReferralStatusTypeEnum.FREE, "FREE", "FREE", "FREE"
        ),
        onInfoClick = { label, text, context -> }
    )
}

/**
 * The PENDING state shows the info icon but not the date section.
 */
@Composable
@Preview
fun ReferralStatusItemPendingPreview() {
    ReferralStatusItem(
        item = ReferralBookingItemDto(
            ReferralStatusTypeEnum.PENDING, "PENDING", "PENDING", "PENDING"
        ),
        onInfoClick = { label, text, context -> }
    )
}

/**
 * ACTIVE is the only state that renders both the tooltip icon and the activeFrom date section.
 */
@Composable
@Preview
fun ReferralStatusItemConfirmPreview() {
    ReferralStatusItem(
        item = ReferralBookingItemDto(
            ReferralStatusTypeEnum.ACTIVE, "CONFIRM", "CONFIRM", "CONFIRM"
        ),
        onInfoClick = { label, text, context -> }
    )
}

/**
 * ACTIVE maps to the bonus message. PENDING and every other state, FREE included, map to the
 * first-activation message. ReferralStatusItem never calls this for FREE.
 */
fun bookingStateLabel(
    context: Context,
    bookingState: ReferralStatusTypeEnum,
) = when(bookingState) {
    ReferralStatusTypeEnum.ACTIVE ->
        WordingManager.getInstance().lookup(context.getString(R.string.elralia_referral_bonus_info_msg))
    ReferralStatusTypeEnum.PENDING ->
        WordingManager.getInstance().lookup(context.getString(R.string.elralia_referral_first_activation_info_msg))
    else ->
        WordingManager.getInstance().lookup(context.getString(R.string.elralia_referral_first_activation_info_msg))
}
