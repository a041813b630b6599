/*
 * Being abstract, it is used only through subclasses, each of which replaces whichever of the
 * three empty callbacks it needs while the others keep ignoring edits.
 */
package de.elralia.android.ui.view.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing; the watchers in this package override what they need.
 */
public abstract class BaseWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
