/*
 * Incentive kinds, each paired with a lowercase string value.
 */
package de.elralia.android.model.apimodel

enum class IncentiveType(val value: String) {
    CREDIT("credit"),
    SERVICE("service")
}
