package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

class VersionRequirementTable private constructor(val requirements: List<ProtoBuf.VersionRequirement>) {
    companion object Factory {
        val empty = VersionRequirementTable(emptyList())

        /**
         * A zero t() returns the shared empty instance instead of a new table.
         */
        fun create(table: ProtoBuf.VersionRequirementTable) =
            if (table.t() == 0) empty else VersionRequirementTable(table.requirementList)
    }
}
