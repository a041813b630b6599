/*
 * Declares the single method through which components expose a version string.
 */
package app.component;

public interface VersionProvider {
    public String getVersion();
}
