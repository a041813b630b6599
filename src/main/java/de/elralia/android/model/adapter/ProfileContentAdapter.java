/*
 * Builds a delegate-based adapter for the profile screen's list of ViewItem rows. Nine delegates
 * are registered, each under a fixed view type, and the delegate library picks the one that
 * handles each item to create and bind its row. The click listener passed in reaches only the
 * base, address, payment and SIM delegates; the other delegates get just the Context.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import android.view.View;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.profile.UserAvatarDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataAddressDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataBaseDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataEmptyPlaceholderDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataFooterDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataElraliaSimDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataPaymentDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataSingleTextDelegate;
import de.elralia.android.model.adapter.delegate.profile.UserDataSwitchDelegate;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class ProfileContentAdapter extends ListDelegationAdapter<List<ViewItem>> {
    public ProfileContentAdapter(Context context, List<ViewItem> items, View.OnClickListener listenerWIP) {
        // A new manager is assigned here so that the view types are exactly the numbers 0 to 8
        // given below, not assigned automatically.
        delegatesManager = new AdapterDelegatesManager<>();
        delegatesManager.addDelegate(0, new UserDataBaseDelegate(listenerWIP));
        delegatesManager.addDelegate(1, new UserDataAddressDelegate(listenerWIP));
        delegatesManager.addDelegate(2, new UserDataPaymentDelegate(listenerWIP));
        delegatesManager.addDelegate(3, new UserDataSingleTextDelegate(context));
        delegatesManager.addDelegate(4, new UserDataEmptyPlaceholderDelegate(context));
        delegatesManager.addDelegate(5, new UserDataFooterDelegate(context));
        delegatesManager.addDelegate(6, new UserDataSwitchDelegate(context));
        delegatesManager.addDelegate(7, new UserAvatarDelegate(context));
        delegatesManager.addDelegate(8, new UserDataElraliaSimDelegate(context, listenerWIP));

        // Items are set only after every delegate is registered, so the first view type lookup
        // already finds all of them.
        setItems(items);
    }
}
