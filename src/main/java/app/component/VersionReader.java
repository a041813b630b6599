package app.component;

import unit.FrameworkVersion;

public abstract class VersionReader {

    static public String getFrameworkVersion() {
        try {
            // NoClassDefFoundError means the class is missing at runtime, reported as null.
            return FrameworkVersion.current.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
