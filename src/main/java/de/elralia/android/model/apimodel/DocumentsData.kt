/*
 * Wraps the document list under "data".
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

@ApiModel
class DocumentsData(@SerializedName("data") val data: ArrayList<DocumentData>):RequestData() {
    /**
     * Returns the number of documents in the list, widened from Int to Long.
     */
    val size: Long
        get() = data.size.toLong()
}
