/*
 * Maps the two target kinds, TARIFFS and TARIFF_OPTIONS, to their lower-case snake_case string
 * values.
 */
package de.elralia.android.model.apimodel

enum class TargetEntity(val value: String) {
    TARIFFS("tariffs"), TARIFF_OPTIONS("tariff_options")
}
