/*
 * Lists raw profile entries as plain text rows or link rows through a new delegate manager whose
 * two delegates get automatically assigned view types; only the link delegate receives the click
 * listener.
 */
package de.elralia.android.model.adapter;

import android.view.View;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.profile.UserProfileRawLinkDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserProfileRawTextDelegate;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class ProfileRawAdapter extends ListDelegationAdapter<List<ViewItem>> {
    public ProfileRawAdapter(List<ViewItem> items, View.OnClickListener listener) {
        delegatesManager = new AdapterDelegatesManager<>();
        delegatesManager.addDelegate(new UserProfileRawTextDelegate());
        delegatesManager.addDelegate(new UserProfileRawLinkDelegate(listener));

        setItems(items);
    }
}
