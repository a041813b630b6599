package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import java.util.ArrayList

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * buttons holds DialogsEntryButtonData, which uses the same keys as DialogButtonData but is not
 * Parcelable.
 */
@ApiModel
class DialogEntry(
    @a_2 @c_2("id") private val mId: String,
    @a_2 @c_2("headline") private val mHeadline: String,
    @a_2 @c_2("copy") private val mCopy: String,
    @a_2 @c_2("cancelable") private val mCancellable: Boolean,
    @a_2 @c_2("buttons") private val buttons: ArrayList<DialogsEntryButtonData>
)
