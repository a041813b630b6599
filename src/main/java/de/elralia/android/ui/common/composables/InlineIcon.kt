/*
 * Draws a small red info icon that runs the given callback when tapped; the preview uses the
 * default no-op callback.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.ThemeColors

@Composable
fun InlineIcon(onClick: () -> Unit = {}) {
    val context = LocalContext.current
    val icon = painterResource(id = R.drawable.ic_info)
    Icon(
        painter = icon,
        contentDescription = WordingManager.getInstance()
            .lookup(context.getString(R.string.action_moreInfo)),
        modifier = Modifier
            .padding(start = 4.dp, top = 2.dp)
            .clickable { onClick() },
        tint = ThemeColors.kwkRed
    )
}

@Preview
@Composable
fun InlineIconPreview() {
    InlineIcon()
}
