/*
 * Draws the referral history title, with the same uppercased looked-up string and title style as
 * the empty layout, centered on a card-colored background inside a box.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk.history

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ReferralHistoryHeader() {
    // Modifier order matters here: the 24dp vertical padding and the 16dp side padding are applied
    // before background, so the colour fills only the inner area and those margins stay
    // uncoloured.
    Box(
        modifier = Modifier
            .padding(top = 24.dp, bottom = 24.dp)
            .fillMaxWidth()
            .padding(end = 16.dp, start = 16.dp)
            .background(ThemeColors.getKWKColorCardBackground()),
        contentAlignment = Alignment.TopStart,
    ) {
            // fillMaxWidth makes the text as wide as the box, so TextAlign.Center centers the
            // title across it instead of leaving it in the top-start corner.
            Text(
                modifier = Modifier
                    .fillMaxWidth(),
                text = WordingManager.getInstance().lookup(
                    stringResource(id = R.string.referFriendsHistory)
                )
                    .uppercase(),
                color = ThemeColors.getColorTextDefault(),
                style = AppTypography.titleStyle,
                textAlign = TextAlign.Center
            )
    }
}

@Preview
@Composable
fun ReferralHistoryHeaderFreePreview() {
    ReferralHistoryHeader()
}
