/*
 * Application subclass with no members of its own, so it behaves exactly like the platform
 * Application.
 */
package de.elralia.android;

import android.app.Application;

public class BaseApplication extends Application {
}
