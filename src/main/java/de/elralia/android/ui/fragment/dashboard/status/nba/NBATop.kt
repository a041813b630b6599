/*
 * Draws the top block of an offer card in Compose, and draws nothing unless the state holds a
 * bookable tariff. The callouts in the state, the tariff and the orderable article's eID are
 * merged by TariffHelper into one CalloutState. That CalloutState feeds both the badge pinned to
 * the card's top-end corner and the row of stickers above the text. An outer ConstraintLayout lays
 * the badge over a padded inner layout, where the product image sits at the right and a text
 * column fills the width left of it. The preview builds a state with only the three texts set.
 */
package de.elralia.android.ui.fragment.dashboard.status.nba

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.image.TariffHelper
import app.nba.preview.NbaOfferState
import de.elralia.android.R
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.common.composables.CalloutBadge
import de.elralia.android.ui.common.composables.CalloutSticker
import de.elralia.android.ui.common.composables.FlowRow
import theme.AppTypography
import theme.ThemeColors

@Composable
fun NBATop(viewModel: NbaOfferState) {
    val tariff = viewModel.bookableTariff.value

    if (tariff != null) {

        // eID is null when either nba or its orderableArticle is missing, and collectCallouts gets
        // that null as its last argument.
        val eid = viewModel.nba?.orderableArticle?.eID

        val calloutState = TariffHelper.Utils.collectCallouts(
            viewModel.callouts.value,
            tariff,
            null,
            eid
        )
        // Declared var because the block below may replace a missing badge with a sticker callout.
        var badge = calloutState.badgeCallout

        // Without a badge callout, fall back to the first sticker callout that targets hardware
        if (badge == null) {
            badge =
                calloutState.stickerCallouts.values.firstOrNull { callout -> callout.targets.any { it.type == "hardware" } }
        }

        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The badge is a sibling of innerLayout rather than a child, so it is placed against
            // the outer layout's edges and is not shifted by the inner padding.
            val (innerLayout, calloutBadge) = createRefs()

            ConstraintLayout(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.padding))
                    .fillMaxWidth()
                    .constrainAs(innerLayout) {},
            ) {
                val (image, content) = createRefs()

                val context = LocalContext.current

                // The image request uses the remembered context, but the image is loaded through
                // the loader from BitmapHelper rather than the default Coil loader.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(viewModel.imageUrl.value)
                        .crossfade(true)
                        .build(),
                    contentDescription = "",
                    imageLoader = BitmapHelper.getImageLoaderWithHTAccess(context = LocalContext.current),
                    modifier = Modifier
                        .constrainAs(image) {
                            // Pins the image to the top-end of the padded inner layout, the same
                            // corner the badge takes in the outer layout.
                            top.linkTo(parent.top)
                            end.linkTo(parent.end)
                        }
                        .width(130.dp)
                        .height(
                            if (viewModel.nba?.orderableArticle != null)
                                184.dp
                            else
                                160.dp

                        ),
                    contentScale = ContentScale.Fit
                )

                Column(
                    modifier = Modifier
                        .padding(dimensionResource(R.dimen.padding_small))
                        .constrainAs(content) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            // The column ends at the image's start edge, so its text wraps before
                            // reaching the image.
                            end.linkTo(image.start)
                            // fillToConstraints makes the column exactly as wide as the span from
                            // the parent start to the image start, instead of as wide as its
                            // content.
                            width = Dimension.fillToConstraints
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // StickerGroup is only composed when there is at least one sticker, which
                    // avoids its 16 dp bottom padding on an empty row.
                    if (calloutState.stickerCallouts.isNotEmpty()) {
                        StickerGroup(calloutState)
                    }

                    Text(
                        text = viewModel.headline.value,
                        style = AppTypography.headline,
                        color = ThemeColors.getColorTextDefault(),
                        modifier = Modifier.padding(end = dimensionResource(R.dimen.padding_small))
                    )

                    Text(
                        text = viewModel.copy.value,
                        style = AppTypography.body,
                        color = ThemeColors.getColorTextDefault(),
                        modifier = Modifier.padding(
                            top = dimensionResource(R.dimen.padding_extra_small),
                            end = dimensionResource(R.dimen.padding_small)
                        )
                    )

                    // The summary line uses a fixed theme red and a full padding step above it,
                    // which sets it apart from the headline and copy.
                    Text(
                        text = viewModel.summary.value,
                        style = AppTypography.label,
                        color = ThemeColors.kwkRed,
                        modifier = Modifier.padding(
                            top = dimensionResource(R.dimen.padding),
                            end = dimensionResource(R.dimen.padding_small)
                        )
                    )
                }
            }

            // The badge is either the state's own badge callout or a sticker callout that targets
            // hardware, chosen above.
            if (badge != null) {
                CalloutBadge(
                    callout = badge,
                    badgeBackground = Brush.horizontalGradient(
                        listOf(
                            colorResource(R.color.gradient_callout_start),
                            colorResource(R.color.gradient_callout)
                        )
                    ),
                    textColor = UiHelpers.getCalloutBorderColor(badge, false),
                    modifier = Modifier.constrainAs(calloutBadge) {
                        // Top-end of the outer layout, so the badge overlaps the image's corner
                        // area.
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    }
                )
            }
        }
    }
}

@Composable
fun StickerGroup(calloutState: TariffHelper.Utils.CalloutState) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        FlowRow(
            horizontalSpacing = 8.dp,
            verticalSpacing = 2.dp
        ) {
            // Looks up stickerCallouts by each index from 0 up to size minus one; a lookup that
            // gives null draws nothing.
            repeat(calloutState.stickerCallouts.size) { i ->
                val callout = calloutState.stickerCallouts[i]
                // Hardware callouts are shown as badge instead of sticker
                if (callout != null && callout.targets.none { it.type == "hardware" }) {
                    CalloutSticker(
                        callout = callout,
                        modifier = Modifier.padding(end = dimensionResource(R.dimen.padding_small))
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun NBATopPreview() {
    // Only the three texts are set, so the card draws in the preview only if the state's own
    // defaults supply a bookable tariff.
    val viewModel = NbaOfferState()
    viewModel.headline.value = "Sicher dir jetzt das iPhone 13"
    viewModel.copy.value = "und verlängere deinen Vertrag"
    viewModel.summary.value = "+ Allnet-Flat Classic 15 GB"

    NBATop(viewModel)
}
