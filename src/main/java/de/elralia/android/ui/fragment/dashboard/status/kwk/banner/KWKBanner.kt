/*
 * Draws a tappable banner row with rounded corners and a gradient background. The row holds a
 * leading image, an uppercased wording text and a trailing plus tile. It is shown only while the
 * view model's showBanner value is true. A tap first records a tracking event and then passes the
 * context to the view model's onBannerClick. The preview builds its own view model with the flag
 * set to true.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk.banner

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors
import viewmodel.KWKBannerViewModel
import java.util.Locale

@Composable
fun KWKBanner(viewModel: KWKBannerViewModel) {
    // The context is read here, during composition, because the onClick lambda runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // The interaction source is remembered so the same instance survives recomposition; with
    // indication = null, taps show no ripple or highlight.
    val interactionSource = remember { MutableInteractionSource() }

    // While this is false, nothing is emitted at all.
    if (viewModel.showBanner.value) {
        // Modifier order matters: clip comes before background, so the gradient gets the rounded
        // corners, and clickable comes after padding, so only the area inside the 16dp/8dp padding
        // responds to taps.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(ThemeColors.horizontalGradientTwo)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        TrackingManager.getInstance(context).trackButtonClick("status:friend referral teaser")
                        viewModel.onBannerClick(context)
                    }
                )
        ) {
            // These refs let the text be placed between the image's end and the plus tile's start.
            val (image, text, plusIcon) = createRefs()

            Image(
                painter = painterResource(id = R.drawable.ic_kwk_banner),
                contentDescription = stringResource(id = R.string.accessibility_image),
                modifier = Modifier
                    .constrainAs(image) {
                        // Linking both top and bottom centres the image vertically at the start
                        // edge.
                        start.linkTo(parent.start)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    }
            )

            // The resource string serves as a lookup key for WordingManager; the uppercase call
            // uses Locale.ROOT so the result does not depend on the device locale (for example,
            // Turkish dotted i).
            Text(
                text = WordingManager.getInstance().lookup(stringResource(id = R.string.kwk_banner_text)).uppercase(Locale.ROOT),
                color = ThemeColors.dark,
                style = AppTypography.body,
                modifier = Modifier
                    .constrainAs(text) {
                        // fillToConstraints gives the text exactly the gap between the image and
                        // the tile, so long text wraps instead of overlapping; linking only the
                        // top keeps it top-aligned.
                        start.linkTo(image.end)
                        end.linkTo(plusIcon.start)
                        top.linkTo(parent.top)
                        width = Dimension.fillToConstraints
                    }
                    .padding(start = 8.dp, end = 8.dp)
            )

            // This is a 40dp square with its own rounded gradient, vertically centred at the
            // parent's end, with the plus icon centred inside.
            Box(
                modifier = Modifier
                    .constrainAs(plusIcon) {
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    }
                    .width(40.dp)
                    .height(40.dp)
                    .background(ThemeColors.horizontalGradientOne, shape = RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_magm_plus),
                    contentDescription = stringResource(id = R.string.accessibility_image)
                )
            }
        }
    }
}

@Preview
@Composable
fun KWKBannerPreview() {
    // The flag is set directly because the banner draws nothing while it is false.
    val viewModel = KWKBannerViewModel()
    viewModel.showBanner.value = true

    Column(
        modifier = Modifier
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        KWKBanner(viewModel = viewModel)
    }
}
