/*
 * Maps the single activation setting, Preactivated, to its upper-case string value.
 */
package de.elralia.android.model.apimodel

enum class SimActivationSettingType(val value: String) {
    Preactivated("PREACTIVATED")
}
