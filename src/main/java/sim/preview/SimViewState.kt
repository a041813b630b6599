/*
 * Turns a SimCardItem into Compose state for the SIM screens and opens the system eSIM management
 * screen. Each non-null detail pair of string resource id and value becomes one LabeledChoice per
 * label that labelsFor maps the id to. The label text is resolved through WordingManager.
 * isLoading and items are set once at construction and are not updated anywhere in this class.
 */
package sim.preview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.telephony.euicc.EuiccManager
import androidx.compose.runtime.mutableStateOf
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.LabeledChoice
import de.elralia.android.model.viewmodels.SimCardItem
import timber.log.Timber

/**
 * The state of the SIM card on the profile: the card's details as rows labelled with the wording
 * the SIM layouts look for (the PUK and the SIM type appear under both names their layouts use),
 * loading until the contract data is there, and the eSIM's QR code scan.
 */
class SimViewState(private val context: Context, item: SimCardItem) {

    val isLoading = mutableStateOf(item.contractData == null)
    val items = mutableStateOf(buildItems(item))

    /**
     * An id missing from labelsFor drops its detail. A detail with two labels adds two rows that
     * carry the same value. Every row gets false as its third argument.
     */
    private fun buildItems(item: SimCardItem): List<LabeledChoice?> =
        item.details.filterNotNull().flatMap { detail ->
            labelsFor(detail.first).map { label -> LabeledChoice(wording(label), detail.second, false) }
        }

    private fun labelsFor(detail: Int): List<Int> = when (detail) {
        R.string.tr_puk -> listOf(R.string.Account_Sim_Puk, R.string.esim_pukcode)
        R.string.tr_sim_card_provider -> listOf(R.string.simSettingSimProvider)
        R.string.tr_sim_card_serial -> listOf(R.string.simSettingSimSerial)
        R.string.tr_sim_type -> listOf(R.string.Account_Sim_Sim_Type, R.string.simSettingSimType)
        R.string.tr_euicc -> listOf(R.string.eid)
        R.string.tr_state -> listOf(R.string.downloadAsPDF)
        R.string.tr_esim_provision_status -> listOf(R.string.firstButtonText)
        else -> emptyList()
    }

    /**
     * Resolves a label in two steps: the resource gives the string, and WordingManager.getText is
     * asked for that string.
     */
    private fun wording(resId: Int): String = WordingManager.getInstance().getText(context.getString(resId))

    /**
     * The eSIM profile is added from its QR code by the system's eSIM management, which scans it.
     */
    fun startQrCodeScan(retry: Boolean) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the stored context, which need not be an activity, start
            // the system screen.
            context.startActivity(Intent(EuiccManager.ACTION_MANAGE_EMBEDDED_SUBSCRIPTIONS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // When no activity handles the eSIM management intent, the scan ends with only this
            // warning; retry appears only in the log.
            Timber.w("no eSIM management on this device (retry %s)", retry)
        }
    }

    fun showQrCodeScanner(preactive: Boolean, retry: Boolean) {
        startQrCodeScan(retry)
    }
}
