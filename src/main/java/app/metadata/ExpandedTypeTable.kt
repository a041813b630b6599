package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

class ExpandedTypeTable(typeTable: ProtoBuf.TypeTable) {
    val types: List<ProtoBuf.Type>

    init {
        var result = typeTable.typeList
        // When hasFirstNullable() is false, typeList is used as is; otherwise only indices at or after firstNullable are
        // replaced.
        if (typeTable.hasFirstNullable()) {
            // Every type from this index onward is rebuilt as nullable
            val firstNullable = typeTable.firstNullable
            // Works on a copy, so typeTable's own list is left untouched.
            val mutableResult = result.toMutableList()

            val iterator = mutableResult.listIterator()
            var index = 0
            while (iterator.hasNext()) {
                val input = iterator.next()
                if (index >= firstNullable) {
                    iterator.set(input.toBuilder().setNullable(true).build())
                }
                index++
            }
            result = mutableResult
        }
        types = result
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside types.
     */
    fun getType(index: Int) = types[index]
}
