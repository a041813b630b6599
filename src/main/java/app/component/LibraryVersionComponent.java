/*
 * Supplies a version string of space-separated name/version pairs. Pairs from the
 * RegisteredComponent set are joined once, at construction; getVersion appends the
 * HeartBeatController's registered components on each call when that collection is non-empty.
 */
package app.component;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionComponent implements VersionProvider {

    public final String versionInfo;
    public final HeartBeatController controller;

    public LibraryVersionComponent(Set<RegisteredComponent> libraries, HeartBeatController controller) {
        versionInfo = buildVersionString(libraries);
        this.controller = controller;
    }

    public static Component<VersionProvider> component() {
        return Component.builder(VersionProvider.class)
                .add(Dependency.setOf(RegisteredComponent.class))
                .factory(container -> create(container))
                .build();
    }

    public static VersionProvider create(ComponentContainer container) {
        return new LibraryVersionComponent(
                container.setOf(RegisteredComponent.class),
                HeartBeatController.getInstance());
    }

    /**
     * Joins entries in the set's iteration order as name/version with single spaces between and
     * none trailing; for example {a 1.0, b 2.0} gives "a/1.0 b/2.0", and an empty set gives an
     * empty string.
     */
    public static String buildVersionString(Set<RegisteredComponent> libAndroidVersions) {
        StringBuilder version = new StringBuilder();
        Iterator<RegisteredComponent> iter = libAndroidVersions.iterator();
        while (iter.hasNext()) {
            RegisteredComponent libVersion = iter.next();
            version.append(libVersion.getLibraryName());
            version.append('/');
            version.append(libVersion.getVersion());
            if (iter.hasNext()) {
                version.append(' ');
            }
        }
        return version.toString();
    }


    @Override
    public String getVersion() {
        // Returning versionInfo alone here avoids a trailing space when the controller has nothing
        // registered.
        if (controller.getRegisteredComponents().isEmpty()) {
            return versionInfo;
        }
        return versionInfo + " " + buildVersionString(controller.getRegisteredComponents());
    }
}
