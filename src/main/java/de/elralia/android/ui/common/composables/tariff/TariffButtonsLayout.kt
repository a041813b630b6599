/*
 * Shows the action buttons under a tariff item: a cancellation-details button that opens a dialog,
 * and at most one secondary button that reports a renew or contract-change event to the caller.
 * The composable reads four state flags from the tariff once per composition and uses them to
 * decide which buttons appear. Clicks leave the composable in two ways: the details button goes
 * through showTariffInfo to a cancellation dialog with the dialog listener, and the secondary
 * button goes to the button click listener.
 */
package de.elralia.android.ui.common.composables.tariff

import android.content.Context
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.TariffItemState
import de.elralia.android.ui.common.composables.buttons.PrimaryButton
import de.elralia.android.ui.common.composables.buttons.SecondaryButton
import de.elralia.android.model.singleton.DialogManager
import app.dialog.TariffCancellation
import listener.ButtonClickListener
import theme.ThemeColors

@Composable
fun TariffButtonsLayout(
    tariff: TariffItemState?,
    buttonClickListener: ButtonClickListener,
    dialogListener: DialogManager.ResultListener?
) {
    // The context is used both to look up wording resource keys and to open the cancellation
    // dialog.
    val context = LocalContext.current
    val warningState = tariff?.getWarning()
    val selectableState = tariff?.isSelectable()
    val renewableState = tariff?.isRenewable()
    val contractChangeableState = tariff?.isContractChangeable()

    Column(
        modifier = Modifier
            .background(ThemeColors.getColorKWKStatusItemBackground())
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // Buttons appear only for items whose type is "tariff" and whose warning and selectable
        // values are both false. Any other tariff gets an empty column that still has its
        // background and bottom padding.
        if (tariff != null && ("tariff" == tariff.type) &&
            warningState != null && !warningState.value!! &&
            selectableState != null && !selectableState.value!!
            ) {
            // A canceled tariff also gets the details button, shown above any renew or change
            // button.
            if (tariff.canceled) {
                PrimaryButton(
                    label = WordingManager.getInstance().getText(context.getString(R.string.ae_button_cancellation_details)),
                    onClick = {
                        showTariffInfo(tariff, context, dialogListener)
                    },
                    modifier = Modifier
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                )
            }

            // Both strings stay empty when neither flag is set, and the check below then leaves
            // out the secondary button.
            var eventType = ""
            var buttonText = ""

            // The branches are checked in order, so a tariff that is both renewable and
            // contract-changeable gets only the renew button.
            when {
                (renewableState != null && renewableState.value!!) -> {
                    buttonText = WordingManager.getInstance().getText(context.getString(R.string.ae_btn_renew_tariff))
                    eventType = "TariffRenewableButton"
                }
                (contractChangeableState != null && contractChangeableState.value!!) -> {
                    buttonText = WordingManager.getInstance().getText(context.getString(R.string.ae_button_tariff_change))
                    eventType = "TariffChangeableButton"
                }
            }
            // The check uses the label text, so no secondary button is added when neither branch
            // matched.
            if (buttonText.isNotEmpty()) {
                SecondaryButton(
                    label = buttonText,
                    onClick = {
                        buttonClickListener.onButtonClick(eventType)
                    },
                    modifier = Modifier
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                )
            }

        }
    }
}

// Opens the cancellation dialog with the tariff's headline (plus subline, if any) and id.
fun showTariffInfo(
    tariff: TariffItemState?,
    context: Context,
    listener: DialogManager.ResultListener?
) {
    // The dialog title is the headline, followed by a space and the subline when the subline is
    // not empty. For example, "Basic" and "Monthly" become "Basic Monthly".
    var headline = tariff?.headline
    if (!TextUtils.isEmpty(tariff?.subline)){
        headline += " ${tariff?.subline?:""}"
    }
    // A missing headline or id is passed to the dialog as an empty string.
    TariffCancellation(context, headline?:"", tariff?.id?:"", listener).showDialog()
}
