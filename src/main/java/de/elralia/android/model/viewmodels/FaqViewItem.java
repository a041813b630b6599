/*
 * Common abstract base for the FAQ entry types; it declares no members and only groups them under
 * one type.
 */
package de.elralia.android.model.viewmodels;

public abstract class FaqViewItem {
}
