/*
 * Renders a referral invite card with Jetpack Compose. ShareLinkLayout draws a gradient column
 * with a headline, then picks its body from the ReferralBookingDto it is given. When the booking
 * is eligible, it shows KWKInviteLayoutButton, which calls shareLink, and a tappable info text
 * that calls showShareLinkInfoDialog. When the booking is not eligible, it shows a message chosen
 * by the ineligibility reason string. Every visible text is looked up by passing a string resource
 * through WordingManager, and the two previews feed fixed sample data to the button and the
 * layout.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import dto.ReferralBookingDto
import dto.ReferralBookingItemDto
import theme.AppTypography
import theme.ThemeColors
import java.util.Locale

@Composable
fun KWKInviteLayoutButton(text: String, onClick: () -> Unit) {
    // The 40dp horizontal padding sits on the Card itself, so the button is inset 40dp from each
    // side of its parent.
    Card(
        modifier = Modifier
            .padding(start = 40.dp, end = 40.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
    ) {
        // The clickable comes before padding(16.dp), so the whole padded row reacts to taps with
        // the custom ripple. The remembered MutableInteractionSource keeps the same source across
        // recompositions.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(color = ThemeColors.getKWKColorRippleDefault()),
                    onClick = { onClick() }
                )
                .padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_share_kwk),
                contentDescription = "Share Icon",
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            // Uppercasing with Locale.GERMAN gives the same result whatever the device locale is,
            // so "straße" becomes "STRASSE". Text that is already uppercase, as ShareLinkLayout
            // passes, comes through unchanged.
            Text(
                text = text.uppercase(Locale.GERMAN),
                modifier = Modifier
                    .padding(start = 8.dp)
                    .align(Alignment.CenterVertically),
                textAlign = TextAlign.Center,
                style = AppTypography.buttonLabel,
            )
        }
    }
}

@Preview
@Composable
fun KWKInviteLayoutButtonPreview() {
    KWKInviteLayoutButton(
        text = "textLabel",
        onClick = {}
    )
}

@Preview
@Composable
fun KWKShareLinkLayoutPreview() {

    val modifier = Modifier
        .wrapContentWidth()
        .wrapContentHeight()
    // A single sample booking with one FREE item gives the preview data to draw.
    val referralBooking =
        ReferralBookingDto(
            true, null, listOf(
                ReferralBookingItemDto(
                    ReferralStatusTypeEnum.FREE,
                    "FREE", "label",
                    "description", "Date"
                )
            )
        )
    // The empty lambdas make both taps do nothing in the preview.
    ShareLinkLayout(
        referralBooking,
        modifier,
        {},
        {}
    )
}

@Composable
fun ShareLinkLayout(
    referralBooking: ReferralBookingDto?,
    modifier: Modifier,
    shareLink: () -> Unit,
    showShareLinkInfoDialog: () -> Unit
) {
    // The caller's modifier is extended here rather than replaced, so size or offset set by the
    // caller still applies. The rounded 6dp gradient is painted behind all of the children.
    Column(
        modifier = modifier
            .background(ThemeColors.horizontalGradientTwo, RoundedCornerShape(6.dp))
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        // In Kotlin, uppercase() with no argument is locale-invariant, which differs from the
        // explicit German locale used for the button text.
        Text(
            text = WordingManager.getInstance()
                .getText(stringResource(id = R.string.accountScreen_KWKLabel))
                .uppercase(),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = AppTypography.headline,
        )
        // There are three outcomes. A null booking shows only the headline and the spacers. An
        // eligible booking shows the button and the info link. Any other booking falls through to
        // the reason-based messages below.
        if (referralBooking != null && referralBooking.isEligibleForReferral) {
            Spacer(modifier = Modifier.height(24.dp))
            // This text is uppercased here and again inside KWKInviteLayoutButton, and the second
            // pass changes nothing.
            KWKInviteLayoutButton(
                text = WordingManager.getInstance()
                    .getText(stringResource(id = R.string.accountScreen_KWKDescText))
                    .uppercase(Locale.GERMAN),
                onClick = { shareLink() }
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The align call centers this child even though the Column aligns to Start. Because
            // clickable follows wrapContentWidth, only the text's own width can be tapped.
            Text(
                text = WordingManager.getInstance()
                    .getText(stringResource(id = R.string.kwk_header_invite_link_info_label)),
                modifier = Modifier
                    .wrapContentWidth()
                    .align(Alignment.CenterHorizontally)
                    .clickable(onClick = { showShareLinkInfoDialog() }),
                textAlign = TextAlign.Center,
                style = AppTypography.linkText,
            )
        } else if (referralBooking != null) {
            // This gap is smaller than the 24dp used in the eligible branch, so the message sits
            // closer to the headline.
            Spacer(modifier = Modifier.height(4.dp))
            // The reason is matched against exact strings. Any other value, including null, adds
            // only the 4dp spacer and no message.
            if (referralBooking.ineligibilityReason == "MAX_REFERRAL_COUNT_REACHED") {
                val text = WordingManager.getInstance()
                    .getText(stringResource(id = R.string.kwk_invite_message_max_count_reached))
                Text(
                    text = text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyText,
                )
            } else if (referralBooking.ineligibilityReason == "DUNNING_LEVEL_TOO_HIGH") {
                // The layout is the same as the max-count message, and only the wording resource
                // differs.
                val text = WordingManager.getInstance()
                    .getText(stringResource(id = R.string.kwk_invite_message_invoice_not_paid))
                Text(
                    text = text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyText,
                )
            }
        }
        // This bottom spacing is added in all three outcomes.
        Spacer(modifier = Modifier.height(16.dp))
    }
}
