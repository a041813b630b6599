/*
 * Holds every option of DialogManager's dialog as a var with a default, so callers such as
 * AlertHelper and DialogLauncher name only headline, copy and main button. toBundle hands each
 * field in turn to DialogManager.BundleBuilder and returns what build() makes; a new option needs
 * both a field here and a step in that chain, or it never reaches the dialog.
 */
package app.dialog

import android.os.Bundle
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.apimodel.CustomerLevel

/**
 * The texts and flags of a dialog shown by DialogManager.showDialog. toBundle() goes through
 * DialogManager.BundleBuilder, so the keys are the ones the dialog reads; buttons dismiss by
 * default.
 */
class DialogBundle(
    var dialogId: String? = null,
    var headline: String? = null,
    var copy: String? = null,
    var buttonMain: String? = null,
    var buttonMainDismiss: Boolean = true,
    var buttonSecondary: String? = null,
    var buttonSecondaryDismiss: Boolean = true,
    var buttonThird: String? = null,
    var buttonThirdDismiss: Boolean = true,
    var inputType: Int = DialogManager.INPUT_TYPE_DEFAULT,
    var inputLabel: String? = null,
    var showLoading: Boolean = false,
    var showModal: Boolean = false,
    var expandable: Boolean = false,
    var rewardLoyaltyCustomerLevel: CustomerLevel? = null,
    var rewardLoyaltyBenefitsTime: String? = null
) {
    /**
     * Every setter is called whether the field was set or not, so defaults such as
     * INPUT_TYPE_DEFAULT are written too; each call reads the fields' current values.
     */
    fun toBundle(): Bundle = DialogManager.BundleBuilder()
        .setDialogId(dialogId)
        .setHeadline(headline)
        .setCopy(copy)
        .setButtonMain(buttonMain)
        .setButtonMainDismiss(buttonMainDismiss)
        .setButtonSecondary(buttonSecondary)
        .setButtonSecondaryDismiss(buttonSecondaryDismiss)
        .setButtonThird(buttonThird)
        .setButtonThirdDismiss(buttonThirdDismiss)
        .setInputType(inputType)
        .setInputLabel(inputLabel)
        .setShowLoading(showLoading)
        .setShowModal(showModal)
        .setExpandable(expandable)
        .setRewardLoyaltyCustomerLevel(rewardLoyaltyCustomerLevel)
        .setRewardLoyaltyBenefitsTime(rewardLoyaltyBenefitsTime)
        .build()
}
