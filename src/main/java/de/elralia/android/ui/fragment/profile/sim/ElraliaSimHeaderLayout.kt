/*
 * Builds the SIM header from a list of label and value rows. It looks up the rows whose labels
 * exactly equal the localized texts for provider, serial and type, and renders each found row with
 * its own layout. The sections are always drawn in the order provider, type, serial, whatever
 * their order in the list.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import de.elralia.android.R
import dto.ProfileTextRowItemDto
import de.elralia.android.model.apimodel.EsimProvisionStatus
import de.elralia.android.model.singleton.WordingManager
import theme.ThemeColors.getColorTextDefault

@Composable
fun ElraliaSimHeaderLayout(simHeader: List<ProfileTextRowItemDto>) {
    val context = LocalContext.current
    with(simHeader) {
        // Each lookup compares the label against the text WordingManager returns for a string
        // resource. Only the first matching row is used, and a row with no match yields null, so
        // its section is skipped.
        val simProvider =
            firstOrNull { it.label == WordingManager.getInstance().getText(context.getString(R.string.simSettingSimProvider)) }
        val simSerial =
            firstOrNull { it.label == WordingManager.getInstance().getText(context.getString(R.string.simSettingSimSerial)) }
        val simType =
            firstOrNull { it.label == WordingManager.getInstance().getText(context.getString(R.string.simSettingSimType)) }

        simProvider?.let {
            // The provider section is drawn only when its input is non-null, unlike type and
            // serial, which pass the whole row on.
            it.input?.let { input ->
                ElraliaSimProviderLayout(
                    it.label, input,
                    color = getColorTextDefault(),
                    headlineId = context.getString(R.string.simSettingSimProviderTitle),
                    copyId = context.getString(R.string.simSettingSimProviderSubtitle)
                )
            }
        }

        simType?.let {
            ElraliaSimTypeLayout(it)
        }

        simSerial?.let {
            ElraliaSimSerialNumberLayout(it)
        }
    }
}

@Preview(name = "Esim Header")
@Composable
fun ElraliaSimHeaderLayoutPreview() {
    ElraliaSimHeaderLayout(
        listOf(
            ProfileTextRowItemDto("label", EsimProvisionStatus.ReadyForDownload.value, true),
            ProfileTextRowItemDto("label 2", EsimProvisionStatus.InProgress.value, true),
        )
    )
}
