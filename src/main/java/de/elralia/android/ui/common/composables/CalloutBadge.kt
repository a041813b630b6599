/*
 * Draws a callout as a 70dp circle holding formatted HTML text that opens the callout's details
 * when tapped. When the callout has secondary copy, a smaller 40dp circle is also drawn, pinned to
 * the same top-end corner. CalloutBadge formats the text through UiHelpers and places both circles
 * in one ConstraintLayout. With secondary copy, the large circle is moved in by regular padding at
 * the top and end, so the small circle sits over its corner instead of hiding it. A preview
 * renders a sample badge on a grey gradient.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import de.elralia.android.R
import de.elralia.android.model.apimodel.Callout
import de.elralia.android.model.utils.UiHelpers
import theme.AppTypography

/**
 * textColor is a color resource id, resolved with colorResource only for the main text; the
 * secondary circle picks its own colors from isDark instead.
 */
@Composable
fun CalloutBadge(
    callout: Callout,
    badgeBackground: Brush,
    textColor: Int = R.color.black,
    modifier: Modifier,
    isDark: Boolean = false,
) {
    val context = LocalContext.current
    val displayText =
        UiHelpers.formatCalloutText(
            context = context,
            text = callout.copy,
            callout = callout
        )
    val secondaryCopy = callout.secondaryCopy
    // This padding and calloutPadding below are exclusive: without secondary copy the whole layout
    // gets xxsmall padding and the badge has none; with it the outer padding is 0dp and the badge
    // gets padding_regular at top and end.
    val paddingSize =
        if (secondaryCopy.isNullOrEmpty()) {
            dimensionResource(id = R.dimen.padding_xxsmall)
        } else {
            0.dp
        }
    ConstraintLayout(
        modifier = modifier.padding(paddingSize)
    ) {
        val (calloutTextRef, secondaryCopyRef) = createRefs()
        val calloutPadding =
            if (secondaryCopy.isNullOrEmpty()) {
                0.dp
            } else {
                dimensionResource(id = R.dimen.padding_regular)
            }

        // Padding comes before size, so the 70dp circle sits inside the offset; clip and
        // background come after size, so only the circle is painted.
        Column(
            modifier =
                Modifier
                    .padding(start = 0.dp, top = calloutPadding, end = calloutPadding, bottom = 0.dp)
                    .constrainAs(calloutTextRef) {
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                    }.size(70.dp)
                    .clip(CircleShape)
                    .background(badgeBackground),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The nested ConstraintLayout lets the click overlay be constrained to the text's own
            // bounds; when displayText is null no text is drawn.
            ConstraintLayout {
                val (calloutText, clickSpacer) = createRefs()
                displayText?.let { text ->
                    htmlText(
                        modifier = Modifier.constrainAs(calloutText) {},
                        text = text,
                        color = colorResource(id = textColor),
                        style = AppTypography.textStyle,
                        textAlign = TextAlign.Center
                    )
                }
                // Overlay covering the badge text that opens the callout details on click
                Spacer(
                    modifier =
                        Modifier
                            .constrainAs(clickSpacer) {
                                top.linkTo(calloutText.top)
                                bottom.linkTo(calloutText.bottom)
                                start.linkTo(calloutText.start)
                                end.linkTo(calloutText.end)
                                // fillToConstraints stretches the spacer to the text's width and
                                // height, so taps register over the text area rather than the
                                // whole circle.
                                width = Dimension.fillToConstraints
                                height = Dimension.fillToConstraints
                            }.clickable {
                                UiHelpers.showCalloutDetails(context, callout)
                            }
                )
            }
        }
        if (!secondaryCopy.isNullOrEmpty()) {
            val circleBackground = if (isDark) Color.Black else Color.White
            // This local shadows the textColor parameter and is a Color rather than a resource id.
            val textColor = if (isDark) Color.White else Color.Black
            // It is declared after the large badge, so it draws on top at the shared top-end
            // anchor. Because padding follows clip and background, it insets the text inside the
            // 40dp circle rather than shrinking the circle.
            Column(
                modifier =
                    Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(circleBackground)
                        .padding(dimensionResource(id = R.dimen.padding_xxsmall))
                        .constrainAs(secondaryCopyRef) {
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                        },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                htmlText(
                    text = secondaryCopy ?: "",
                    color = textColor,
                    style = AppTypography.textStyle,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Preview
@Composable
fun CalloutBadgePreview() {
    val brush =
        Brush.horizontalGradient(
            colors =
                listOf(
                    colorResource(id = R.color.grey_light),
                    colorResource(id = R.color.grey_middle)
                )
        )
    // getCalloutBorderColor supplies the resource id that CalloutBadge resolves for the badge
    // text.
    CalloutBadge(
        callout = Callout("Callout Badge"),
        badgeBackground = brush,
        textColor = UiHelpers.getCalloutBorderColor(null, false),
        modifier = Modifier
    )
}
