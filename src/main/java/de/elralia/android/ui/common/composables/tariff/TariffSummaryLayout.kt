/*
 * Renders the tariff summary section in Compose: a themed outer column holds a rounded card, then
 * an additional-items card. The card always shows the top section, and shows the data-volume and
 * cost cards only for one user type. Data comes from the nullable view model, so a null model
 * passes null inputs and hides the usage cards. The usage and additional-items cards send dialog
 * requests to showDialog, which builds a DialogBundle and hands it to DialogManager.
 */
package de.elralia.android.ui.common.composables.tariff

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.TariffOverviewViewModel
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import listener.TariffSummaryListener
import theme.ThemeColors

@Composable
fun TariffSummaryLayout(tariffViewModel: TariffOverviewViewModel?, tariffSummaryListener: TariffSummaryListener?) {
    // Read during composition because the user-type check below needs a Context.
    val context = LocalContext.current
    Column(
        modifier =
        Modifier
            .background(ThemeColors.getColorTariffOverviewBackground())
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier =
            Modifier
                .padding(start = 16.dp, end = 16.dp)
                .background(
                    ThemeColors.getColorTariffOverviewCardBackground(),
                    RoundedCornerShape(6.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            // Always shown; with a null view model it receives null basic info.
            TariffTopSection(
                Modifier.padding(16.dp),
                tariffViewModel?.bookedTariff?.basicInfo,
                tariffSummaryListener
            )

            // usage cards are only shown to "PUC" users
            if (tariffViewModel != null && UserDataManager.getInstance().getUserType(context) == "PUC") {
                TariffCurrentDataVolumeCard(
                    Modifier,
                    tariffViewModel.aggregatedVolumes,
                    ::showDialog
                )

                TariffCurrentCostCard(
                    Modifier,
                    tariffViewModel.aggregatedCosts,
                    ::showDialog
                )
            }
        }
        // This sits outside the inner card, so it appears below it without the side padding; the
        // lambda forwards its three arguments to showDialog unchanged.
        TariffAdditionalItemsCard(
            items = tariffViewModel?.additionalItems?.items
        ) { headline, description, dialogContext ->
            showDialog(
                headline,
                description,
                dialogContext
            )
        }
    }
}

/**
 * Top-level, so it can be passed as ::showDialog; the close-button label is the string resource
 * run through the WordingManager lookup.
 */
fun showDialog(headline: String, description: String, context: Context) {
    DialogManager.showDialog(
        context,
        DialogBundle(
            buttonMain = WordingManager.getInstance().lookup(context.getString(R.string.button_close)),
            headline = headline,
            copy = description
        ).toBundle(),
        null
    )
}
