/*
 * Picks rows out of a profile item list by comparing each label with a looked-up wording, then
 * renders the sections that were found: EID, PUK and, when a download row exists, eSIM info, an
 * ongoing-status text and buttons. The download section also needs a simcard from UserDataManager
 * that is not passivated and no pending replacement. The info layout additionally needs the user
 * type "PUC". Because matching is by label text, a row whose label differs from the current
 * wording is not found and its section is skipped.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.apimodel.EsimProvisionStatus
import de.elralia.android.model.apimodel.SimcardData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import app.sim.ReplacementSimHelper
import dto.ProfileTextRowItemDto
import theme.AppTypography
import theme.ThemeColors
import sim.preview.SimViewState

@Composable
fun ElraliaEsimItemsLayout(
    items : List<ProfileTextRowItemDto>,
    viewModel: SimViewState
) {

    val context = LocalContext.current
    val otdWordingManager = WordingManager.getInstance()

    // Each search takes the first row whose label equals the resolved wording, or null if none
    // matches. Later sections check for that null.
    val downloadBtn = items.firstOrNull { it.label == otdWordingManager.lookup(context.getString(R.string.firstButtonText)) }
    val emailBtn = items.firstOrNull { it.label == otdWordingManager.lookup(context.getString(R.string.downloadAsPDF)) }
    val sim= items.firstOrNull { it.label == otdWordingManager.lookup(context.getString(R.string.eid)) }
    val pukCode= items.firstOrNull { it.label == otdWordingManager.lookup(context.getString(R.string.esim_pukcode)) }

    // The EID row is drawn only when the row exists and its input is non-null.
    sim?.input?.let {
        ElraliaSimEidLayout(
            label = sim.label,
            input = it
        )
    }

    pukCode?.let {
        ElraliaSimEsimPukItemLayout(pukCode)
    }

    if(downloadBtn!=null){
        val userCard: SimcardData? = UserDataManager.getInstance().simcard
        // The check `== false` passes only for an explicit false value.
        if (userCard != null && userCard.isPassivated ==false && !ReplacementSimHelper.isReplacementPending) {
            val puk= UserDataManager.getInstance().getUserType(context)
            if(puk== "PUC") {
                ElraliaEsimInfoLayout(downloadBtn,emailBtn?.input)
            }
            val status= downloadBtn.input
            // Because && binds tighter than ||, a status equal to DownloadInProgress or InProgress
            // shows the text on its own. ReadyForDownload shows it only when the EID row exists
            // with a non-empty input.
            val showOngoingEsim = (status==EsimProvisionStatus.DownloadInProgress.value
                    || status==EsimProvisionStatus.InProgress.value
                    || status == EsimProvisionStatus.ReadyForDownload.value && sim!=null && !sim.input.isNullOrEmpty())
            if(showOngoingEsim)
                ElraliaOngoingEsimTextStatus()

            // Fresh items built from label, input and hasInfo are passed to the buttons layout.
            // The email item is null when its row was not found.
            ElraliaEsimButtonsLayout(
                provisioningStatusItem = ProfileTextRowItemDto(downloadBtn.label,downloadBtn.input,downloadBtn.hasInfo),
                esimStatusItem = if(emailBtn!=null) ProfileTextRowItemDto(emailBtn.label,emailBtn.input,emailBtn.hasInfo) else null,
                viewModel = viewModel)
        }
    }

}

/**
 * Renders one line of looked-up ongoing-eSIM wording, padded 16dp from the content above.
 */
@Composable
fun ElraliaOngoingEsimTextStatus() {
    val context = LocalContext.current
    val otdWordingManager = WordingManager.getInstance()
    Text(
        text = otdWordingManager.lookup(context.getString(R.string.ongoingEsim)),
        color = ThemeColors.getSimRepHeadlineColor(),
        style = AppTypography.defaultStyle,
        modifier = Modifier.padding(top = 16.dp)
    )
}
