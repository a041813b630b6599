/*
 * Shows privacy-consent rows in a RecyclerView: text, checkbox, link, switch and divider line. The
 * checkbox delegate gets the checked-change listener and the switch delegate gets the
 * compound-button listener, so the host can react to consent changes.
 */
package de.elralia.android.model.adapter;

import android.app.Activity;
import android.widget.CompoundButton;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.profile.GDPRCheckBoxDelegate;
import de.elralia.android.model.adapter.delegate.profile.GDPRLineDelegate;
import de.elralia.android.model.adapter.delegate.profile.GDPRLinkDelegate;
import de.elralia.android.model.adapter.delegate.profile.GDPRSwitchDelegate;
import de.elralia.android.model.adapter.delegate.profile.GDPRTextDelegate;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomCheckbox;

import java.util.List;

public class GDPRAdapter extends ListDelegationAdapter<List<ViewItem>> {

    public GDPRAdapter(Activity activity,  List<ViewItem> items, CustomCheckbox.CheckedChangeListener listener, CompoundButton.OnCheckedChangeListener switchListener) {

        // Unlike the other adapters, this one keeps the manager created by ListDelegationAdapter's
        // default constructor and adds to it, and each delegate gets an automatically assigned
        // view type.
        delegatesManager.addDelegate(new GDPRTextDelegate());
        delegatesManager.addDelegate(new GDPRCheckBoxDelegate(listener));
        delegatesManager.addDelegate(new GDPRLinkDelegate());
        delegatesManager.addDelegate(new GDPRSwitchDelegate(switchListener));
        delegatesManager.addDelegate(new GDPRLineDelegate());

        setItems(items);
    }
}
