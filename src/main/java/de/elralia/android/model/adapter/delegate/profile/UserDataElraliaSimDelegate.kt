/*
 * Renders a profile list row for the user's contract SIM card with Jetpack Compose inside a
 * RecyclerView delegate, and shows a dialog when a SIM provider is recognized. When the delegate
 * is built with a context, it wires a provider listener and a dialog listener into the fields it
 * inherits. onCreateViewHolder inflates a ComposeView and builds a SimViewState for MainContent.
 * MainContent waits for loading to finish, draws a header, and then branches to a classic or eSIM
 * layout. Both layouts depend on whether ReplacementSimHelper reports a pending replacement.
 */
package de.elralia.android.model.adapter.delegate.profile

import app.tariff.ItemAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.SimType
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.LabeledChoice
import de.elralia.android.model.viewmodels.SimCardItem
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.fragment.profile.sim.ElraliaEsimItemsLayout
import de.elralia.android.ui.fragment.profile.sim.ElraliaSimClassicSimPukItemLayout
import de.elralia.android.ui.fragment.profile.sim.ElraliaSimEsimPukItemLayout
import de.elralia.android.ui.fragment.profile.sim.ElraliaSimHeaderLayout
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import dto.ProfileTextRowItemDto
import sim.preview.SimViewState
import app.sim.ReplacementSimHelper
import theme.AppTypography
import theme.ThemeColors

/**
 * Rows are matched by item type, but each row's content is built from UserDataManager rather than
 * from the bound item. With a null context, no callbacks are registered here.
 */
class UserDataElraliaSimDelegate (context: Context?) : ProfileActionDelegate() {
    inner class ComposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val composeView: ComposeView = itemView.findViewById(R.id.compose_title_view)
    }

    init {
        context?.let {
            registerCallbacks(it)
        }
    }

    /**
     * dialogCallback and callback are both overwritten on each call. ProviderListener reads
     * delegate.dialogCallback only when a dialog is shown, so it always uses the listener set most
     * recently.
     */
    fun registerCallbacks(context: Context) {
        dialogCallback = DialogListener()
        callback = ProviderListener(context, this)
    }

    @Composable
    fun MainContent(state: SimViewState) {
        val context = LocalContext.current
        // While state.isLoading is true, only the spinner is drawn. Once it turns false, Compose
        // redraws this branch with the loaded items.
        if (!state.isLoading.value) {
            val items = state.items.value
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header gets every non-null item, including the type and PUK rows that the
                // branches below look up again.
                ElraliaSimHeaderLayout(items.filterNotNull().map { ProfileTextRowItemDto(it.label, it.value, it.selected) })
                // The SIM type is the value of the first item whose label equals the localized
                // wording for Account_Sim_Sim_Type. If no label matches, or the value equals
                // neither SimType value, only the header is shown.
                val simType = items.firstOrNull { it?.label == WordingManager.getInstance().getText(context.getString(R.string.Account_Sim_Sim_Type)) }?.value
                if (simType == SimType.Classic.value) {
                    createClassiSimTypeLayout(context, items)
                } else if (simType == SimType.Esim.value) {
                    createESimTypeLayout(context, items, state)
                }
            }
        } else {
            IndicatorLayout()
        }
    }

    @Composable
    fun IndicatorLayout() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = ThemeColors.kwkRed)
        }
    }
    class ProviderListener constructor(val context: Context, val delegate: UserDataElraliaSimDelegate) : ItemAdapter.PageCallback {
        /**
         * The screen is tracked before the dialog opens, so tracking runs even if showing the
         * dialog fails.
         */
        override fun onSimProviderRecognized(viewModel: ViewModelBase?) {
            TrackingManager.getInstance(context).trackScreen("account:sim card:provider recognition", "overlay")
            val dialogBundle = run {
                val headline = context.getString(R.string.Account_Sim_Oteloeinfach_Headline)
                val copy = context.getString(R.string.Account_Sim_Oteloeinfach_Copy)
                val confirmCopy = context.getString(R.string.Account_Sim_Oteloeinfach_Button)
                // Each text is looked up in WordingManager with its resource string passed as both
                // arguments. The bundle carries a headline, a copy text and one main button.
                DialogBundle(
                    headline = WordingManager.getInstance().run {
                        lookup(headline,headline)
                    },
                    copy = WordingManager.getInstance().run {
                        lookup(copy,copy)
                    },
                    buttonMain = WordingManager.getInstance().run {
                        lookup(confirmCopy,confirmCopy)
                    }
                ).toBundle()
            }
            DialogManager.showDialog(context, dialogBundle, delegate.dialogCallback)
        }
    }

    class DialogListener : DialogManager.OnDialogButtonClickListener {
        override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {

        }

        override fun onButtonClick(activity: Activity, text: String?, button: View) {
            when (button.id) {
                else -> { }
            }
        }
    }
    /**
     * This is true for any SimCardItem, whether classic or eSIM. The position must be a valid
     * index of items, or the list access throws.
     */
    fun isEsimItem(items: List<ViewModelBase>, position: Int): Boolean = items[position] is SimCardItem

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean = isEsimItem(items, position)

    /**
     * The layout is inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_compose, parent, false)

        val composeContainer = itemView.findViewById<ComposeView>(R.id.compose_title_view)
        composeContainer.setContent {
            // The card content comes from the contract SIM held by UserDataManager (composed again
            // when it changes), not from the list item at the bound position, so every row made here
            // shows the same SIM.
            val item = SimCardItem(UserDataManager.getInstance().contractSim)
            val cardState = SimViewState(context = itemView.context, item = item)
            MainContent(cardState)
        }
        return ComposeViewHolder(itemView)
    }

    @Composable
    fun createESimTypeLayout(context: Context, items: List<LabeledChoice?>, state: SimViewState) {
        if (ReplacementSimHelper.isReplacementPending) {
            // The PUK row is found by matching its label against the localized Account_Sim_Puk
            // wording. It is shown only when its value is neither null nor empty; for example, a
            // PUK value of "" draws nothing.
            items.filterNotNull().firstOrNull { it.label == WordingManager.getInstance().getText(context.getString(R.string.Account_Sim_Puk)) }?.let {
                if (!it.value.isNullOrEmpty()) {
                    ElraliaSimEsimPukItemLayout(ProfileTextRowItemDto(it.label, it.value, it.selected))
                }
            }
            Row(
                modifier = Modifier
                    .padding(top = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(WordingManager.getInstance().getText(context.getString(R.string.Account_Sim_Activate_Ancle)),
                    color = ThemeColors.neutralGray,
                    style = AppTypography.defaultStyle)
            }
        } else {
            ElraliaEsimItemsLayout(items.filterNotNull().map { ProfileTextRowItemDto(it.label, it.value, it.selected) }, state)
        }
    }

    @Composable
    fun createClassiSimTypeLayout(context: Context, items: List<LabeledChoice?>) {
        items.filterNotNull().firstOrNull { it.label == WordingManager.getInstance().getText(context.getString(R.string.Account_Sim_Puk)) }?.let {
            if (!it.value.isNullOrEmpty()) {
                ElraliaSimClassicSimPukItemLayout(ProfileTextRowItemDto(it.label, it.value, it.selected))
            }
        }
        // The activation hint is added below the PUK row only while a replacement is pending.
        if (ReplacementSimHelper.isReplacementPending) {
            Row(
                modifier = Modifier.padding(top = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(WordingManager.getInstance().getText(context.getString(R.string.Account_Sim_Activate_Ancle)),
                    color = ThemeColors.neutralGray,
                    style = AppTypography.defaultStyle)
            }
        }
    }
}
