/*
 * Runs ElraliaApiService.init from onCreate with the provider's context; every content operation
 * is a no-op that answers with null or zero.
 */
package de.elralia.android.provider

import app.service.ElraliaApiService
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Does no content work; the provider is declared only so that onCreate runs and calls
 * ElraliaApiService.init with the context.
 */
@Suppress("unused")
@StabilityInferred(parameters = 1)
class InitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // The provider's context is handed on as obtained, without a null check.
        ElraliaApiService.init(context)
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    /**
     * Insert returns no Uri, and delete and update report zero rows, so callers see that nothing
     * changed.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0
}
