/*
 * Renders call-forwarding answer items in a delegate-based RecyclerView list and turns a button
 * tap into a dial intent. Binding resets the row to its editable text state and sets the button
 * label from wording. For every type other than 3, it also starts loading a state image, and
 * ImageLoadCallback swaps the text panel for the image panel when the result arrives. A tap tracks
 * the type and, for type 3, fills the number template from the input field. It then
 * percent-encodes the number into a tel: URI and opens the dialer, or shows a snackbar when no app
 * handles it.
 */
package app.service.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import tariff.ListItem
import tariff.ServiceCallForwardAnswerVM
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference

/**
 * The context is used for string resources, prefs, cache files and starting activities, and is
 * also handed to each ImageLoadCallback.
 */
class CallForwardAdapter(private val context: Context) : AdapterDelegate<List<ListItem>>() {

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return isCallForwardItem(items, position)
    }

    /**
     * True only when the item at position is a ServiceCallForwardAnswerVM; position must lie
     * within items or the indexing throws.
     */
    fun isCallForwardItem(items: List<ListItem>, position: Int): Boolean {
        return items[position] is ServiceCallForwardAnswerVM
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_call_forward, parent, false)
        return CallForwardViewHolder(view)
    }

    override fun onBindViewHolder(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindCallForward(items, position, holder, payloads)
    }

    fun bindCallForward(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // Both casts rely on isForViewType having matched, so the holder came from
        // onCreateViewHolder; any other pairing throws ClassCastException.
        val callForwardHolder = holder as CallForwardViewHolder
        val answer = items[position] as ServiceCallForwardAnswerVM

        // Resets all four panels because holders are recycled: a row that earlier switched to its
        // image panel would otherwise keep it for this item.
        callForwardHolder.contentPanel.visibility = View.VISIBLE
        callForwardHolder.imagePanel.visibility = View.GONE
        callForwardHolder.editPanel.visibility = View.VISIBLE
        callForwardHolder.readonlyPanel.visibility = View.GONE


        callForwardHolder.titleView.text = answer.title
        callForwardHolder.subtitleView.text = answer.subtitle

        // The string resource is not shown directly; its value is the key passed to WordingManager
        // for the button label, with one key for type 3 and another for every other type.
        val wordingKey = if (answer.getType() == 3) {
            R.string.general_rufumleitung_copy4
        } else {
            R.string.general_rufumleitung_copy3
        }
        val buttonKey = context.getString(wordingKey)
        callForwardHolder.actionButton.text = WordingManager.getInstance().lookup(buttonKey)
        // The listener captures this bind's answer and holder, so rebinding replaces it and a tap
        // acts on the item currently bound.
        callForwardHolder.actionButton.setOnClickListener { view -> onOptionClicked(answer, callForwardHolder, this, view) }

        if (answer.getType() == 3) {
            callForwardHolder.contentPanel.visibility = View.VISIBLE
            callForwardHolder.imagePanel.visibility = View.GONE
            callForwardHolder.editPanel.visibility = View.VISIBLE
            callForwardHolder.readonlyPanel.visibility = View.GONE
        } else {
            // Until the image callback runs, these rows keep the text and edit panels set above.
            loadStateImage(callForwardHolder, answer)
        }
    }

    private fun onOptionClicked(answer: ServiceCallForwardAnswerVM, holder: CallForwardViewHolder, that: CallForwardAdapter, view: View) {
        // Starts from the answer's number; only type 3 changes it, and other types dial it as
        // given.
        var number = answer.number
        when (answer.getType()) {
            0 -> TrackingManager.getInstance(view.context).trackButtonClick("services:call forwarding:status")
            1 -> TrackingManager.getInstance(view.context).trackButtonClick("services:call forwarding:to mailbox")
            2 -> TrackingManager.getInstance(view.context).trackButtonClick("services:call forwarding call:deactivate")
            3 -> {
                TrackingManager.getInstance(view.context).trackButtonClick("services:call forwarding call:any number")
                // Replaces every {NUMBER} placeholder with the typed text, e.g. template
                // "*{NUMBER}#" with input "0301234" gives "*0301234#".
                number = number.replace("{NUMBER}", holder.numberInput.text.toString())
            }
        }

        // ACTION_DIAL only opens the dialer with the number prefilled; the user still places the
        // call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + that.encodeNumber(number)))

        // resolveActivity returns null when no installed activity handles the intent, and
        // startActivity would then throw ActivityNotFoundException, so the snackbar branch runs
        // instead.
        if (intent.resolveActivity(that.context.packageManager) != null) {
            that.context.startActivity(intent)
        } else {
            val titleKey = that.context.getString(R.string.permission_call_services_title)
            val title = WordingManager.getInstance().lookup(titleKey)
            val copyKey = that.context.getString(R.string.permission_call_services_copy)
            val copy = WordingManager.getInstance().lookup(copyKey)

            // The bottom navigation view is looked up only when the item's context is an
            // AppCompatActivity; otherwise null goes to the snackbar helper.
            val infoRoot = if (holder.itemView.context is AppCompatActivity) {
                (holder.itemView.context as AppCompatActivity).findViewById<View>(R.id.bottom_navigation)
            } else {
                null
            }

            UiHelpers.showSnackbar(holder.itemView, infoRoot, title, copy)
        }
    }

    // Encodes the number character by character for use in a tel: URI
    fun encodeNumber(number: String?): String {
        // Characters Uri.encode leaves alone (letters, digits and _-!.~'()*) pass through, and all
        // others become percent escapes: "+49 30" becomes "%2B49%2030", and "#" becomes "%23" so
        // it is not read as a URI fragment. A null number yields an empty string.
        val encoded = StringBuilder()
        if (number != null) {
            for (i in 0 until number.length) {
                encoded.append(Uri.encode(number[i].toString()))
            }
        }
        return encoded.toString()
    }

    private fun loadStateImage(holder: CallForwardViewHolder, answer: ServiceCallForwardAnswerVM) {
        val imageKey: String
        val fileName: String

        // Picks the preference key holding the last image URL and the cache file name: types 2 and
        // 1 each have their own pair, while 0, 3 and any other value share the state pair.
        when (answer.getType()) {
            2 -> {
                imageKey = "LAST_CALL_FORWARDING_DISABLE_IMAGE_URL"
                fileName = "callforw_disable.jpg"
            }
            1 -> {
                imageKey = "LAST_CALL_FORWARDING_MAILBOX_IMAGE_URL"
                fileName = "callforw_mailbox.jpg"
            }
            else -> {
                imageKey = "LAST_CALL_FORWARDING_STATE_IMAGE_URL"
                fileName = "callforw_state.jpg"
            }
        }

        // With the null default, a missing entry counts as empty and forces a download.
        val prefsImgUrl = SecurePrefs.getString(context, imageKey, null)
        val callback = ImageLoadCallback(context, holder)
        // Use the cached image only if it was downloaded from the current URL
        if (!TextUtils.isEmpty(prefsImgUrl) && prefsImgUrl == answer.getImageUrl()) {
            // Opening or decoding the cache file may fail, e.g. with FileNotFoundException when
            // the file is gone; any exception goes to onFailure, not to a download.
            try {
                val bitmap = BitmapHelper.decodeSampledBitmap(context, FileInputStream(File(context.cacheDir, fileName)))
                callback.onSuccess(bitmap)
            } catch (e: Exception) {
                callback.onFailure()
            }

        } else {
            // Without a matching URL the image is fetched through UiHelpers with the same file
            // name and callback.
            UiHelpers.downloadImage(context, fileName, "", answer.getImageUrl(), callback)
        }
    }

    /**
     * Each view is looked up once at creation so binding avoids repeated findViewById calls; every
     * id must exist in item_call_forward or the non-null properties fail at construction.
     */
    class CallForwardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentPanel: View = itemView.findViewById(R.id.service_call_forward_content_panel)
        val imagePanel: View = itemView.findViewById(R.id.service_call_forward_image_panel)
        val editPanel: View = itemView.findViewById(R.id.service_call_forward_edit_panel)
        val readonlyPanel: View = itemView.findViewById(R.id.service_call_forward_readonly_panel)

        val titleView: TextView = itemView.findViewById(R.id.service_call_forward_title_tv)
        val subtitleView: TextView = itemView.findViewById(R.id.service_call_forward_subtitle_tv)
        val imageView: ImageView = itemView.findViewById(R.id.service_call_forward_image_iv)
        val numberInput: EditText = itemView.findViewById(R.id.service_call_forward_number_et)
        val actionButton: Button = itemView.findViewById(R.id.service_call_forward_btn)
    }

    /**
     * Holds context and holder only through weak references, so a pending load does not keep them
     * alive; once either is collected, the result is dropped.
     */
    class ImageLoadCallback(context: Context, viewHolder: CallForwardViewHolder) : UiHelpers.ImageDownloadCallback {
        private val contextRef: WeakReference<Context> = WeakReference(context)
        private val viewHolderRef: WeakReference<CallForwardViewHolder> = WeakReference(viewHolder)

        override fun onSuccess(bitmap: Bitmap?) {
            val context = contextRef.get()
            val holder = viewHolderRef.get()
            if (context != null && holder != null && bitmap != null) {
                val density = context.resources.displayMetrics.density

                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height

                var destWidth: Int
                var destHeight: Int

                // Scale the bitmap by the screen density
                if (density < 1.0f) {
                    destWidth = (bitmapWidth * density).toInt()
                    destHeight = (bitmapHeight * density).toInt()
                } else {
                    // This sum equals width times density, so both branches scale alike: 100x50 at
                    // density 2.0 becomes 200x100, and at 0.75 the first branch gives 75x37 after
                    // toInt truncates.
                    destWidth = (bitmapWidth + bitmapWidth * (density - 1)).toInt()
                    destHeight = (bitmapHeight + bitmapHeight * (density - 1)).toInt()
                }

                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true)
                val drawable = BitmapDrawable(context.resources, scaledBitmap)
                holder.imageView.setImageDrawable(drawable)

                // The image replaces the text panel only when context, holder and bitmap are all
                // non-null.
                holder.imagePanel.visibility = View.VISIBLE
                holder.contentPanel.visibility = View.GONE
            }
        }

        /**
         * The image panel is still shown and the content panel hidden, leaving the ImageView with
         * whatever drawable it already had; only the holder reference is needed here.
         */
        override fun onFailure() {
            val holder = viewHolderRef.get()
            if (holder != null) {
                holder.imagePanel.visibility = View.VISIBLE
                holder.contentPanel.visibility = View.GONE
            }
        }
    }
}
