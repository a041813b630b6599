/*
 * Copies the question and the answer out of the entry once, when the row is built.
 */
package tariff

import de.elralia.android.model.apimodel.ServiceEntryData

/**
 * The answer of one FAQ entry: the question as title and the answer's HTML.
 */
class ServiceAnswerVM(entry: ServiceEntryData) {
    val title: String = entry.question
    val html: String = entry.answer
}
