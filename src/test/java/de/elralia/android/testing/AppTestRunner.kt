package de.elralia.android.testing

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import java.security.Security

/**
 * Robolectric as the phone the app runs on: the keystore stand-in is in place before the
 * application's onCreate reads its encrypted preferences.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
    }
}
