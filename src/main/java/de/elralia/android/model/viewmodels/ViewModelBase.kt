/*
 * Shared Parcelable base type that adds only an empty named companion.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcelable

abstract class ViewModelBase : Parcelable {
    companion object ViewModelCompanion {}
}
