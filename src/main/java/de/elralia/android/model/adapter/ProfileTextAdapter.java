/*
 * Lists profile ViewItems through the base class's delegate manager, adding an e-mail delegate
 * that reports taps to a View.OnClickListener and a text delegate that passes the tapped ViewItem
 * to OnItemClickListener.
 */
package de.elralia.android.model.adapter;

import android.view.View;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.profile.UserProfileEMailDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserProfileTextDelegate;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class ProfileTextAdapter extends ListDelegationAdapter<List<ViewItem>> {
    public ProfileTextAdapter(List<ViewItem> items, OnItemClickListener listener, View.OnClickListener mailClickListener) {
        setItems(items);
        delegatesManager.addDelegate(new UserProfileEMailDelegate(mailClickListener));
        delegatesManager.addDelegate(new UserProfileTextDelegate(listener));
    }

    public interface OnItemClickListener {
        void onItemClick(ViewItem item);
    }
}
