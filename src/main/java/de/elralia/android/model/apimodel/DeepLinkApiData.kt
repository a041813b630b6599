package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import de.elralia.android.annotation.ApiModel

import s3.a_2
import s3.c_2

@Keep
@ApiModel
class DeepLinkApiData : RequestData() {
    /**
     * Stays null unless set; check before iterating.
     */
    @a_2 @c_2("data") var data: List<DeepLinkItem>? = null
}
