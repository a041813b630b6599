/*
 * Callback for a click on the toolbar title; it takes no arguments.
 */
package de.elralia.android.ui.fragment;

public interface ToolbarTitleActionListener {
    public void onTitleClicked();
}
