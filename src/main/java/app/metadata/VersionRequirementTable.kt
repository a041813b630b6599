package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

class VersionRequirementTable private constructor(val requirements: List<ProtoBuf.VersionRequirement>) {
    companion object Factory {
        val empty = VersionRequirementTable(emptyList())

        /**
         * A zero requirementCount returns the shared empty instance instead of a new table.
         */
        fun create(table: ProtoBuf.VersionRequirementTable) =
            if (table.requirementCount == 0) empty else VersionRequirementTable(table.requirementList)
    }
}
