/*
 * Holds the name "kotlin.suspend" as an FqName and as a ClassId in the built-ins package "kotlin",
 * created once in this object.
 */
package app.solranex

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

public object SuspendClassIds {
    public val suspendFqName: FqName = FqName("kotlin.suspend")

    public val suspendClassId: ClassId = ClassId(StandardNames.BUILT_INS_PACKAGE_FQ_NAME, Name.identifier("suspend"))
}
