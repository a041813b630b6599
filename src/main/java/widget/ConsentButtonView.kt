/*
 * bind sets the title and a click listener that replaces any earlier one, so calling bind again
 * rebinds the button. The url reaches the handler unchanged.
 */
package widget

import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import consent.ConsentClickHandler
import de.elralia.android.model.apimodel.DialogButtonData

/**
 * One button of a server-defined dialog (its title and url come from the dialog data). A tap hands
 * the url to the handler, which closes the dialog and follows the link as it needs.
 */
class ConsentButtonView(context: Context) : AppCompatButton(context) {

    fun bind(data: DialogButtonData, handler: ConsentClickHandler) {
        text = data.title
        setOnClickListener { handler.onLinkClicked(data.url) }
    }
}
