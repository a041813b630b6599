/*
 * Copies the topic's headline and id into the row when it is built.
 */
package tariff

import de.elralia.android.model.apimodel.ServiceTopicData

/**
 * A FAQ topic row of the service root: its headline, and the id that opens its questions.
 */
class ServiceTopicVM(topic: ServiceTopicData) {
    val title: String = topic.headline
    val topicId: String = topic.id
}
