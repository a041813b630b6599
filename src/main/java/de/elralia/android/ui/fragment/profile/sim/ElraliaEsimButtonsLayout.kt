/*
 * Shows the eSIM action area of the profile screen, choosing its buttons from the eSIM status row
 * and the user type that UserDataManager stores. A Preactive status shows either a QR scan button
 * for "PUC" users or an indicator button with an info text for everyone else. Any other status
 * shows install info and/or buttons that open GenericWebviewFragment with a re-registration
 * address through NavigationManager. QR scanning goes back to the SimViewState passed in, and
 * every visible label is a string resource passed through WordingManager.lookup.
 */
package de.elralia.android.ui.fragment.profile.sim

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dto.ProfileTextRowItemDto
import de.elralia.android.R
import de.elralia.android.model.apimodel.EsimProvisionStatus
import de.elralia.android.model.apimodel.EsimStatus
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.common.composables.PrimaryButtonInvertedWithDrawable
import de.elralia.android.ui.common.composables.PrimaryButtonWithDrawable
import de.elralia.android.ui.fragment.GenericWebviewFragment
import sim.preview.SimViewState
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ElraliaEsimButtonsLayout(
    provisioningStatusItem: ProfileTextRowItemDto,
    esimStatusItem: ProfileTextRowItemDto?,
    viewModel: SimViewState
) {
    val context = LocalContext.current
    // The user type is read once per composition and only the literal "PUC" matters; any other
    // value, null included, takes the customer branches.
    val currentUserType = UserDataManager.getInstance().getUserType(context)
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // With a null esimStatusItem the safe call yields null, so the Preactive branch is taken
        // only if that status value were null as well.
        if (esimStatusItem?.input == EsimStatus.Preactive.value) {
            if (currentUserType == "PUC") {
                PrimaryButtonWithDrawable(
                    Modifier.padding(top = 32.dp),
                    text = WordingManager.getInstance().lookup(context.getString(R.string.other_puc_esim_scan_barcode_button)),
                    onClick = {
                        viewModel.showQrCodeScanner(false, false)
                    },
                    iconRes = R.drawable.ic_qr_code
                )
            } else {
                // This button gets no onClick, and its label gets " >" appended to the looked-up
                // wording.
                PrimaryButtonInvertedWithDrawable(
                    Modifier.padding(top = 32.dp),
                    text = WordingManager.getInstance().lookup(context.getString(R.string.other_esim_preactive_indicate_button)) + " >",
                    color = ThemeColors.darkText,
                )
                Text(
                    modifier = Modifier.padding(top = 16.dp),
                    color = ThemeColors.getSimRepHeadlineColor(),
                    text = WordingManager.getInstance().lookup(context.getString(R.string.other_esim_puc_free_text)),
                    style = AppTypography.infoTextStyle
                )
            }
        } else {
            if (currentUserType == "PUC") {
                if (provisioningStatusItem.input == EsimProvisionStatus.Installed.value) {
                    ElraliaEsimInstalledInfoLayout()
                }
                if (provisioningStatusItem.input != EsimProvisionStatus.Installed.value) {
                    // The click builds a Bundle with the toolbar title, the looked-up re-register
                    // address and loadInitialInternal=false, then opens GenericWebviewFragment
                    // with -1 as the last argument. The cast requires the hosting context to be an
                    // AppCompatActivity, otherwise the click throws ClassCastException.
                    PrimaryButtonWithDrawable(
                        Modifier.padding(top = 32.dp),
                        text = WordingManager.getInstance().lookup(context.getString(R.string.esim_resend_link_register_button)) + " >",
                        onClick = {
                            val bundle = Bundle()
                            bundle.putString(
                                "FragmentToolbar",
                                WordingManager.getInstance().lookup(context.getString(R.string.commons_re_register))
                            )
                            bundle.putString(
                                "WebViewUrl",
                                WordingManager.getInstance().lookup(context.getString(R.string.puc_link_reregister))
                            )
                            bundle.putBoolean(
                                "loadInitialInternal",
                                false
                            )
                            NavigationManager.openFragment(
                                context as AppCompatActivity,
                                GenericWebviewFragment::class.java,
                                bundle, -1
                            )
                        },
                    )

                    // Sits 12dp below the re-register button, rather than 32dp, so the two read as
                    // a pair.
                    PrimaryButtonInvertedWithDrawable(
                        Modifier.padding(top = 12.dp),
                        text = WordingManager.getInstance().lookup(context.getString(R.string.other_puc_esim_scan_barcode_button)),
                        icon = R.drawable.ic_qr_code,
                        onClick = {
                            viewModel.startQrCodeScan(false)
                        },
                    )
                }
            } else {
                // its  customer type
                ElraliaEsimInstalledInfoLayout()
                // The label uses the preactive indicator wording, but the click builds the same
                // bundle as the PUC re-register button above and opens the same webview, so the
                // two click handlers must be changed together. The same AppCompatActivity cast
                // applies here.
                PrimaryButtonWithDrawable(
                    Modifier.padding(top = 32.dp),
                    text = WordingManager.getInstance().lookup(context.getString(R.string.other_esim_preactive_indicate_button)) + " >",
                    onClick = {
                        val bundle = Bundle()
                        bundle.putString(
                            "FragmentToolbar",
                            WordingManager.getInstance().lookup(context.getString(R.string.commons_re_register))
                        )
                        bundle.putString(
                            "WebViewUrl",
                            WordingManager.getInstance().lookup(context.getString(R.string.puc_link_reregister))
                        )
                        bundle.putBoolean(
                            "loadInitialInternal",
                            false
                        )
                        NavigationManager.openFragment(
                            context as AppCompatActivity,
                            GenericWebviewFragment::class.java,
                            bundle, -1
                        )
                    }
                )
            }
        }
    }
}
