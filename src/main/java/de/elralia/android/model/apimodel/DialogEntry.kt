/*
 * Gson mapping for one dialog definition: its id, headline, copy text, whether it can be
 * cancelled, and its list of buttons. The fields are private, and no accessors are declared here.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class DialogEntry(
    @Expose @SerializedName("id") private val mId: String,
    @Expose @SerializedName("headline") private val mHeadline: String,
    @Expose @SerializedName("copy") private val mCopy: String,
    @Expose @SerializedName("cancelable") private val mCancellable: Boolean,
    @Expose @SerializedName("buttons") private val buttons: ArrayList<DialogsEntryButtonData>
)
