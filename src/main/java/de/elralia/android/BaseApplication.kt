/*
 * On start-up, plants a Timber debug tree only when no debugger is attached and TrackingManager
 * reports tracking as enabled.
 */
package de.elralia.android

import timber.log.Timber

import android.app.Application
import android.os.Debug

import de.elralia.android.model.singleton.TrackingManager

abstract class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        if (!Debug.isDebuggerConnected()) {
            if (TrackingManager.getInstance(applicationContext).isTrackingEnabled) {
                Timber.plant(Timber.DebugTree())
            }
        }
    }
}
