/*
 * Models an identifier, a state, and two sets of permission or notification flags, all parsed by
 * Gson. Every setter is private, so outside code can only read these fields. toString prints all
 * four values.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class TeavaroInfo : RequestData() {
    @Expose
    @SerializedName("identifier")
    var identifier: String? = null
        private set

    @Expose
    @SerializedName("state")
    var state: String? = null
        private set

    @Expose
    @SerializedName("permissions")
    var permissions: Values? = null
        private set

    @Expose
    @SerializedName("notifications")
    var notifications: Values? = null
        private set

    override fun toString(): String {
        return "TeavaroInfo{" +
                "mIdentifier='" + identifier + '\''.toString() +
                ", mState='" + state + '\''.toString() +
                ", mPermissions=" + permissions +
                ", mNotifications=" + notifications +
                '}'.toString()
    }

    @Keep
    inner class Values {
        @Expose
        @SerializedName(LI_OM)
        var isLiOM: Boolean = false
            private set

        @Expose
        @SerializedName(LI_OPT)
        var isLiOPT: Boolean = false
            private set

        @Expose
        @SerializedName("LI-NBA")
        var isLiNBA: Boolean = false
            private set

        override fun toString(): String {
            return "Values{" +
                    "mLiNBA=" + isLiNBA +
                    ", mLiOM=" + isLiOM +
                    ", mLiOPT=" + isLiOPT +
                    '}'.toString()
        }
    }

    /**
     * These constants are shared with the Values annotations, which require compile-time
     * constants.
     */
    companion object {
        const val LI_OM: String = "LI-OM"
        const val LI_OPT: String = "LI-OPT"
    }
}
