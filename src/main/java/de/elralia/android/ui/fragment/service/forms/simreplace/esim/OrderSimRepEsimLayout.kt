/*
 * Builds the eSIM replacement order screen as a full-width column with 16dp side padding, picking
 * its sub-layouts from the stored user type, the eSIM fee and the balance. For the "PUC" user type
 * the continue section always appears, preceded by the fee text unless the fee is zero. For other
 * user types the info section always appears, and the continue section or a top-up prompt follows
 * only once both balance and fee are known.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.esim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.sim.ReplacementSimHelper
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.singleton.UserDataManager

@Composable
fun OrderSimRepEsimLayout(modifier: Modifier, balanceData: BalanceData?, onContinueButtonCLick: () -> Unit) {

    val context = LocalContext.current

    val modifierLayout = modifier
        .fillMaxWidth()
        .padding(start = 16.dp, end = 16.dp)

    Column(
        modifier = modifierLayout,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Read on each composition from ReplacementSimHelper and may be null, which the branches
        // below treat differently.
        val esimFee: Int? = ReplacementSimHelper.esimFee


        // Constant-first comparison, so a null user type falls to the else branch.
        if ("PUC" == UserDataManager.getInstance().getUserType(context)) {

            // Shown unless the fee is known to be zero
            if (esimFee != 0) {
                OrderSimRepEsimPostSimInfoLayout(Modifier)
            }

            OrderSimRepEsimEnoughBalanceLayout(Modifier, onContinueButtonCLick)

        } else {
            OrderSimRepEsimPreSimInfoLayout(Modifier, balanceData, esimFee)

            // If either value is missing, only the info section is shown and the user gets no way
            // to continue.
            if ((balanceData != null) && (esimFee != null)) {
                // Equal counts as enough: total 5 with fee 5 continues, total 4 with fee 5 shows
                // the top-up prompt.
                if (balanceData.total >= esimFee) {
                    OrderSimRepEsimEnoughBalanceLayout(Modifier, onContinueButtonCLick)
                } else {
                    OrderSimRepEsimPreSimTopUpLayout(Modifier)
                }
            }
        }



    }
}


@Preview
@Composable
fun OrderSimRepEsimLayoutPreview() {
    // Null balance, so outside the "PUC" branch the preview renders only the info section.
    OrderSimRepEsimLayout(Modifier, null) {}
}
