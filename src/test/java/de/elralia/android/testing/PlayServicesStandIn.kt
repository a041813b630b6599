/*
 * A Robolectric shadow of GoogleApiAvailability whose two @Implementation methods replace the real
 * ones, answering with the shared result and never a resolvable error. Robolectric runs the
 * @Resetter between tests, putting result back to SERVICE_MISSING so that a SUCCESS set by one
 * test does not carry into the next.
 */
package de.elralia.android.testing

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * The phone's Google Play services as GoogleApiAvailability reports them (set in robolectric.properties for
 * every test): by default a phone without them, whose lack the user can't resolve, so the shell skips push
 * registration without the "get Play services" dialog. A test of push registration sets [result] to SUCCESS.
 */
@Implements(GoogleApiAvailability::class)
class PlayServicesStandIn {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = result

    @Implementation
    fun isUserResolvableError(errorCode: Int): Boolean = false

    companion object {
        @JvmStatic
        var result = ConnectionResult.SERVICE_MISSING

        @Resetter
        @JvmStatic
        fun reset() {
            result = ConnectionResult.SERVICE_MISSING
        }
    }
}
