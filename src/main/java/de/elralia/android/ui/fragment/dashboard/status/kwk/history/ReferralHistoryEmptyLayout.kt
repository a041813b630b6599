/*
 * Renders the referral history placeholder as a column holding an uppercased title and a centered
 * body text, each read from a string resource and passed through the WordingManager lookup before
 * display.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ReferralHistoryEmptyLayout() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The top padding comes before fillMaxWidth, so the title spans the full width and sits
        // 56dp below the column's top; uppercase is applied to the lookup result, not to the
        // resource key.
        Text(
            modifier = Modifier
                .padding(top = 56.dp)
                .fillMaxWidth(),
            text = WordingManager.getInstance().lookup(
                stringResource(id = R.string.referFriendsHistory)
            )
                .uppercase(),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.titleStyle,
            textAlign = TextAlign.Center
        )

        // Padding after fillMaxWidth insets the centered body 16dp on each side; its string is
        // read through the current context rather than stringResource.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            text = WordingManager.getInstance().lookup(
                LocalContext.current.getString(R.string.referFriendsHistoryText)
            ),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.bodyStyle,
            textAlign = TextAlign.Center
        )
    }
}

@Preview
@Composable
fun ReferralHistoryEmptyLayoutPreview() {
    ReferralHistoryEmptyLayout()
}
