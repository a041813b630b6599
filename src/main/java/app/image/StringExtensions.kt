/*
 * Three String extensions kept as members of an object, so callers need StringExtensions in scope,
 * for example by importing them from it; each returns a new string.
 */
package app.image

import kotlin.text.Regex

object StringExtensions {

    /**
     * Replaces XML/HTML tag names. E.g. "<b>Hello</b>".replaceTag("b", "strong") returns "<strong>Hello</strong>".
     */
    fun String.replaceTag(oldTag: String, newTag: String): String {
        // Only bare tags match: "<b class=\"x\">" stays as it is, while its closing "</b>" is
        // still renamed.
        return this
            .replace("<$oldTag>", "<$newTag>")
            .replace("</$oldTag>", "</$newTag>")
    }

    /**
     * Replaces all occurrences of {key} with value.
     */
    fun String.fillPlaceholders(value: String): String {
        // A brace pair must hold at least one character, so "{}" stays, and every placeholder gets
        // the same value.
        return this.replace(Regex("\\{[^}]+\\}"), value)
    }

    /**
     * Truncates the text to at most [maxLength] characters.
     */
    fun String.truncate(maxLength: Int): String {
        // The length is clamped to 0..length: "Hello".truncate(3) gives "Hel", 10 gives "Hello",
        // and -1 gives "".
        return this.substring(0, maxLength.coerceAtMost(this.length).coerceAtLeast(0))
    }
}
