package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import s3.a_2
import s3.c_2

/**
 * Only wraps the list, with no checks on empty or null entries.
 */
@ApiModel
class FlatratesData(@c_2("flatrates") @a_2 val flatrates: List<SingleFlatrateData>) : RequestData() {

}
