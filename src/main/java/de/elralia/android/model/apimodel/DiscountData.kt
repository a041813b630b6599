package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import s3.a_2
import s3.c_2

/**
 * Both fields are non-null with no defaults, so each must be supplied.
 */
@ApiModel
class DiscountData(@a_2  @c_2("unit") val unit: Int, @a_2 @c_2("currency") val currency: String)
