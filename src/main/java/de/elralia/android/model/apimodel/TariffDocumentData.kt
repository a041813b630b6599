/*
 * Describes one tariff document read by Gson: its URL, display name and a list of show_at strings.
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class TariffDocumentData(
    @field:SerializedName("url")
    val url : String,
    @field:SerializedName("name")
    val name : String,
    @field:SerializedName("show_at")
    val showAts : ArrayList<String>
) : RequestData()
