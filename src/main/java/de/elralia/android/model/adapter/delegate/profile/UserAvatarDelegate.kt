/*
 * Shows the customer avatar tile in the profile list as a Compose view and wires its two taps to
 * actions. Rows holding a CustomerInfoViewModel get a fresh ComposeView whose content is set on
 * every bind. Tapping the level opens a loyalty rewards dialog whose main button leads to loyalty
 * details. Tapping the avatar reuses the inherited onOpen with code 17.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerLevel
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.CustomerInfoViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.common.composables.ProfileAvatar
import de.elralia.android.ui.fragment.profile.forms.LoyaltyDetailsFragment
import de.elralia.android.model.singleton.DialogManager

/**
 * When context is null, the level dialog does nothing, and changing the avatar needs an
 * AppCompatActivity.
 */
class UserAvatarDelegate(val context: Context?) : ProfileActionDelegate() {
    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        // The casts in onBindViewHolder depend on this check.
        return items[position] is CustomerInfoViewModel
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        // Both casts throw ClassCastException if onBindViewHolder is called for a row that
        // isForViewType would reject.
        val tileHolder = holder as TileViewHolder
        val item = items[position] as CustomerInfoViewModel

        tileHolder.bind(
            item = item,
            showCustomerLevelDialog = {
                // The dialog shows the level of the bound item, not the callback argument
                showLevelDialog(item.customerLevel)
            },
            changeAvatar = {
                onChangeAvatar()
            }
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The view starts empty; TileViewHolder.bind sets its content whenever a row is bound.
        val composeView = ComposeView(parent.context)
        return TileViewHolder(composeView)
    }

    private fun showLevelDialog(level: CustomerLevel?) {
        val listener = LoyaltyDetailsListener()

        // The dialog is skipped silently unless a customer is loaded, context is non-null and the
        // item has a level.
        UserDataManager.getInstance().customer?.let { user ->
            if (context != null && level != null) {

                // Stays null when the customer has no activation date.
                val activationDate = user.activationDate?.let {
                    UiHelpers.formatDate(it)
                }

                DialogManager.showLoyaltyRewardsDialog(context, activationDate, level, listener)
            }
        }
    }

    /**
     * Does nothing unless context is an AppCompatActivity; code 17 makes onOpen open
     * AvatarFragment, with no tracking value.
     */
    private fun onChangeAvatar() {
        (context as? AppCompatActivity)?.let { onOpen(it, null, 17) }
    }

    inner class TileViewHolder(private val composeView: ComposeView) :
        RecyclerView.ViewHolder(composeView) {

        fun bind(
            item: CustomerInfoViewModel,
            showCustomerLevelDialog: (CustomerLevel) -> Unit,
            changeAvatar: () -> Unit
        ) {
            // Each bind replaces the composition, so a recycled holder shows the newly bound item
            // and lambdas.
            composeView.setContent {
                ProfileAvatar(item, showCustomerLevelDialog, changeAvatar)
            }
        }
    }

    /**
     * Input submission is ignored; only button clicks matter.
     */
    class LoyaltyDetailsListener : DialogManager.OnDialogButtonClickListener {
        override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}

        override fun onButtonClick(activity: Activity, param: String?, button: View) {
            when (button.id) {
                // Only the details button (the main one) navigates; the other is ignored.
                R.id.dialog_btn_main -> {
                    val bundle = Bundle()
                    bundle.putString("BACK_TARGET", "ProfileFragment")
                    bundle.putInt("SUB_CONTENT", 90)
                    // The cast throws ClassCastException if the dialog's activity is not an
                    // AppCompatActivity.
                    NavigationManager.openFragment(
                        activity as AppCompatActivity,
                        LoyaltyDetailsFragment::class.java,
                        bundle,
                        -1
                    )
                }
            }
        }

    }
}
