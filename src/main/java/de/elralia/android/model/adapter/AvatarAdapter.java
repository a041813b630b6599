/*
 * Binds a list of ViewItem rows to a RecyclerView with exactly one row kind, drawn by
 * AvatarDelegate, which passes selection changes to the given callback.
 */
package de.elralia.android.model.adapter;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.profile.AvatarDelegate;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class AvatarAdapter extends ListDelegationAdapter<List<ViewItem>> {

    private static final int AVATAR_ITEM = 0;

    public AvatarAdapter(List<ViewItem> items, AvatarDelegate.ChangeSelection callback){

        delegatesManager = new AdapterDelegatesManager<>();

        // View type 0 is the only registered type, so any item AvatarDelegate does not accept has
        // no delegate to render it.
        delegatesManager.addDelegate(AVATAR_ITEM, new AvatarDelegate(callback));

        setItems(items);

    }
}
