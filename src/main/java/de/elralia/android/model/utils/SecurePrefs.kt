/*
 * Reads and writes int, long, boolean and string values in encrypted shared preferences that are
 * created once, on first use, from a master key alias. An in-memory cache keyed by id sits in
 * front of the stored values. A read fills the cache the first time, and later reads return the
 * cached value. Every write updates the cache and then persists the value. One lock guards the
 * cache and all reads, writes and increments, so each id must always be used with a single type,
 * or the cached value's cast fails.
 */
package de.elralia.android.model.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import timber.log.Timber
import java.util.Calendar

@Suppress("DEPRECATION")
abstract class SecurePrefs {

    companion object {

        private var prefs: SharedPreferences? = null
        private val masterKey: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        private val lock = Any()
        /**
         * Holds values of mixed types, so each getter casts the cached entry back to its own type.
         */
        private val cache = HashMap<String, Any?>()

        /**
         * The stored value is the time in milliseconds when the dialog was shown, and 0 means it
         * was never shown, so the result is false.
         */
        fun isPushPermissionDialogExpired(context: Context): Boolean {
            val lastShown = getLong(context, "TIME_PASSED_SINCE_PUSH_PERMISSION_DIALOGUE_SHOWN", 0L)
            if (lastShown == 0L) return false

            val currentDate = Calendar.getInstance().time
            // For example, 271 days ago gives 23414400000 ms, then 23414400 seconds, then 271
            // days, which returns true; exactly 270 days returns false.
            val diff = (currentDate.time - lastShown) / 1000
            val diffInDays = diff / 60 / 60 / 24

            return diffInDays > 270
        }

        @JvmStatic
        fun putBoolean(context: Context, id: String, value: Boolean) {
            synchronized(lock) {
                cache[id] = value
                getPrefs(context)!!.edit().putBoolean(id, value).apply()
            }
        }

        @JvmStatic
        fun getInt(context: Context?, id: String, def: Int): Int {
            return synchronized(lock) {
                // With a null context the default is cached, so later calls return it even once a
                // context is passed.
                return cache.getOrPut(id) {
                    try {
                        if (context != null) getPrefs(context)?.getInt(id, def) else def
                    } catch (ex: Exception) {
                        Timber.e(ex, "Id '%s' can't be used from shared prefs", id)
                        def
                    }
                } as Int? ?: def
            }
        }

        fun incrementInt(context: Context,id: String, inc: Int) {
            synchronized(lock) {
                // The lock is reentrant, so the nested getInt and putInt calls take it again, and
                // the read-add-write runs as one step against other locked calls.
                val int = getInt(context, id, 0)
                putInt(context,id, int + inc)
            }
        }

        @JvmStatic
        fun putInt(context: Context,id: String, value: Int) {
            synchronized(lock) {
                cache[id] = value
                getPrefs(context)!!.edit().putInt(id, value).apply()
            }
        }

        fun incrementLong(context: Context,id: String, inc: Long) {
            synchronized(lock) {
                val long = getLong(context, id, 0)
                putLong(context,id, long + inc)
            }
        }

        /**
         * Adds one to a long counter; a missing id starts from 0.
         */
        fun increment(context: Context,id: String) {
            incrementLong(context,id, 1L)
        }

        fun putLong(context: Context,id: String, value: Long) {
            synchronized(lock) {
                cache[id] = value
                getPrefs(context)!!.edit().putLong(id, value).apply()
            }
        }

        fun getLong(context: Context,id: String, def: Long): Long {
            return synchronized(lock) {
                return cache.getOrPut(id) {
                    try {
                        getPrefs(context)!!.getLong(id, def)
                    } catch (ex: Exception) {
                        Timber.e(ex, "Id '%s' can't be used from shared prefs", id)
                        def
                    }
                } as Long
            }
        }

        fun putString(context: Context?, id: String, value: String?) {
            synchronized(lock) {
                cache[id] = value
                // With a null context only the cache changes, and nothing is persisted.
                context?.let { getPrefs(it) }?.edit()?.putString(id, value)?.apply()
            }
        }

        fun getString(context: Context?, id: String, def: String?): String? {
            return synchronized(lock) {
                // Kotlin's getOrPut treats a cached null as absent, so a null result is looked up
                // again on each call instead of being stored.
                return cache.getOrPut(id) {
                    try {
                        if (context != null) getPrefs(context)?.getString(id, def) else def
                    } catch (ex: Exception) {
                        Timber.e(ex, "Id '%s' can't be used from shared prefs", id)
                        null
                    }
                } as String?
            }
        }

        // Creates the encrypted preferences on first use
        fun getPrefs(context: Context): SharedPreferences? {
            // Keeps the instance in the companion so that every later call reuses the same
            // preferences file.
            if (prefs == null) {
                prefs = EncryptedSharedPreferences.create(
                    "preferences",
                    getMasterKey(),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            }

            return prefs
        }

        fun getBoolean(
            context: Context,
            id: String,
            def: Boolean
        ): Boolean {
            return synchronized(lock) {
                return cache.getOrPut(id) {
                    try {
                        getPrefs(context)!!.getBoolean(id, def)
                    } catch (ex: Exception) {
                        Timber.e(ex, "Id '%s' can't be used from shared prefs", id)
                        def
                    }
                } as Boolean
            }
        }

        fun putBooleanCommit(context: Context, id: String, value: Boolean) {
            synchronized(lock) {
                cache[id] = value
                // commit writes synchronously, unlike the apply used by the other setters; its
                // returned success flag is ignored.
                getPrefs(context)!!.edit().putBoolean(id, value).commit()
            }
        }

        fun getMasterKey(): String {
            return masterKey
        }
    }
}
