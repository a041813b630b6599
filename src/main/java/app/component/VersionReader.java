/*
 * Returns the Kotlin runtime version as text, or null if KotlinVersion cannot be loaded.
 */
package app.component;

import kotlin.KotlinVersion;

public abstract class VersionReader {

    static public String getFrameworkVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
