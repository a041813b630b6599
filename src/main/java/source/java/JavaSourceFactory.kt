package source.java

import F5.L_2
import L5.n_2

object JavaSourceFactory : U5.b_2 {
    override fun a(javaElement: V5.l_2) : U5.a_2 {
        // The cast throws ClassCastException when the element is not an n_2.
        return JavaSourceWrapper(javaElement as n_2)
    }

    class JavaSourceWrapper(val javaElement: n_2) : U5.a_2 {
        override fun a(): L_2 = L_2.a

        override fun b(): n_2 = javaElement

        override fun toString() = "${this::class.java.name}: $javaElement"
    }
}
