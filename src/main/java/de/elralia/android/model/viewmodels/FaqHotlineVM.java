/*
 * Carries no data; its type alone marks it out among FaqViewItem entries.
 */
package de.elralia.android.model.viewmodels;

public class FaqHotlineVM extends FaqViewItem {
}
