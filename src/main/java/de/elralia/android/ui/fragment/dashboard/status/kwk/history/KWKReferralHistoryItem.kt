/*
 * Draws one entry of the referral history as a rounded card: a state icon, the item's label and a
 * status line. Every state except FREE adds a small arrow that passes the mapped info text up
 * through onInfoClick, so the caller decides how to show it. ACTIVE items also get a spacer and,
 * when activeFrom is set, the start date rearranged for German display. Three previews render a
 * FREE, an ACTIVE and a PENDING item.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk.history

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.dashboard.status.kwk.ReferralStatusTypeEnum
import dto.ReferralHistoryItemDto
import timber.log.Timber
import app.kwk.preview2.ReferralHistoryMapper
import theme.ThemeColors.getColorKWKStatusItemBackground
import theme.ThemeColors.getColorTextDefault
import theme.AppTypography.labelTextStyle
import theme.AppTypography.smallTextStyle
import theme.AppTypography.statusTextStyle
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shows one referral history card. Its icon, colour and status text all come from bookingState.
 * onInfoClick receives a title, a message and the context.
 */
@Composable
fun KWKReferralHistoryItem(
    item: ReferralHistoryItemDto,
    onInfoClick: (title: String, message: String, context: Context) -> Unit
) {
    // Read once per composition and passed both to the mapper and to onInfoClick.
    val context = LocalContext.current
    // The icon, colour and text are looked up separately; the one colour serves both the status
    // text and the arrow's tint.
    val iconRes = ReferralHistoryMapper.iconRes(item.bookingState)
    val color = ReferralHistoryMapper.color(item.bookingState)
    val statusText = ReferralHistoryMapper.text(item.bookingState, context)
    val subline = item.label

    // The padding before background leaves a 24dp side margin and a 2dp gap below each card. The
    // padding after it insets the content by 16dp inside the card, so reordering these changes the
    // layout.
    Row(
        modifier = Modifier
            .padding(start = 24.dp, end = 24.dp, bottom = 2.dp)
            .fillMaxWidth()
            .background(color = getColorKWKStatusItemBackground(), shape = RoundedCornerShape(6.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Every state gets the same default content description from the wording, so the icon is
        // announced the same way whatever the state.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = WordingManager.getInstance().getText(context.getString(R.string.cont_desc_icon_default)),
            modifier = Modifier
        )

        // The 16 dp start padding separates the text column from the icon.
        Column(
            modifier = Modifier.padding(start = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = subline, color = getColorTextDefault(), style = labelTextStyle)
            Spacer(modifier = Modifier.height(8.dp))

            // Top alignment keeps the arrow level with the first line of the status text if that
            // text wraps.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(text = statusText, color = color, style = statusTextStyle)

                // FREE items show no info arrow, so only non-FREE states can open the info text.
                if (item.bookingState != ReferralStatusTypeEnum.FREE) {
                    // Looked up during composition, not on click, so the text is fixed by the time
                    // the arrow is drawn.
                    val infoText = ReferralHistoryMapper.infoText(context, item.bookingState)

                    // Only this arrow takes clicks; the rest of the card has no click handler.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_actions_arrow_down_slim),
                        contentDescription = WordingManager.getInstance().getText(context.getString(R.string.cont_desc_icon_default)),
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .clickable {
                                // The title is always empty, so the handler gets only the mapped
                                // info text and the context.
                                onInfoClick("", infoText, context)
                            },
                        tint = color
                    )
                }
            }

            if (item.bookingState == ReferralStatusTypeEnum.ACTIVE) {
                // This spacer is added for every ACTIVE item, even when activeFrom is null and no
                // date follows.
                Spacer(modifier = Modifier.height(12.dp))
                item.activeFrom?.let { raw ->
                    // Shows the date as dd.MM.yyyy; keeps the raw value if it can't be parsed
                    val text = try {
                        // The formatters are created on each composition rather than shared, since
                        // SimpleDateFormat is not thread-safe.
                        val input = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                        // SimpleDateFormat is lenient by default, so an out-of-range part rolls
                        // over instead of failing: month 13 is read as January of the following
                        // year.
                        val output = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN)
                        // parse reads from the start of the string and ignores trailing text after
                        // a matching date.
                        val date = input.parse(raw)
                        date?.let { output.format(it) } ?: raw
                    } catch (t: Throwable) {
                        // Any failure is logged at debug level, and the card still renders with
                        // the raw value.
                        Timber.d(t)
                        raw
                    }
                    // The date uses the small style in the default colour, below the 12 dp spacer.
                    Text(
                        text = text,
                        color = getColorTextDefault(),
                        style = smallTextStyle
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun ReferralHistoryItemFreePreview() {
    // With FREE, neither the info arrow nor the date spacer appears.
    KWKReferralHistoryItem(
        item = ReferralHistoryItemDto(
            bookingState = ReferralStatusTypeEnum.FREE,
            status = "FREE",
            description = "FREE",
            label = "FREE"
        ),
        onInfoClick = { title: String, text: String, _: Context -> }
    )
}

@Preview
@Composable
fun ReferralStatusItemConfirmPreview() {
    // This preview uses ACTIVE without an activeFrom value, so no date line is rendered.
    KWKReferralHistoryItem(
        item = ReferralHistoryItemDto(
            bookingState = ReferralStatusTypeEnum.ACTIVE,
            status = "CONFIRM",
            description = "CONFIRM",
            label = "CONFIRM"
        ),
        onInfoClick = { title: String, text: String, _: Context -> }
    )
}

@Preview
@Composable
fun ReferralStatusItemPendingPreview() {
    // PENDING shows the info arrow, but because it is not ACTIVE it gets no spacer or date.
    KWKReferralHistoryItem(
        item = ReferralHistoryItemDto(
            bookingState = ReferralStatusTypeEnum.PENDING,
            status = "PENDING",
            description = "PENDING",
            label = "PENDING"
        ),
        onInfoClick = { title: String, text: String, _: Context -> }
    )
}
