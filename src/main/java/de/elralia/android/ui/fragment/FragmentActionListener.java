package de.elralia.android.ui.fragment;

/**
 * A host implements this to react to a fragment's single action click.
 */
public interface FragmentActionListener {

    void onFragmentActionClick();
}
