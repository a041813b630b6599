package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only wraps the list, with no checks on empty or null entries.
 */
@ApiModel
class FlatratesData(@c_2("flatrates") @a_2 val flatrates: List<SingleFlatrateData>) : RequestData() {

}
