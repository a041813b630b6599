/*
 * Pairs the two eSIM states with their lowercase wire strings.
 */
package de.elralia.android.model.apimodel

enum class EsimStatus(val value: String) {
    Preactive("preactive"), Active("active")
}
