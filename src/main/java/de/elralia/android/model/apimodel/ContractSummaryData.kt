/*
 * Gson model holding Base64 text in content, which getData decodes to raw bytes with
 * Base64.DEFAULT on every call.
 */
package de.elralia.android.model.apimodel

import android.util.Base64

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.SerializedName

@ApiModel
class ContractSummaryData(@SerializedName("content") private val content: String) : RequestData() {

    fun getData(): ByteArray {
        return Base64.decode(content, Base64.DEFAULT)
    }
}
