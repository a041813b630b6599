/*
 * Shows the remaining-bonus block of the eSIM replacement form in Compose. It always draws a
 * headline, and adds a row pairing a label with the formatted balance total only when both balance
 * and count are given. Every string is fetched from WordingManager, using a resource string as the
 * lookup key.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.esim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import theme.AppTypography
import theme.ThemeColors

/**
 * The caller's modifier goes only to the headline Column. The balance Row uses its own Modifier
 * and is emitted after the Column, not inside it, so the caller's layout decides where it lands.
 */
@Composable
fun OrderSimRepEsimPreSimInfoLayout(
    modifier: Modifier,
    balance: BalanceData?,
    count: Int?
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = WordingManager.getInstance().getText(context.getString(R.string.order_sim_sim_rep_esim_remaining_bonus_title)),
            style = AppTypography.headline,
            color = ThemeColors.getColorTextDefault()
        )
    }
    // count is only tested for null here. A null in either argument leaves just the headline.
    if (balance != null && count != null) {
        val str1 =
            WordingManager.getInstance().getText(context.getString(R.string.order_sim_sim_rep_esim_remaining_sim_str))
        // Yields a leading space, then whatever formatPrice returns for balance.total with the
        // flag true, then a space and the euro sign.
        val str2 = " " + UiHelpers.formatPrice(balance.total, true) + " €"
        Row(
            modifier = Modifier.padding(top = 16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The label is drawn in extraBlue, and the amount after it in the default text color
            // with a 4dp start gap.
            Text(
                text = str1,
                style = AppTypography.body,
                color = ThemeColors.extraBlue
            )
            Text(
                text = str2,
                style = AppTypography.body,
                color = ThemeColors.getColorTextDefault(),
                modifier = Modifier.padding(start = 4.dp)
            )
        }
    }
}

/**
 * Because balance is null, the preview shows only the headline, even though count is set.
 */
@Preview
@Composable
fun OrderSimRepEsimPreSimInfoLayoutPreview() {
    OrderSimRepEsimPreSimInfoLayout(
        modifier = Modifier,
        balance = null,
        count = 2
    )
}
