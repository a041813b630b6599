/*
 * Builds and shows a cancellation confirmation from the simple dialog layout, with heading, copy
 * and button labels taken from the wording. When an option is given, the name and date
 * placeholders in the copy are filled from it. With a null option the copy is shown unfilled and
 * the listener receives a null id. The confirm button is created in code and appended to the
 * layout's button row.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import de.elralia.android.R
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.TariffHelper
import de.elralia.android.ui.view.text.CustomTextView

/**
 * Asks whether a booked tariff option should be cancelled (TariffDetailFragment, option action 2).
 * The confirm button (imageButtonFavoriteOn) hands the option id to the listener, which sends the
 * cancellation; the close label only dismisses the dialog. It always shows as a plain dialog
 * (its one caller passes fullscreen = false).
 */
class TariffOptionDialog(
    private val context: Context,
    private val listener: DialogManager.OnDialogButtonClickListener,
    private val tariffOption: TariffItemData?,
    private val fullscreen: Boolean
) {

    fun show() {
        val wording = WordingManager.getInstance()
        // A new Dialog is built on every call to show, and nothing is kept between calls.
        val dialog = Dialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null)
        view.findViewById<CustomTextView>(R.id.heading).text = wording.lookup(context.getString(R.string.tariffoption_detail_cancel_dialog_headline))
        var copy = wording.lookup(context.getString(R.string.tariffoption_detail_cancel_dialog_copy))
        // The name placeholder is replaced first, then the date placeholder in that result, using
        // the option's stateDate.
        tariffOption?.let { copy = TariffHelper.replaceDatePlaceholder(TariffHelper.replaceNamePlaceholder(copy, it), it.stateDate) }
        view.findViewById<CustomTextView>(R.id.copy).text = copy
        view.findViewById<CustomTextView>(R.id.lblCancel).run {
            text = wording.lookup(context.getString(R.string.tariffoption_detail_cancel_dialog_cancel_button))
            visibility = View.VISIBLE
            setOnClickListener { dialog.dismiss() }
        }
        val confirm = Button(context).apply {
            id = R.id.imageButtonFavoriteOn
            text = wording.lookup(context.getString(R.string.tariffoption_detail_cancel_dialog_ok_button))
            setOnClickListener { button ->
                DialogManager.getActivity(context)?.let { listener.onButtonClick(it, tariffOption?.id, button) }
                dialog.dismiss()
            }
        }
        // Appended after the layout's own children, so the confirm button comes last in the row.
        view.findViewById<LinearLayout>(R.id.buttonLayout).addView(confirm)
        dialog.setContentView(view)
        dialog.show()
    }
}
