/*
 * Shows a two-step information screen: an uppercased header, two stacked gradient cards, a share
 * button and a tappable footer. Each card has a title, a body text and a remote image. Every
 * visible text first goes through WordingManager.getInstance().getText. Each image URL comes from
 * BitmapHelper.buildCoreUrl applied to a wording value, and the image is loaded with the loader
 * from BitmapHelper.getImageLoaderWithHTAccess. The caller supplies both side effects: shareLink
 * runs for the button, and openDialog receives the legal dialog's headline, copy and context.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.session.DialogsDataManager
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.ui.common.composables.PrimaryButton
import theme.AppTypography
import theme.ThemeColors
import java.util.Locale

/**
 * Holds no state of its own, so recomposition only rereads wording and dialog data; callers decide
 * what sharing and dialog display actually do.
 */
@Composable
fun KWKInfoLayout(openDialog: (String, String, Context) -> Unit, shareLink: () -> Unit) {
    // Captured once in composable scope because the image requests and the clickable lambda below
    // need a Context, and the lambda cannot read LocalContext itself.
    val context = LocalContext.current
    // Children default to start alignment; the header, the second body text and the footer
    // override this individually with CenterHorizontally.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Locale.ROOT keeps the uppercasing independent of the device locale, so letters such as
        // "i" convert the same way on every phone.
        Text(
            text = WordingManager.getInstance().getText(
                stringResource(R.string.kwk_status_page_info_header)
            )
                .uppercase(Locale.ROOT),
            modifier = Modifier
                .padding(top = dimensionResource(R.dimen.padding_xxlarge))
                .align(Alignment.CenterHorizontally),
            color = ThemeColors.getColorTextDefault(),
            textAlign = TextAlign.Center,
            style = AppTypography.headerStyle
        )

        // First card: only its top corners are rounded (6dp) and the second card rounds only its
        // bottom corners, so the two touch and read as one block with two gradients. Padding comes
        // before clip and background, so the top gap stays outside the gradient.
        Column(
            modifier = Modifier
                .padding(top = dimensionResource(R.dimen.padding_most))
                .clip(
                    shape = RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp)
                )
                .fillMaxWidth()
                .background(brush = ThemeColors.horizontalGradientOne),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Step titles use 8dp start and 32dp end padding, leaving extra room on the trailing
            // side; the body text below repeats these insets.
            Text(
                text = WordingManager.getInstance().getText(
                    stringResource(R.string.kwk_status_page_info_step1_header)
                )
                    .uppercase(Locale.ROOT),
                modifier = Modifier
                    .padding(
                        start = 8.dp, top = 26.dp, end = 32.dp
                    ),
                color = ThemeColors.dark,
                textAlign = TextAlign.Start,
                style = AppTypography.headerStyle
            )
            // Unlike the titles, the body text is read with context.getString rather than
            // stringResource, but it still passes through getText the same way.
            Text(
                text = WordingManager.getInstance().getText(
                    context.getString(R.string.kwk_status_page_info_step1_flash_info)
                ),
                modifier = Modifier
                    .padding(
                        start = 8.dp, top = 4.dp, end = 32.dp
                    ),
                color = ThemeColors.dark,
                textAlign = TextAlign.Start,
                style = AppTypography.bodyStyle
            )
            // The image URL is built from a wording value, not a fixed address. Crossfade fades
            // the bitmap in once loaded, and FillWidth scales it to the card width, letting height
            // follow the aspect ratio under wrapContentHeight.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(
                        BitmapHelper.buildCoreUrl(
                            context,
                            WordingManager.getInstance().getText(
                                stringResource(R.string.wording_kwk_install_flash_info)
                            )
                        )
                    )
                    .crossfade(true)
                    .build(),
                contentDescription = stringResource(R.string.banner),
                imageLoader = BitmapHelper.getImageLoaderWithHTAccess(context),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(top = 28.dp),
                contentScale = ContentScale.FillWidth
            )
        }

        // Second card: no top padding, so it sits directly under the first card and completes the
        // rounded block.
        Column(
            modifier = Modifier
                .clip(
                    shape = RoundedCornerShape(bottomStart = 6.dp, bottomEnd = 6.dp)
                )
                .fillMaxWidth()
                .background(brush = ThemeColors.horizontalGradientTwo),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = WordingManager.getInstance().getText(
                    stringResource(R.string.kwk_status_page_info_step2_header)
                )
                    .uppercase(Locale.ROOT),
                modifier = Modifier
                    .padding(
                        start = 8.dp, top = 26.dp, end = 32.dp
                    ),
                color = ThemeColors.dark,
                textAlign = TextAlign.Start,
                style = AppTypography.headerStyle
            )
            // Centered as a block within the card, while lines inside still align to the start.
            Text(
                text = WordingManager.getInstance().getText(
                    context.getString(R.string.kwk_status_page_info_step2_register_info)
                ),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 8.dp, top = 4.dp, end = 32.dp),
                color = ThemeColors.dark,
                textAlign = TextAlign.Start,
                style = AppTypography.bodyStyle
            )
            // Same loading setup as the first card's image, differing only in the wording value
            // that feeds the URL.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(
                        BitmapHelper.buildCoreUrl(
                            context,
                            WordingManager.getInstance().getText(
                                stringResource(R.string.wording_kwk_smart_device_register)
                            )
                        )
                    )
                    .crossfade(true)
                    .build(),
                contentDescription = stringResource(R.string.banner),
                imageLoader = BitmapHelper.getImageLoaderWithHTAccess(context),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(top = 28.dp),
                contentScale = ContentScale.FillWidth
            )
        }
        // Positional arguments are the label, the click action and the modifier; the click just
        // forwards to the caller's shareLink.
        PrimaryButton(
            WordingManager.getInstance().getText(
                stringResource(R.string.kwk_status_page_smart_device_partner_info_button)
            ),
            { shareLink() },
            Modifier.padding(horizontal = 20.dp, vertical = 10.dp)
        )
        // Footer text styled as a link; its whole padded area is the tap target because clickable
        // comes after padding.
        Text(
            text = WordingManager.getInstance().getText(
                stringResource(R.string.kwk_status_page_info_footer)
            ),
            modifier = Modifier
                .wrapContentWidth()
                .align(Alignment.CenterHorizontally)
                .padding(top = 18.dp, bottom = 18.dp)
                .clickable {
                    // Opens the legal notice dialog if its data is available
                    val dialog = DialogsDataManager.getInstance().getDialog("de-frd-legal")
                    // When no dialog data is stored under "de-frd-legal", the tap does nothing and
                    // openDialog is never called.
                    if (dialog != null) {
                        // Headline and copy are read from the dialog's "headline" and "copy"
                        // fields and passed, together with the context, to openDialog in that
                        // order.
                        val headline = dialog.get("headline").asString
                        val copy = dialog.get("copy").asString
                        openDialog(headline, copy, context)
                    }
                },
            color = ThemeColors.getColorTextDefault(),
            textAlign = TextAlign.Center,
            style = AppTypography.linkStyle
        )
    }
}

/**
 * Preview supplies no-op callbacks, so tapping the button or footer in the preview has no effect.
 */
@Composable
@Preview
fun KWKInfoLayoutPreview() {
    KWKInfoLayout(
        openDialog = { _, _, _ -> },
        shareLink = { }
    )
}
