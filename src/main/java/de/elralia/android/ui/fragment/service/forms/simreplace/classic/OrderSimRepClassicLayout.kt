/*
 * Picks which sections of the classic SIM replacement form to render from the user type given by
 * UserDataManager, the fee in SimReplaceConfig.classicSimFee and the given balance. Users of type
 * "PUC" always get the balance-sufficient section. Others get that section only when their balance
 * covers the fee, and a top-up section when it does not. The chosen-option state and the continue
 * callback are only passed on to the balance-sufficient section.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.classic

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.sim.ReplacementSimHelper as SimReplaceConfig
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.utils.helper.TextViewClickMovement

@Composable
fun OrderSimRepClassicLayout(
    modifier: Modifier,
    balanceData: BalanceData?,
    classicSimOptionOneChosen: MutableState<Boolean>,
    linkClickListener: TextViewClickMovement.LinkClickListener?,
    onContinueButtonCLick: () -> Unit,
) = with(LocalContext.current) {
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp),
    ) {
        val simReplaceCosts = SimReplaceConfig.classicSimFee
        val userType = UserDataManager.getInstance().getUserType(this@with)
        // The check is an exact match on "PUC", so a null user type takes the else branch.
        if ("PUC" == userType) {
            // The post info is hidden only when the fee is exactly 0, so a null fee still shows
            // it.
            if (simReplaceCosts == null || simReplaceCosts != 0) {
                OrderSimRepClassicPostSimInfoLayout(Modifier)
            }
            OrderSimRepClassicEnoughBalanceLayout(Modifier, classicSimOptionOneChosen, linkClickListener, onContinueButtonCLick)
        } else {
            OrderSimRepClassicPreSimInfoLayout(Modifier, balanceData, simReplaceCosts)
            // If either the balance data or the fee is null, nothing follows the pre info. For
            // example, a total of 10 against a fee of 15 shows the top-up section, while 15
            // against 15 shows the balance-sufficient section because equality counts as enough.
            balanceData?.let { balance ->
                simReplaceCosts?.let { costs ->
                    if (balance.total >= costs) {
                        OrderSimRepClassicEnoughBalanceLayout(Modifier, classicSimOptionOneChosen, linkClickListener, onContinueButtonCLick)
                    } else {
                        OrderSimRepClassicPreSimTopUpLayout(Modifier, linkClickListener)
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun OrderSimRepClassicLayoutPreview() {
    // Passes no balance data, so outside the "PUC" branch only the pre info section is drawn.
    OrderSimRepClassicLayout(
        Modifier,
        null,
        remember { mutableStateOf(true) },
        null,
    ) {}
}
