/*
 * Draws a callout as a rounded sticker with an orange horizontal gradient. The main text comes
 * from UiHelpers.formatCalloutText and is rendered as centred white HTML. An optional caption sits
 * under it. Taps on the sticker, including taps over either text, open the callout's details
 * through UiHelpers.showCalloutDetails.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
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
import theme.TextStyleValues

@Composable
fun CalloutSticker(callout: Callout, modifier: Modifier) {
    val context = LocalContext.current
    // Formatting receives both the callout's copy and the callout itself; a null result means no
    // main text is drawn.
    val calloutText = UiHelpers.formatCalloutText(context, callout.copy, callout)

    // Clip comes before background so that the gradient takes the rounded shape, and background
    // comes before padding so that the gradient also fills the keyline padding.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(
                        colorResource(id = R.color.orange_ff873f),
                        colorResource(id = R.color.orange_f76000)
                    )
                )
            )
            .padding(dimensionResource(id = R.dimen.keyline_2))
            .wrapContentHeight(align = Alignment.CenterVertically)
            .clickable { UiHelpers.showCalloutDetails(context, callout) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ConstraintLayout {
            // The mainCopy constraint block is empty, so the main text keeps ConstraintLayout's
            // default placement at the top start.
            val (mainCopy, secondaryCopy, clickBox) = createRefs()

            calloutText?.let {
                // Each "&nbsp;" becomes a plain space and all carriage returns and newlines are
                // removed before the HTML is rendered.
                htmlText(
                    modifier = Modifier.constrainAs(mainCopy) {

                    },
                    text = it.replace("&nbsp;".toRegex(), " ").replace("(\\r|\\n)".toRegex(), ""),
                    color = colorResource(id = R.color.white),
                    textAlign = TextAlign.Center,
                    style = TextStyleValues.bodyStyle
                )
            }
            // A null or empty secondary copy draws no caption.
            callout.secondaryCopy?.let {
                if (it.isNotEmpty()) {
                    htmlText(
                        modifier = Modifier.constrainAs(secondaryCopy) {
                            // The caption sits directly under the main text and is centred between
                            // the parent's start and end edges.
                            top.linkTo(mainCopy.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                        text = callout.secondaryCopy ?: "",
                        color = colorResource(id = R.color.white),
                        textAlign = TextAlign.Center,
                        style = TextStyleValues.captionStyle
                    )
                }
            }
            // Invisible overlay covering the whole layout so that taps on the texts are handled too
            Spacer(modifier = Modifier
                .constrainAs(clickBox) {
                    // The spacer is declared last, so it is drawn above both texts. Linking all
                    // four sides to the parent sets the spacer's bounds to the whole layout.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // fillToConstraints stretches the spacer across its linked edges; without it
                    // the spacer would have no size to take taps.
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .clickable { UiHelpers.showCalloutDetails(context, callout) })
        }
    }
}

@Preview
@Composable
fun CalloutStickerPreview() {
    // Only copy is passed, so every other field takes Callout's default values.
    CalloutSticker(callout = Callout(copy = "Sticker"), modifier = Modifier)
}
