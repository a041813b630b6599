/*
 * Builds component registrations that each add one RegisteredComponent, a library name paired with
 * a version, to the RegisteredComponent set that LibraryVersionComponent reads. The version is
 * either fixed up front or computed from the container's Context by a Converter when the component
 * is created.
 */
package app.component;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import android.content.Context;

public abstract class LibraryComponents {

    public static Component<?> libraryComponent(String libraryName, String version) {
        return Component.intoSet(RegisteredComponent.create(libraryName, version), RegisteredComponent.class);
    }

    /**
     * Declaring Context as a required dependency lets the factory fetch it from the container
     * through createComponent.
     */
    public static Component<?> contextComponent(String libraryName, Converter<Context> versionConverter) {
        return Component.intoSetBuilder(RegisteredComponent.class)
                    .add(Dependency.required(Context.class))
                    .factory(container -> createComponent(libraryName, versionConverter, container))
                    .build();
    }

    public static RegisteredComponent createComponent(String libraryName, Converter<Context> versionConverter, ComponentContainer container) {
        return RegisteredComponent.create(libraryName, versionConverter.convert(container.get(Context.class)));
    }

    public interface Converter<T> {
        String convert(T object);
    }
}
