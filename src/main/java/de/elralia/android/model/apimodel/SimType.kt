/*
 * Maps the two SIM kinds, Classic and Esim, to their string codes in value.
 */
package de.elralia.android.model.apimodel

enum class SimType(val value: String) {
    Classic("SIM_CARD"), Esim("E_SIM")
}
