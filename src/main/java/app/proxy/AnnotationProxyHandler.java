/*
 * Acts as the InvocationHandler behind a dynamic proxy: it keeps an annotation class, a map of
 * member values, two LazyValue fields and a list of parameter types, and on every proxied call
 * hands all of them plus the proxy, the invoked method and its arguments to one static helper.
 * Whatever that helper returns becomes the call's result.
 */
package app.proxy;

import unit.LazyValue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kotlin.reflect.jvm.internal.calls.AnnotationConstructorCallerKt;

public class AnnotationProxyHandler implements InvocationHandler {
    public final Class annotationType;
    public final Map memberValues;
    public final LazyValue primaryConstructor;
    public final LazyValue fallbackConstructor;
    public final List parameterTypes;

    /**
     * Does no work of its own; the same five stored fields go out on every call, so their contents
     * decide each later result.
     */
    @Override
    public Object invoke(Object obj, Method method, Object[] args) {
        return AnnotationConstructorCallerKt.c(this.annotationType, this.memberValues,
                this.primaryConstructor, this.fallbackConstructor, this.parameterTypes, obj, method, args);
    }

    /**
     * References are kept as given; the map and list are not copied here, so later changes made by
     * the caller are seen by invoke.
     */
    public AnnotationProxyHandler(Class annotationType,
                                  Map memberValues,
                                  LazyValue primaryConstructor,
                                  LazyValue fallbackConstructor,
                                  List parameterTypes) {
        super();
        this.annotationType = annotationType;
        this.memberValues = memberValues;
        this.primaryConstructor = primaryConstructor;
        this.fallbackConstructor = fallbackConstructor;
        this.parameterTypes = parameterTypes;
    }
}
