/*
 * Process-wide holder for the loaded dialog data, created once through getInstance; reads and
 * replacements share one lock, and lookups give null until dialogs are set.
 */
package app.session

import com.google.gson.JsonObject
import de.elralia.android.model.apimodel.DialogsData

class DialogsDataManager private constructor() {
    private var dialogs: DialogsData? = null

    val isDialogs: Boolean
        get() = dialogs != null

    fun getDialog(name: String?): JsonObject? {
        // When no data is loaded this returns null instead of throwing, so callers may ask before
        // loading finishes.
        synchronized(lock) { return if (dialogs != null) dialogs!!.getDialog(name) else null }
    }

    fun setDialogs(dialogs: DialogsData?) {
        synchronized(lock) { this.dialogs = dialogs }
    }

    companion object {
        private var instance: DialogsDataManager? = null

        @Synchronized
        fun getInstance(): DialogsDataManager {
            if (instance == null) {
                instance = DialogsDataManager()
            }
            return instance as DialogsDataManager
        }


        private val lock = Any()
    }
}
