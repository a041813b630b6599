/*
 * A fragment with no content of its own; newInstance attaches an empty arguments Bundle and does
 * not use the Context it receives.
 */
package de.elralia.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

public class EmptyPlaceholderFragment extends Fragment {

    @Keep()
    public static EmptyPlaceholderFragment newInstance(Context context) {
        Bundle args = new Bundle();
        EmptyPlaceholderFragment fragment = new EmptyPlaceholderFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
