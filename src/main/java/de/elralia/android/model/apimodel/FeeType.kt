/*
 * Pairs the monthly and one-time fee kinds with their lowercase wire strings.
 */
package de.elralia.android.model.apimodel

enum class FeeType (val value: String) {
    MONTHLY("monthly"), ONE_TIME("one_time")
}
