/*
 * Shows one text block, set 32dp below the preceding content, whose wording WordingManager
 * supplies by using the string resource label_convert_to_fee as a key. OrderSimRepEsimLayout
 * places it above the continue section for "PUC" users whenever the eSIM fee is not zero. Colour
 * and text style come from the shared theme objects, so this text matches the other screens that
 * use them.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.esim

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

@Composable
fun OrderSimRepEsimPostSimInfoLayout(modifier: Modifier) {
    val context = LocalContext.current

    val modifierLayout = modifier
        .fillMaxWidth()
        .padding(top = 32.dp)

    Column(
        modifier = modifierLayout,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The resource value is passed as a key, so the displayed text is whatever WordingManager
        // returns for it.
        val text = WordingManager.getInstance().getText(context.getString(R.string.label_convert_to_fee))

        Text(
            text,
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.textStyle,
        )
    }
}

@Preview
@Composable
fun OrderSimRepEsimPostSimInfoLayoutPreview() {
    OrderSimRepEsimPostSimInfoLayout(Modifier)
}
