/*
 * Shows consumption detail rows in a RecyclerView through one ConsumptionDetailDelegate, which
 * builds each row with the given context.
 */
package de.elralia.android.model.adapter;

import android.content.Context;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import de.elralia.android.model.adapter.delegate.dashboard.ConsumptionDetailDelegate;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class ConsumptionDetailAdapter extends ListDelegationAdapter<List<ViewItem>> {

    public ConsumptionDetailAdapter(Context activity,  List<ViewItem> items){

        delegatesManager = new AdapterDelegatesManager<>();

        // Registered without a view type, so the delegates manager assigns one itself.
        delegatesManager.addDelegate(new ConsumptionDetailDelegate(activity));

        setItems(items);

    }
}
