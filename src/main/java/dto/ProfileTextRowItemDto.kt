/*
 * Holds one profile row's label, optional input text and an info flag.
 */
package dto

data class ProfileTextRowItemDto(val label: String, val input: String?, val hasInfo: Boolean)
