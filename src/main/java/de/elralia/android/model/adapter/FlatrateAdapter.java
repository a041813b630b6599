/*
 * Lists flatrate entries in a RecyclerView with a single delegate, FlatrateDelegate, which builds
 * each row with the given context.
 */
package de.elralia.android.model.adapter;

import android.content.Context;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.dashboard.FlatrateDelegate;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class FlatrateAdapter extends ListDelegationAdapter<List<ViewItem>> {

    private static final int FLATRATE_DEFAULT = 0;

    public FlatrateAdapter(Context context, List<ViewItem> items){

        delegatesManager = new AdapterDelegatesManager<>();

        // View type 0 is the only one registered, so every item must be one FlatrateDelegate
        // accepts.
        delegatesManager.addDelegate(FLATRATE_DEFAULT, new FlatrateDelegate(context));

        setItems(items);
    }
}
