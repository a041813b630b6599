/*
 * resolve looks the key up in WordingManager on every call. It then formats the text with the
 * formatter passed in, or with the constructor's formatter when none is given.
 */
package wording

import de.elralia.android.model.singleton.WordingManager
import htmlformat.TextFormatter

/**
 * The consent screen's texts: the wording for a key, rewritten for display by a formatter (the
 * theme's text colour); a heading may bring its own formatter.
 */
class ConsentTextResolverImpl(
    private val formatter: TextFormatter,
    private val wordingManager: WordingManager
) {
    fun resolve(key: String, formatter: TextFormatter = this.formatter): String {
        return formatter.format(wordingManager.lookup(key))
    }
}
