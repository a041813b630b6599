/*
 * Returns display text by key from a map filled from the bundled textbook.json asset, falling back
 * to a default when a key has no usable value. Reads and replacements of the map synchronize on
 * the map itself, so a reload and a lookup do not interleave. The remaining helpers set text on a
 * view found by its resource name and attach an IbanWatcher to an EditText.
 */
package de.elralia.android.model.singleton

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import de.elralia.android.ElraliaApplication
import de.elralia.android.model.utils.UiHelpers
import app.image.JsonHelper
import de.elralia.android.ui.view.textwatcher.IbanWatcher

class WordingManager private constructor() {
    val textMap: MutableMap<String, String> = HashMap()

    /**
     * If there is no entry, or the entry is "" or the string "null", the default is returned. The
     * default is the key itself, so lookup("title") returns "title". If both are null, "" is
     * returned.
     */
    @JvmOverloads
    fun lookup(key: String?, default: String? = key): String {
        var value: String?
        synchronized(textMap) {
            // The bundled textbook is (re)loaded while the map holds only few entries
            if (textMap.size <= 1000) {
                val content = UiHelpers.readHtmlAsset(ElraliaApplication.instance!!, "textbook.json")
                setTextMap(JsonHelper.parseToMap(content))
            }
            value = textMap[key]
        }
        value = if (TextUtils.isEmpty(value) || value == "null") {
            default
        } else value
        return value ?: ""
    }

    fun getText(key :String?): String {
        return lookup(key)
    }

    /**
     * The map is cleared before the new entries are copied in. A null map leaves it empty, so the
     * next lookup reloads the asset.
     */
    fun setTextMap(map: HashMap<String, String>?) {
        synchronized(textMap) {
            textMap.clear()
            map?.let {
                textMap.putAll(map)
            }
        }
    }

    /**
     * The id name is resolved in this app's package. Only a TextView or one of its subclasses
     * receives the text, and any other view is ignored.
     */
    fun setTextByName(
        context: Context,
        root: View,
        id: String?,
        text: String?
    ) {
        val resId =
            context.resources.getIdentifier(id, "id", context.packageName)
        val view = root.findViewById<View>(resId)
        if (view is TextView) {
            view.text = text
        }
    }

    fun addTextWatcher(editText: EditText) {
        editText.addTextChangedListener(IbanWatcher(editText))
    }

    companion object {
        private var instance: WordingManager? = null

        /**
         * The synchronized getter keeps creation to one instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): WordingManager {
            if (instance == null) instance = WordingManager()
            return instance as WordingManager
        }
    }
}
