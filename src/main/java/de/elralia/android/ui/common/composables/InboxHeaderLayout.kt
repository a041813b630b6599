/*
 * Renders the inbox header as a padded column holding an information text and, for one user type
 * only, a second text below it. Both texts come from WordingManager's lookup keyed by a string
 * resource, and both use the inbox headline color and body typography.
 */
package de.elralia.android.ui.common.composables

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
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@Composable
fun InboxHeaderLayout(
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = WordingManager.getInstance()
                .lookup(context.getString(R.string.inbox_information)),
            color = ThemeColors.getColorInboxHeadline(),
            style = AppTypography.body
        )

        // The user type is read again on each composition. Only an exact match with "PUC" adds the
        // second text; any other value leaves just the first.
        if (UserDataManager.getInstance().getUserType(context) == "PUC") {
            Text(
                text = WordingManager.getInstance()
                    .lookup(context.getString(R.string.inbox_information_start)),
                modifier = modifier.padding(top = 16.dp),
                color = ThemeColors.getColorInboxHeadline(),
                style = AppTypography.body
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun InboxHeaderLayoutPreview() {
    // The preview passes a plain Modifier, so it looks the same as the default call.
    InboxHeaderLayout(Modifier)
}
