/*
 * Builds a top-aligned column of header texts whose wording comes from WordingManager lookups
 * keyed by string resources. A rich-text heading appears only when the given fee string matches
 * one looked-up wording. A process sentence follows, then a red link-style line that calls the
 * caller's navigation callback when tapped.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.esim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors
import de.elralia.android.ui.common.composables.htmlText
import androidx.compose.ui.unit.dp

@Composable
fun OrderSimRepMultipleTypesHeaderTextLayout(
    modifier: Modifier,
    basicFee: String,
    navigateToDeviceChecker: () -> Unit,
) {
    val context = LocalContext.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Exact string equality against the looked-up wording decides whether the heading renders;
        // with the preview's "0.5", it shows only if that lookup returns exactly "0.5".
        if (basicFee == WordingManager.getInstance().lookup(context.getString(R.string.forfait_no_terms_and_condition_wording_key))) {
            // The caller's modifier is applied again to this child, plus extra padding, so any
            // size or padding it carries also affects this text.
            htmlText(
                text = WordingManager.getInstance().lookup(context.getString(R.string.sim_replacement_sim_replacement_title_points_wording_text_key)),
                modifier = modifier.padding(top = 32.dp, end = 16.dp).fillMaxWidth(),
                color = ThemeColors.getColorTextDefault(),
                style = AppTypography.headerText
            )
        }
        // Always shown, whatever the fee; it also reuses the caller's modifier with its own top
        // padding.
        Text(
            text = WordingManager.getInstance().lookup(
                context.getString(
                    R.string.sim_replacement_process_sentence_text_key
                )
            ),
            modifier = modifier.padding(top = 32.dp),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.headerText
        )
        /**
         * Making Compatible Device Text Clickable
         */
        Column(
            /**
             * Redirecting user to Compatible Device Page
             */
            modifier = Modifier
                .padding(top = 8.dp)
                .clickable(onClick = { navigateToDeviceChecker() }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The trailing " >" is appended after lookup, and the click belongs to the enclosing
            // column, so its padded area is tappable too.
            Text(
                text = WordingManager.getInstance().lookup(
                    context.getString(
                        R.string.sim_replacement_compatible_device_heading_text_key
                    )
                ) + " >",
                color = ThemeColors.kwkRed,
                style = AppTypography.linkText
            )
        }
    }
}

@Preview(showSystemUi = true)
@Composable
fun OrderSimRepEsimHeaderPreview() {
    // The empty trailing lambda is the navigation callback, so tapping the link in the preview
    // does nothing.
    OrderSimRepMultipleTypesHeaderTextLayout(Modifier, "0.5") {}
}
