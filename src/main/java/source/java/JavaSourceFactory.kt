/*
 * Supplies Kotlin reflection's Java loader with source elements for Java structures read through
 * reflection. Each element is wrapped in JavaSourceWrapper, which returns the element unchanged
 * and reports no source file.
 */
package source.java

import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaElement
import kotlin.reflect.jvm.internal.impl.load.java.sources.JavaSourceElement
import kotlin.reflect.jvm.internal.impl.load.java.sources.JavaSourceElementFactory
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement

object JavaSourceFactory : JavaSourceElementFactory {
    override fun source(javaElement: JavaElement) : JavaSourceElement {
        // The cast throws ClassCastException when the element is not a ReflectJavaElement.
        return JavaSourceWrapper(javaElement as ReflectJavaElement)
    }

    class JavaSourceWrapper(@JvmField val javaElement: ReflectJavaElement) : JavaSourceElement {
        /**
         * Reflection-backed elements have no file to point to, so every wrapper reports
         * NO_SOURCE_FILE.
         */
        override fun getContainingFile(): SourceFile = SourceFile.NO_SOURCE_FILE

        override fun getJavaElement(): ReflectJavaElement = javaElement

        override fun toString() = "${this::class.java.name}: $javaElement"
    }
}
