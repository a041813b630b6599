/*
 * Copies the row's values out of the entry at construction.
 */
package tariff

import de.elralia.android.model.apimodel.ServiceEntryData

/**
 * A question row of a FAQ topic. value is handed to the list's callback on a tap; it is the entry
 * id, which opens the answer.
 */
class ServiceQuestionVM(entry: ServiceEntryData) {
    val id: String = entry.id
    val question: String = entry.question
    /**
     * Holds the same value as id, but typed nullable for the list's callback.
     */
    val value: String? = entry.id
}
