/*
 * Renders an info paragraph and, under it, an optional row with a balance label and the account
 * total in euros. Both texts are found through WordingManager lookups keyed by resolved string
 * resources. The row is composed only when both the balance data and the id value are present.
 * Otherwise the column holds just the paragraph.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.classic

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
 * Pre-sim info layout
 *
 * @param modifier The modifier applied this composable
 * @param balance The [BalanceData] instance
 * @param idValue the balance row is shown only when this and [balance] are set
 */
@Composable
fun OrderSimRepClassicPreSimInfoLayout(
    modifier: Modifier,
    balance: BalanceData?,
    idValue: Int?
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .padding(top = 32.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = WordingManager.getInstance().lookup(context.getString(R.string.order_sim_rep_pre_sim_info)),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.infoText
        )

        // Both arguments must be non-null for the row to appear. Any non-null idValue, including
        // 0, shows it, because only its nullness is checked here.
        if (balance != null && idValue != null) {
            val name = WordingManager.getInstance()
                .lookup(context.getString(R.string.order_sim_balance))
            // The leading space sits in the string on top of the 4dp start padding on the amount
            // Text. The euro sign is added after formatPrice runs on balance.total with the flag
            // set to true.
            val balanceAmount =
                " ${UiHelpers.formatPrice(balance.total, true)} €"

            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top

            ) {
                // The label uses the accent blue and the amount uses the default text color, and
                // both use the balance text style.
                Text(
                    text = name,
                    color = ThemeColors.extraBlue,
                    style = AppTypography.balanceText
                )

                Text(
                    text = balanceAmount,
                    modifier = Modifier.padding(start = 4.dp),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.balanceText
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun OrderSimRepClassicPreSimInfoLayoutPreview() {
    // The preview passes a null balance, so only the info paragraph renders even though idValue is
    // set.
    OrderSimRepClassicPreSimInfoLayout(modifier = Modifier, balance = null, idValue = 2)
}
