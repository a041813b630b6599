/*
 * Keeps named, separately loaded service catalogs made of topics, groups and entries, and answers
 * lookups by topic or entry id. getInstance hands out one manager per name, created on first
 * request, and setData replaces that manager's catalog. Lookups and setData synchronize on a lock
 * shared by every instance, so calls on different names also wait for each other. Missing data or
 * a missing nested list makes a lookup return null.
 */
package app.session

import de.elralia.android.model.apimodel.ServiceData
import de.elralia.android.model.apimodel.ServiceEntryData
import de.elralia.android.model.apimodel.ServiceGroupData
import de.elralia.android.model.apimodel.ServiceTopicData

class ServiceDataManager private constructor() {
    private var serviceData: ServiceData? = null

    fun getTopic(topicId: String): ServiceTopicData? {
        synchronized(lock) {
            // Returns the first topic whose id matches, or null when there is no data, no topic
            // list or no match.
            return serviceData?.topics?.let { it.firstOrNull { topic -> topic.id == topicId } }
        }
    }

    fun getTopics(): ArrayList<ServiceTopicData>? {
        synchronized(lock) {
            return if (serviceData != null)
                serviceData!!.topics
            else
                null
        }
    }

    // The group of the last matching entry wins
    fun getGroup(entryId: String): ServiceGroupData? {
        var groupData: ServiceGroupData? = null
        synchronized(lock) {

            if (this.serviceData != null && this.serviceData!!.topics != null) {
                // Returning here inside the synchronized block releases the lock; a null list at
                // any lower level is skipped rather than treated as an error.
                val topics = this.serviceData!!.topics ?: return null
                // The scan does not stop at a match: if entry x is in group A and again in a later
                // group B, B is returned.
                for (topic in topics) {
                    if (topic.groups != null) {

                        for (group in topic.groups) {
                            if (group.entries != null) {
                                for (entry in group.entries) {
                                    if (entry.id == entryId) {
                                        groupData = group
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return groupData
    }

    // Stops at the first match within a group; a match in a later group overrides it
    fun getEntry(entryId: String): ServiceEntryData? {
        var entryData: ServiceEntryData? = null
        synchronized(lock) {
            if (this.serviceData != null && this.serviceData!!.topics != null) {
                val topics = this.serviceData!!.topics ?: return null
                for (topic in topics) {
                    if (topic.groups != null) {
                        for (group in topic.groups) {
                            if (group.entries != null) {
                                for (entry in group.entries) {
                                    if (entry.id == entryId) {
                                        entryData = entry
                                        // break leaves only the entry loop, so the outer loops
                                        // keep scanning later groups and topics.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return entryData
    }

    fun hasData(): Boolean {
        return serviceData != null
    }

    fun setData(serviceData: ServiceData?) {
        synchronized(ServiceDataManager.lock) { this.serviceData = serviceData }
    }

    companion object {

        private var instances: MutableMap<String, ServiceDataManager>? = null

        @Synchronized
        fun getInstance(name: String): ServiceDataManager? {
            if (instances == null) {
                instances = HashMap()
            }
            // The same name always maps to the same manager; the map is kept for the life of the
            // process and no entry is ever removed.
            if (!instances!!.containsKey(name)) {
                instances!![name] = ServiceDataManager()
            }
            return instances!![name]
        }


        private val lock = Any()
    }


}
