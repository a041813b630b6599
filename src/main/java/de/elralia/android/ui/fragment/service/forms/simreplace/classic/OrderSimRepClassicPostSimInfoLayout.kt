/*
 * Renders one info paragraph in a full-width column with 32dp top padding. The paragraph's text
 * comes from WordingManager's lookup, which is given the resolved string resource as its key.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.classic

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
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

/**
 * A post-sim info layout.
 *
 * @param modifier The modifier applied to this composable
 */
@Composable
fun OrderSimRepClassicPostSimInfoLayout(modifier: Modifier) {
    // The context comes from the composition so the string resource can be resolved into the key
    // passed to WordingManager.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .padding(top = 32.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = WordingManager.getInstance().lookup(context.getString(R.string.order_sim_rep_post_sim_info)),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.infoText
        )

    }
}

/**
 * The preview passes a bare Modifier, so only the built-in top padding and full width apply.
 */
@Preview(showBackground = true)
@Composable
fun OrderSimRepClassicPostSimInfoLayoutPreview() {
    OrderSimRepClassicPostSimInfoLayout(modifier = Modifier)
}
