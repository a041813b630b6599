/*
 * Maps integer codes to kinds of tariff condition; only the with-hardware renewal kind includes
 * hardware.
 */
package de.elralia.android.model.apimodel

enum class TarifFilterEnum(val value: Int) {
    UNDEFINED(-1),
    IS_CHANGEABLE(0),
    IS_RENEWABLE_WITH_HARDWARE(1),
    IS_RENEWABLE_WITHOUT_HARDWARE(2);

    fun isHardwareIncluded(): Boolean = this == IS_RENEWABLE_WITH_HARDWARE

    companion object {
        /**
         * Any unmatched code, such as 5, yields UNDEFINED rather than null.
         */
        fun findByValue(value: Int) = entries.firstOrNull { it.value == value } ?: UNDEFINED
    }
}
